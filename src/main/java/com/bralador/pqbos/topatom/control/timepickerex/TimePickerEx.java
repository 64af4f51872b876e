/*
 * Lays out hour, minute and second wheels in a row, plus an AM/PM wheel that is only visible in
 * 12-hour mode. setTime turns a 0..23 hour into the hour and AM/PM wheels, and getHour turns them
 * back. The mode is fixed at construction and afterwards read from the AM/PM wheel's visibility,
 * so that visibility must not be changed elsewhere.
 */
package com.bralador.pqbos.topatom.control.timepickerex;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A time picker with seconds: hour, minute and second wheels, the hour in 24 or 12 hours
 * (then with an AM/PM wheel).
 */
public class TimePickerEx extends LinearLayout {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePickerEx view, int nHour, int nMinute, int nSecond);
    }

    private final NumberPicker m_wndHour;
    private final NumberPicker m_wndMinute;
    private final NumberPicker m_wndSecond;
    private final NumberPicker m_wndAmPm;

    public TimePickerEx(Context context, boolean b24Hour) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The 12-hour wheel runs 1..12, so midnight and noon both show 12.
        m_wndHour = addWheel(b24Hour ? 0 : 1, b24Hour ? 23 : 12);
        m_wndMinute = addWheel(0, 59);
        m_wndSecond = addWheel(0, 59);
        m_wndAmPm = addWheel(0, 1);
        m_wndAmPm.setDisplayedValues(new String[]{"AM", "PM"});
        m_wndAmPm.setVisibility(b24Hour ? GONE : VISIBLE);
    }

    private NumberPicker addWheel(int nMin, int nMax) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(nMin);
        wheel.setMaxValue(nMax);
        // Pads each wheel value to two digits, so 5 shows as 05.
        wheel.setFormatter(n -> String.format("%02d", n));
        addView(wheel);
        return wheel;
    }

    private boolean is24Hour() {
        // The AM/PM wheel's visibility is the only record of the mode.
        return m_wndAmPm.getVisibility() == GONE;
    }

    public void setTime(int nHour, int nMinute, int nSecond) {
        if (is24Hour()) {
            m_wndHour.setValue(nHour);
        } else {
            // 13 becomes 1 PM, 0 becomes 12 AM, and 12 becomes 12 PM.
            m_wndHour.setValue(nHour % 12 == 0 ? 12 : nHour % 12);
            m_wndAmPm.setValue(12 <= nHour ? 1 : 0);
        }
        m_wndMinute.setValue(nMinute);
        m_wndSecond.setValue(nSecond);
    }

    /** 0..23 */
    public int getHour() {
        if (is24Hour())
            return m_wndHour.getValue();
        // 12 AM gives 12 % 12 + 0 = 0, 12 PM gives 0 + 12 = 12, and 3 PM gives 3 + 12 = 15.
        return m_wndHour.getValue() % 12 + 12 * m_wndAmPm.getValue();
    }

    public int getMinute() {
        return m_wndMinute.getValue();
    }

    public int getSecond() {
        return m_wndSecond.getValue();
    }
}
