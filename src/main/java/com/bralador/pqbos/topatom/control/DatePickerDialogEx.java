/*
 * Holds the start values and listeners of one of three pickers and builds the dialog only when
 * showDialog runs. The constructor that is called fixes the kind: a date dialog reports through an
 * OnDateSetListener, and the date-and-time and seconds pickers report only when OK is pressed.
 * setTitle and setFormatIndex take effect only if they are called before showDialog, which reads
 * them while it builds. Each call to showDialog makes and shows a new dialog.
 */
package com.bralador.pqbos.topatom.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bralador.pqbos.topatom.control.timepickerex.TimePickerEx;

/**
 * The pickers of a DateAtom: a date picker (calendar or wheels), a date and time picker, or a time
 * picker with seconds. The dialog is made and shown by showDialog.
 */
public class DatePickerDialogEx {

    /**
     * showDialog branches on these, and any kind other than DATE or DATE_TIME is built as the time
     * picker.
     */
    private static final int DATE = 0;
    private static final int TIME = 1;
    private static final int DATE_TIME = 2;

    private final Context m_objContext;
    private final int m_nKind;
    private DatePickerDialog.OnDateSetListener m_objDateSetListener;
    private DatePicker.OnDateChangedListener m_objDateListener;
    private TimePicker.OnTimeChangedListener m_objTimeListener;
    private TimePickerEx.OnTimeChangedListener m_objTimeExListener;
    private boolean m_bCalendarPopup = false;
    private int m_nYear, m_nMonth, m_nDay, m_nHour, m_nMinute, m_nSecond;
    private String m_strTitle;
    private int m_nFormatIndex = 0;
    private Dialog m_objDialog;

    /** A date picker; the month is 0-based. */
    public DatePickerDialogEx(Context context, DatePickerDialog.OnDateSetListener listener, int nYear, int nMonth,
                              int nDay, boolean bCalendarPopup) {
        m_objContext = context;
        m_nKind = DATE;
        m_objDateSetListener = listener;
        m_nYear = nYear;
        m_nMonth = nMonth;
        m_nDay = nDay;
        m_bCalendarPopup = bCalendarPopup;
    }

    /** A date and time picker; OK reports the date, then the time. The month is 0-based. */
    public DatePickerDialogEx(Context context, DatePicker.OnDateChangedListener dateListener,
                              TimePicker.OnTimeChangedListener timeListener, String strVarName, int nYear, int nMonth,
                              int nDay, int nHour, int nMinute, int nSecond) {
        m_objContext = context;
        m_nKind = DATE_TIME;
        m_objDateListener = dateListener;
        m_objTimeListener = timeListener;
        // The variable name is the default title; setTitle before showDialog replaces it.
        m_strTitle = strVarName;
        m_nYear = nYear;
        m_nMonth = nMonth;
        m_nDay = nDay;
        m_nHour = nHour;
        m_nMinute = nMinute;
        m_nSecond = nSecond;
    }

    /** A time picker with seconds. */
    public DatePickerDialogEx(Context context, TimePickerEx.OnTimeChangedListener listener, int nHour, int nMinute,
                              int nSecond) {
        m_objContext = context;
        m_nKind = TIME;
        m_objTimeExListener = listener;
        m_nHour = nHour;
        m_nMinute = nMinute;
        m_nSecond = nSecond;
    }

    public void setTitle(String strTitle) {
        m_strTitle = strTitle;
    }

    /**
     * The DateAtom's format index (200..206); the US forms 203 and 204 show a 12-hour clock.
     */
    public void setFormatIndex(int nFormatIndex) {
        m_nFormatIndex = nFormatIndex;
    }

    /**
     * Makes the dialog on the window context (the view's context when that is not a running
     * activity) and shows it.
     */
    public void showDialog(Context viewContext, Context windowContext) {
        Context context = windowContext;
        // Falls back to the view's context when the window context is not an Activity or that
        // Activity is finishing, so the dialog is not opened on a closing window.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            context = viewContext;
        if (m_nKind == DATE) {
            // The platform's default theme shows the calendar, and THEME_HOLO_LIGHT gives the
            // wheel form.
            DatePickerDialog dialog = m_bCalendarPopup
                    ? new DatePickerDialog(context, m_objDateSetListener, m_nYear, m_nMonth, m_nDay)
                    : new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, m_objDateSetListener, m_nYear, m_nMonth, m_nDay);
            m_objDialog = dialog;
        } else if (m_nKind == DATE_TIME) {
            final DatePicker datePicker = new DatePicker(context);
            // A null listener means wheel changes are not reported; the values are read only when
            // OK is pressed.
            datePicker.init(m_nYear, m_nMonth, m_nDay, null);
            final TimePicker timePicker = new TimePicker(context);
            timePicker.setHour(m_nHour);
            timePicker.setMinute(m_nMinute);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);
            m_objDialog = new AlertDialog.Builder(context).setView(layout)
                    .setPositiveButton(android.R.string.ok, (d, w) -> {
                        m_objDateListener.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        m_objTimeListener.onTimeChanged(timePicker, timePicker.getHour(), timePicker.getMinute());
                    })
                    .setNegativeButton(android.R.string.cancel, null).create();
        } else {
            // The flag is true for every format except 203 and 204, the US forms that show a
            // 12-hour clock.
            final TimePickerEx timePicker = new TimePickerEx(context, m_nFormatIndex != 203 && m_nFormatIndex != 204);
            timePicker.setTime(m_nHour, m_nMinute, m_nSecond);
            m_objDialog = new AlertDialog.Builder(context).setView(timePicker)
                    .setPositiveButton(android.R.string.ok, (d, w) -> m_objTimeExListener.onTimeChanged(timePicker,
                            timePicker.getHour(), timePicker.getMinute(), timePicker.getSecond()))
                    .setNegativeButton(android.R.string.cancel, null).create();
        }
        // A date picker has a null title unless setTitle was called, so it keeps the dialog's own
        // title.
        if (m_strTitle != null)
            m_objDialog.setTitle(m_strTitle);
        m_objDialog.show();
    }
}
