/*
 * A text view that holds one date, time or date-time value for a DateAtom, draws it in the
 * attribute's font, alignment and border, and lets the user edit it through picker dialogs. Nearly
 * every method reads m_objAttrib, which stays null until setLandStyle runs, and its isDateAtom()
 * picks the mode: 0 for date, 1 for time, anything else for date and time. Values come in as
 * strings through setValue or setUpdateValue and are split into the mYear..mSecond fields. Those
 * fields are rebuilt into the raw digit string m_strValue, cut to the field length, and rendered
 * into m_strDisplay by updateDisplay through the make*DisplayValue formatters. Picker callbacks
 * and setUpdateValue call updateDisplay(true), which reports a changed display to the owner atom
 * and its scroll atom through doValueChange, while getDisplayValue turns the shown text back into
 * a storage string. m_bNullcheak marks an empty value and makes the formatters print blanks
 * instead of numbers.
 */
package com.bralador.pqbos.topatom.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.ChineseCalendar;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bralador.pqandroid.R;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.model.dialog.MessageDialog;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqbos.topatom.DateAtom;
import com.bralador.pqbos.topatom.DateAttrib;
import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.topatom.Land;
import com.bralador.pqbos.topatom.Scrollable;
import com.bralador.pqbos.topatom.control.timepickerex.TimePickerEx;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.topview.TextAtomView;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.TypeX;
import com.bralador.pqcore.library.lightGdi.Color;
import com.bralador.pqcore.library.lightGdi.Font;
import com.bralador.pqcore.topapp.gdi.ObjectFont;
import com.bralador.pqcore.topapp.gdi.ObjectPen;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements TouchControl, but editing starts from onClickProc, and the touch hooks near the end
 * of the class do nothing or return false.
 */
public class DateofAtom extends TextAtomView implements TouchControl {
    /**
     * Rebuilt by setTextStyle on every draw, so it reflects the current font, size and typeface
     * when onDraw calls drawText.
     */
    private Paint m_Paint;
    /**
     * Only read by isValueChanged, and starts as false.
     */
    private boolean m_bValueChange = false;
    /**
     * Holds the result of the most recent checkDateValid call: true inside the min/max range,
     * false after the range message was shown.
     */
    public boolean m_bcheakDateValid = false;
    public boolean m_bNullcheak = false;          // 날짜 값이 비어 있는 상태인지 여부
    private DateAttrib m_objAttrib;
    private DateAtom m_objAtom;
    /**
     * Row of this view inside a scroll atom, -1 until setScrollPosition, setFocusControl or
     * doValueChange stores one.
     */
    private int m_nRowIndex = -1;
    /**
     * Column inside a scroll atom, set only by setScrollPosition, and passed with the row to the
     * owner atom's doValueChange.
     */
    private int m_nColIndex = -1;
    private ObjectFont m_objFont;
    /**
     * Baseline start point for drawText, computed by getTextCenterToDraw from the text bounds and
     * the alignment code.
     */
    private PointF m_textPoint;
    /**
     * Raw value as digits: yyyyMMdd, HHmmss or yyyyMMddHHmmss by mode, cut to the attribute's
     * field length. getValue returns it.
     */
    private String m_strValue = "";
    /**
     * Text last shown by setText. updateDisplay compares against it to decide whether a change
     * happened, and getDisplayValue parses it back.
     */
    private String m_strDisplay = "";
    /**
     * When null, the picker dialogs use the context passed to them and resetFocusControl clears
     * the background; when set, it is the dialogs' window context.
     */
    private Context m_objActivity;

    /**
     * The six parts of the value. mMonth is 1-based (1 for January), and all zeros are the empty
     * state written by setNullCalendar.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;
    /**
     * Set by setTextStyle from the attribute's border style on each draw and read right after in
     * onDraw to decide whether drawBorder runs.
     */
    private boolean m_bIsBorder = false;


    /**
     * Only stores the owner atom. setLandStyle must be called before drawing or setting values,
     * since m_objAttrib and m_objFont are still null here.
     */
    public DateofAtom(Context context, DateAtom objAtom)
    {
        super(context);
        m_objAtom = objAtom;
    }

    /**
     * setTextStyle must run before drawText because it creates m_Paint and m_textPoint. It also
     * replaces the background on every draw, and drawBorder may replace it again.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas, m_objAtom);
        setTextStyle(canvas);
        canvas.drawText(m_strDisplay, m_textPoint.x, m_textPoint.y, m_Paint);
        if (m_bIsBorder) {
            drawBorder(canvas);
        }
    }


    /**
     * Reads the font by the attribute's font key and applies it to the view. initNullCheck then
     * either marks the value empty or fills the fields with the current time, so calling this
     * again resets the fields when UseDefaultDate is false.
     */
    public void setLandStyle(Attrib objAttrib)
    {
        m_objAttrib = (DateAttrib) objAttrib;
        int nFontKey = m_objAttrib.getFontKey();
        m_objFont = m_objAttrib.getFont(nFontKey);
        GraphicLib.setFontStyle(this, m_objFont);

        setSingleLine();
        initNullCheck();

        // A disabled attribute turns the view off here and again on every draw in setTextStyle.
        // Nothing in this class turns it back on.
        if (m_objAttrib.isDisable())
            setEnabled(false);
    }

    /**
     * Builds a fresh anti-aliased Paint from the attribute font: color, the view's text size, and
     * only the bold flag as style. The typeface comes from GraphicLib.s_hmFont by font name, and
     * sans serif is used when the name is empty, the map is null or the name is missing from it.
     */
    private void setTextStyle(Canvas canvas)
    {
        Paint paint = new Paint();
        paint.setColor(m_objFont.getColor().getRGB());
        paint.setTextSize(getTextSize());

        Font objFont = m_objFont.getFont();
        int nStyle = Typeface.NORMAL;
        if (objFont.isBold())
            nStyle |= Typeface.BOLD;

        if (objFont.getName() != null && !objFont.getName().isEmpty() && GraphicLib.s_hmFont != null) {
            Typeface typeface = GraphicLib.s_hmFont.get(objFont.getName());
            if (typeface != null)
                paint.setTypeface(Typeface.create(typeface, nStyle));
            else
                paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, nStyle));
        }
        else
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, nStyle));

        paint.setAntiAlias(true);
        m_Paint = paint;

        // The atom rect is scaled and then moved to the origin, because drawing happens in the
        // view's own coordinates, where the left-top corner is 0,0.
        Rect textRect = GraphicLib.getScaleRect(m_objAtom.getRect());

        textRect.set(0, 0, textRect.width(), textRect.height());

        getTextCenterToDraw(m_strDisplay, textRect, m_Paint);

        // A back color whose RGB value is -1 leaves the new drawable without a fill color, which
        // is checked further below.
        int backgroundColorValue = m_objAttrib.getBackColor().getRGB();
        getBackground();

        GradientDrawable drawable = new GradientDrawable();

        // Border style 1 strokes the background with the pen's width and color and turns
        // m_bIsBorder on, so onDraw also calls drawBorder. drawBorder then sets its own drawable,
        // replacing this one.
        if (m_objAttrib.getBorderStyle() == 1) {
            m_bIsBorder = true;
            int nPenKey = m_objAttrib.getPenKey();
            ObjectPen penObj = m_objAttrib.getPen(nPenKey);
            int penColor = penObj.getColor().getRGB();
            int penWidth = (int) penObj.getWidth();
            penObj.getDashStyle();
            drawable.setStroke(penWidth, penColor);
        }else{
            m_bIsBorder = false;
        }


        if (backgroundColorValue != -1)
            drawable.setColor(backgroundColorValue);

        setBackground(drawable);

        if (m_objAttrib.isDisable())
            setEnabled(false);
    }

    /**
     * Centers the text in rect by default. For example, a 200x40 rect and 60x20 text bounds give x
     * = 100 - 30 = 70 and y = 20 + 8 = 28, with the baseline set 0.4 of the text height below the
     * center. Align code 0x10 puts x at a scaled 5 px from the left. Code 0x40 puts the right edge
     * 5 scaled px from the right. Every other code keeps the centered x.
     */
    private void getTextCenterToDraw(String text, Rect rect, Paint paint)
    {
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        int nAlignType = m_objAttrib.getAlign();
        float textX = rect.centerX() - textBounds.width() * 0.5f;
        float textY = rect.centerY() + textBounds.height() * 0.4f;
        if (nAlignType == 0x10) { // 왼쪽 정렬
            textX = 5 * GraphicLib.s_fScale;
        }
        else if (nAlignType == 0x40) { // 오른쪽 정렬
            textX = (float) rect.width() - (float) textBounds.width() - (5 * GraphicLib.s_fScale);
        }
        m_textPoint = new PointF(textX, textY);
    }

    /**
     * Registers a copy of the attribute font in the new color through getKeyFromGDIObj and, for a
     * key of 0 or more, stores it with setGDIKey(2, key). Then it re-runs setLandStyle and
     * setValue so the fields and text are rebuilt with that font. Nothing happens when the
     * attribute has no font for its key.
     */
    public void setValueColor(String strValue, int colorValue)
    {
        Color objColor = new Color(colorValue);
        int nFontKey = m_objAttrib.getFontKey();
        ObjectFont objFont = m_objAttrib.getFont(nFontKey);

        if (objFont != null) {
            ObjectFont fontColor = new ObjectFont(objFont.getFont(), objColor);
            int nFontTempKey = m_objAtom.getKeyFromGDIObj(fontColor, 0);
            if (-1 < nFontTempKey)
                m_objAttrib.setGDIKey(2, nFontTempKey);

            GraphicLib.setFontStyle(this, fontColor);
            // setLandStyle runs initNullCheck, which may overwrite the fields with the current
            // time. The setValue call right after loads strValue over them.
            setLandStyle(m_objAttrib);
            setValue(strValue);
            invalidate();
        }
    }

    /**
     * With UseDefaultDate on, the value starts empty, and the fields are left as they are for the
     * formatters to blank out. With it off, the fields, m_strValue and the display are filled with
     * the current date and time.
     */
    public void initNullCheck()
    {
        // UseDefaultDate 값 =True, NullCheack = True
        if (m_objAttrib.getUseDefaultDate()) {
            m_bNullcheak = true;
        }
        else {
            // UseDefaultDate 값 =False, NullCheak = False, default data set(오늘 날짜)
            m_bNullcheak = false;
            setDefaultCalendar();
        }
    }

    /**
     * Only changes the attribute. m_bNullcheak keeps its state until initNullCheck, setValue or a
     * formatter updates it.
     */
    public void setUseDefaultDate(boolean bValue)
    {
        m_objAttrib.setUseDefaultDate(bValue);
    }

    public void setOwnerAtom(DateAtom objAtom)
    {
        m_objAtom = objAtom;
    }

    public void setOwnerActivity(Activity activity)
    {
        m_objActivity = activity;
    }

    /**
     * Opens the picker that fits the mode. Each dialog's callback writes the fields, refreshes the
     * display with change detection and moves focus to the next atom.
     */
    public void onClickProc(Context context)
    {
        if (m_objAttrib.isDateAtom() == 0) {
            // 날짜만 입력받는 경우
            showDatePickerDialog(context);
        }
        else if (m_objAttrib.isDateAtom() == 1) {
            // 시간만 입력받는 경우
            showTimePickerDialog(context);
        }
        else {
            // 날짜와 시간을 입력받는 경우
            showDateTimePickerDialog(context);
        }
    }

    /**
     * All zeros form the empty state. The formatters turn it into blanks when UseDefaultDate is
     * on, and getDisplayValue maps it to an empty string.
     */
    protected void setNullCalendar()
    {
        mYear = 0;
        mMonth = 0;
        mDay = 0;
        mHour = 0;
        mMinute = 0;
        mSecond = 0;
    }

    /**
     * Fills every field from the current time and rebuilds m_strValue for the mode. For example,
     * mYear 2024, mMonth 3, mDay 5 and 14:07:09 give "20240305" in mode 0, "140709" in mode 1 and
     * "20240305140709" in mode 2. A field length of 6 cuts the mode 0 string to "202403". Any
     * other mode number leaves m_strValue unchanged.
     */
    protected void setDefaultCalendar()
    {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1;         // JAN => 0 이라서
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        mSecond = c.get(Calendar.SECOND);

        switch (m_objAttrib.isDateAtom()) {
            case 0:
                m_strValue = String.format("%d%02d%02d", mYear, mMonth, mDay);
                break;
            case 1:
                m_strValue = String.format("%02d%02d%02d", mHour, mMinute, mSecond);
                break;
            case 2:
                m_strValue = String.format("%d%02d%02d%02d%02d%02d", mYear, mMonth, mDay, mHour, mMinute, mSecond);
                break;
        }

        if (m_objAttrib.getFieldLength() < m_strValue.length())
            m_strValue = m_strValue.substring(0, m_objAttrib.getFieldLength());

        // Refreshes the text without change detection, so filling in the current time never fires
        // doValueChange.
        updateDisplay(false);
    }

    /**
     * Converts through convertSolarToLunar in modes 0 and 2 and returns time-only values
     * unchanged. It does not touch the fields or the display.
     */
    public String setLunarDate(String strDate)
    {
        if (m_objAttrib.isDateAtom() == 0) {
            strDate = convertSolarToLunar(strDate);
        }
        else if (m_objAttrib.isDateAtom() == 2) {
            strDate = convertSolarToLunar(strDate);

        }
        return strDate;
    }

    /**
     * Seconds are always reset to 0. Only the fields and the display are updated, so getValue
     * keeps returning the earlier m_strValue until another call rebuilds it.
     */
    public void setResultCalendar(int year, int month, int day, int hour, int minute)
    {
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mSecond = 0;
        updateDisplay(true);
    }

    /**
     * Takes focus for this control in two steps. First, if the document's current focus atom is a
     * Land, its active view is found: the alter view of the scroll atom's selected row or its
     * focus control, or else the Land's own alter view. If that view is a different AlterView, its
     * focus is reset. Second, the owning scroll atom's selected row is set to this view's row, and
     * the target atom becomes the document's focus atom.
     */
    public void setFocusControl()
    {
        Atom objFocusAtom;
        Atom objAtom = m_objAttrib.getTargetAtom();
        LightJDoc objDoc = objAtom.getDocument();
        objFocusAtom = objDoc.getFocusAtom();

        if (objFocusAtom instanceof Land) {
            Scrollable objScrollAtom = objFocusAtom.getScrollAtom();

            View objView;
            if (objScrollAtom != null) {
                objView = objScrollAtom.getAlterView(objFocusAtom, objScrollAtom.getSelectedRow());
                if (objView == null)
                    objView = objScrollAtom.getFocusControl(objFocusAtom);
            }
            else {
                objView = ((Land) objFocusAtom).getAlterView();
            }

            if (objView != null) {
                if (this != objView) { // 입력 AlterView가 아닌 다른 AlterView가 Focus를 가진 경우
                    if (objView instanceof AlterView)
                        ((AlterView) objView).resetFocusControl();
                }
            }
        }

        Scrollable objScrollAtom = objAtom.getScrollAtom();
        if (objScrollAtom != null) {
            if (objScrollAtom instanceof ExtensionScrollAtom) {
                // Only an ExtensionScrollAtom can report this view's row. Other scroll atoms get
                // whatever m_nRowIndex already holds, which may still be -1.
                m_nRowIndex = ((ExtensionScrollAtom) objScrollAtom).getViewPosition(this);
            }

            objScrollAtom.setSelectedRow(m_nRowIndex);
        }

        objDoc.setFocusAtom(objAtom);
    }

    /**
     * The background and padding are cleared only for views with no owner activity. With an
     * activity set, the call has no effect.
     */
    protected void resetFocusControl()
    {
        if (m_objActivity == null) {
            setBackground(null);
            setPadding(0, 0, 0, 0);
        }
    }


    protected void showDatePickerDialog(Context context)
    {
        // When the attribute asks for validation, an out-of-range date shows a message in
        // checkDateValid and returns before any field changes. The picker's month is 0-based, so
        // it is shifted up by one before it is stored.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                if (m_objAttrib.getIsDateValid() == true) {
                    if (checkDateValid(year, monthOfYear + 1, dayOfMonth) == false)
                        return;
                }
                mYear = year;
                mMonth = monthOfYear + 1;
                mDay = dayOfMonth;
                m_bNullcheak = false;
                m_strValue = String.format("%d%02d%02d", mYear, mMonth, mDay);

                if (m_objAttrib.getFieldLength() < m_strValue.length())
                    m_strValue = m_strValue.substring(0, m_objAttrib.getFieldLength());

                updateDisplay(true);
                nextFocusAtom();
            }
        };

        Context pFocusWindow = m_objActivity;
        if (pFocusWindow == null) pFocusWindow = context;

        // An empty value would open the picker at year 0. setDefaultCalendar moves the fields,
        // m_strValue and the display to now first, without firing a change event.
        if (mMonth == 0 && mDay == 0 && mYear == 0)
            setDefaultCalendar();

        // A two-digit year takes the century from the current year. For example, mYear 24 in a
        // year 20xx becomes "20" + "24" = 2024. Years with one, three or more digits pass through
        // unchanged.
        if (String.valueOf(mYear).length() == 2) {
            mYear = Integer.valueOf(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).substring(0, 2) + String.valueOf(mYear));
        }
        // The picker takes a 0-based month, hence mMonth - 1. The calendar-popup flag is passed
        // through to DatePickerDialogEx.
        DatePickerDialogEx pickerDialog = new DatePickerDialogEx(pFocusWindow, dateListener, mYear, mMonth - 1, mDay, m_objAttrib.getIsCalendarPopup());
        pickerDialog.setTitle(m_objAttrib.getProperVar());
        pickerDialog.showDialog(getContext(), pFocusWindow);      // Date picker dialog 생성 및 보여주기.

    }

    protected void showDateTimePickerDialog(Context context)
    {
        // The date callback keeps the current hour, minute and second and builds the 14-digit
        // value. It is the only one of the two callbacks that checks the min/max range.
        DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                if (m_objAttrib.getIsDateValid() == true) {
                    if (checkDateValid(year, monthOfYear + 1, dayOfMonth) == false)
                        return;
                }

                mYear = year;
                mMonth = monthOfYear + 1;
                mDay = dayOfMonth;
                m_bNullcheak = false;
                m_strValue = String.format("%d%02d%02d%02d%02d%02d", mYear, mMonth, mDay, mHour, mMinute, mSecond);

                if (m_objAttrib.getFieldLength() < m_strValue.length())
                    m_strValue = m_strValue.substring(0, m_objAttrib.getFieldLength());

                updateDisplay(true);
                nextFocusAtom();
            }
        };

        // The time callback keeps the current date, sets seconds to 0 and builds the same 14-digit
        // value. It also moves focus right away, just like the date callback.
        TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
            {
                mHour = hourOfDay;
                mMinute = minute;
                mSecond = 0;
                m_strValue = String.format("%d%02d%02d%02d%02d%02d", mYear, mMonth, mDay, mHour, mMinute, mSecond);
                m_bNullcheak = false;

                if (m_objAttrib.getFieldLength() < m_strValue.length())
                    m_strValue = m_strValue.substring(0, m_objAttrib.getFieldLength());

                updateDisplay(true);
                nextFocusAtom();
            }
        };

        Context pFocusWindow = m_objActivity;
        if (pFocusWindow == null) pFocusWindow = context;

        // The dialog is first built from the current fields. An empty year then replaces it with
        // one built from the current time, but only the dialog's start values change; the fields
        // stay at zero until a callback runs.
        DatePickerDialogEx pickerDialog = new DatePickerDialogEx(pFocusWindow, dateListener, timeListener,
                m_objAtom.getVarName(), mYear, mMonth - 1, mDay, mHour, mMinute, mSecond);
        // 값이 비어 있으면 현재 일시로 다이얼로그를 연다.
        if (mYear == 0) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;         // JAN => 0 이라서
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            pickerDialog = new DatePickerDialogEx(pFocusWindow, dateListener, timeListener,
                    m_objAtom.getVarName(), year, month - 1, day, hour, minute, second);
        }

        pickerDialog.setTitle(m_objAttrib.getProperVar());
        pickerDialog.showDialog(getContext(), pFocusWindow);      // Date picker dialog 생성 및 보여주기.

    }

    /**
     * Packs each date as year*10000 + month*100 + day so that plain integer comparison orders
     * them. For example, a minimum of 15 January 2020 becomes 20200115 and a pick of 3 March 2021
     * becomes 20210303. Both bounds are inclusive. The message title is the trimmed helper text
     * or, if that is empty, "min ~ max" followed by a resource string.
     */
    protected boolean checkDateValid(int year, int month, int day)
    {
        Calendar minDate = m_objAttrib.getMinDate();
        Calendar maxDate = m_objAttrib.getMaxDate();

        // getMinDate and getMaxDate are java.util.Calendar values, so MONTH is 0-based here, while
        // the month argument is already 1-based.
        int nMinDate = minDate.get(Calendar.YEAR) * 10000 + (minDate.get(Calendar.MONTH) + 1) * 100 + minDate.get(Calendar.DATE);
        int nMaxDate = maxDate.get(Calendar.YEAR) * 10000 + (maxDate.get(Calendar.MONTH) + 1) * 100 + maxDate.get(Calendar.DATE);
        int nSelectDate = year * 10000 + month * 100 + day;


        if (nMinDate <= nSelectDate && nSelectDate <= nMaxDate) {
            m_bcheakDateValid = true;
            return true;
        }

        String strInfo = MessageDialog.s_objModelContext.getText(R.string.msg_dateofatom_1).toString();
        String strTitle = m_objAttrib.getHelper().trim();
        if (StringLib.isEmpty(strTitle))
            strTitle = String.valueOf(nMinDate) + " ~ " + String.valueOf(nMaxDate) + " " + MessageDialog.s_objModelContext.getString(R.string.msg_dateofatom_3);

        MessageDialog.showMessageDialog(strInfo, strTitle, MessageDialog.MB_OK, MessageDialog.MB_ICONINFORMATION);
        m_bcheakDateValid = false;
        return false;
    }

    private void doValueChange()
    {
        // Inside an ExtensionScrollAtom the row comes from this view's current position, and
        // m_nRowIndex takes it. Other scroll atoms use the row and column stored by setScrollPosition.
        Scrollable objScrollAtom = m_objAtom.getScrollAtom();

        if (objScrollAtom != null) {
            if (objScrollAtom instanceof ExtensionScrollAtom) {
                int nRowPos = ((ExtensionScrollAtom) objScrollAtom).getViewPosition(this);
                m_nRowIndex = nRowPos;
                // Besides storing the value under the variable name, addUpdateFlag marks that row
                // and data column with the new value.
                objScrollAtom.setValue(nRowPos, m_objAtom.getVarName(), getValue());
                ((ExtensionScrollAtom) objScrollAtom).addUpdateFlag(nRowPos, ((ExtensionScrollAtom) objScrollAtom).getDataRowColIndex(m_objAtom.getVarName()), getValue());
            }
            else {
                objScrollAtom.setValue(getScrollRowPos(), getScrollColPos(), getValue());
            }
        }

        // The owner atom is told about the change after the scroll atom holds the new value, so
        // code reached from here reads the updated cell.
        m_objAtom.doValueChange(m_nRowIndex, m_nColIndex);
        // 값 변경시 자동으로 조회 수행
        if (m_objAttrib.getIsAutoLoad()) {
            m_objAtom.getDocument().getActionManager().executeInquiryAction(0, "");
        }
    }

    /**
     * Lets the owner atom run its own focus move first. Then it gives focus to the atom the
     * document's dual atom lists after the target atom, if there is one.
     */
    protected void nextFocusAtom()
    {
        m_objAtom.nextFocusMove();

        Atom objAtom = m_objAttrib.getTargetAtom();
        Atom objNextAtom = objAtom.getDocument().getDualAtom().getNext(objAtom);
        if (objNextAtom != null)
            objNextAtom.setFocusAtom();
    }

    public void updateDisplay(boolean bIsCheckChange)
    {

        // Does nothing before setLandStyle. The formatters may also set m_bNullcheak to true when
        // the date parts are all zero and UseDefaultDate is on.
        if (m_objAttrib != null) {
            String strDisplayValue;

            if (m_objAttrib.isDateAtom() == 0) {
                strDisplayValue = makeDateDisplayValue(m_objAttrib, mYear, mMonth, mDay);
            }
            else if (m_objAttrib.isDateAtom() == 1) {
                strDisplayValue = makeTimeDisplayValue(m_objAttrib, mHour, mMinute, mSecond);
            }
            else {
                strDisplayValue = makeDateTimeDisplayValue(m_objAttrib, mYear, mMonth, mDay, mHour, mMinute, mSecond);
            }

            // A change is detected by comparing display text, not the raw value. Values that
            // format the same, such as ones differing only in seconds when the format omits them,
            // fire no doValueChange. Callers passing false never fire it.
            if (bIsCheckChange && !strDisplayValue.equals(m_strDisplay)) {
                m_strDisplay = strDisplayValue;
                setText(strDisplayValue);
                doValueChange();
            }
            else {
                m_strDisplay = strDisplayValue;
                setText(strDisplayValue);
            }
        }
    }

    /**
     * Pads to two characters. 7 becomes "07", 0 becomes "00", and 10 or more is returned as is.
     */
    private String padDigit(int num)
    {
        if (num >= 10) {
            return String.valueOf(num);
        }
        else {
            StringBuilder zeroPad = new StringBuilder();
            zeroPad.append("0");
            zeroPad.append(String.valueOf(num));
            return zeroPad.toString();
        }
    }

    /**
     * Loads a value without firing a change event; every branch ends in updateDisplay(false) or
     * setDefaultCalendar. Date-time fields first lose every non-digit, so "2024-03-05" becomes
     * "20240305".
     */
    @Override
    public void setValue(String strValue)
    {
        if(m_objAttrib.isDateTimeField()) {
            strValue = strValue.replaceAll("[^0-9]","");
        }
        // Empty input with no null flag and UseDefaultDate off shows now. With UseDefaultDate on
        // it blanks the value. When the flag is set but UseDefaultDate is off, the fields keep
        // their old values.
        if (StringLib.isEmpty(strValue)) {
            if (m_bNullcheak == false && m_objAttrib.getUseDefaultDate() == false) {
                setDefaultCalendar();
            }
            else if (m_objAttrib.getUseDefaultDate() == true) {
                m_bNullcheak = true;
                setNullCalendar();
            }
            updateDisplay(false);
        }
        else {
            m_bNullcheak = false;

            // Calendar-popup values are parsed as "yyyy-MM-dd HH:mm:ss" first. A failure falls
            // back to fixed digit positions.
            if (m_objAttrib.getIsCalendarPopup() == true) {
                try {

                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                    Date changeDate = sdf.parse(strValue);

                    final Calendar c = Calendar.getInstance();
                    c.setTime(changeDate);

                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH) + 1;         // JAN => 0 이라서
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    mHour = c.get(Calendar.HOUR_OF_DAY);
                    mMinute = c.get(Calendar.MINUTE);
                    mSecond = c.get(Calendar.SECOND);
                    updateDisplay(false);

                }
                catch (Exception e) {
                    try {
                        Log.i("Date", "DB data is not a DateTime");
                        setNullCalendar();

                        // The fallback reads digits by position, using 1900, 01 or 00 for any part
                        // the string is too short to hold. For example, "202403" gives 2024-03-01
                        // 00:00:00. Input longer than 14 is trimmed first, and a non-digit in a
                        // read position ends in the catch that loads the current time.
                        if (strValue.length() > 14) {
                            String cutValue = strValue.trim();

                            mYear = Integer.parseInt(4 <= cutValue.length() ? cutValue.substring(0, 4) : "1900");
                            mMonth = Integer.parseInt(6 <= cutValue.length() ? cutValue.substring(4, 6) : "01");
                            mDay = Integer.parseInt(8 <= cutValue.length() ? cutValue.substring(6, 8) : "01");
                            mHour = Integer.parseInt(10 <= cutValue.length() ? cutValue.substring(8, 10) : "00");
                            mMinute = Integer.parseInt(12 <= cutValue.length() ? cutValue.substring(10, 12) : "00");
                            mSecond = Integer.parseInt(14 <= cutValue.length() ? cutValue.substring(12, 14) : "00");

                        }
                        else {

                            mYear = Integer.parseInt(4 <= strValue.length() ? strValue.substring(0, 4) : "1900");
                            mMonth = Integer.parseInt(6 <= strValue.length() ? strValue.substring(4, 6) : "01");
                            mDay = Integer.parseInt(8 <= strValue.length() ? strValue.substring(6, 8) : "01");
                            mHour = Integer.parseInt(10 <= strValue.length() ? strValue.substring(8, 10) : "00");
                            mMinute = Integer.parseInt(12 <= strValue.length() ? strValue.substring(10, 12) : "00");
                            mSecond = Integer.parseInt(14 <= strValue.length() ? strValue.substring(12, 14) : "00");
                        }

                        updateDisplay(false);
                    }
                    catch (Exception e1) {
                        // 두 번 모두 파싱에 실패한 경우
                        setDefaultCalendar();

                    }
                }
            }
            else {
                // In date mode, lengths 8 and 14 set year, month and day, 6 sets year and month,
                // and 4 sets only the year. Parts not read keep their previous values. Any other
                // length changes no field and skips updateDisplay.
                if (m_objAttrib.isDateAtom() == 0) {
                    if (strValue.length() == 8 || strValue.length() == 14) {
                        // yyyyMMdd //yyyyMMddhhmmss
                        mYear = TypeX.toInt(strValue.substring(0, 4));
                        mMonth = TypeX.toInt(strValue.substring(4, 6));
                        mDay = TypeX.toInt(strValue.substring(6, 8));
                        updateDisplay(false);
                    }
                    else if (strValue.length() == 6) {
                        // yyyyMM
                        mYear = TypeX.toInt(strValue.substring(0, 4));
                        mMonth = TypeX.toInt(strValue.substring(4, 6));
                        updateDisplay(false);
                    }
                    else if (strValue.length() == 4) {
                        // yyyy
                        mYear = TypeX.toInt(strValue);
                        updateDisplay(false);
                    }

                }
                else if (m_objAttrib.isDateAtom() == 1) {
                    if (strValue.length() == 14) {
                        // yyyyMMddhhmmss
                        mHour = TypeX.toInt(strValue.substring(8, 10));
                        mMinute = TypeX.toInt(strValue.substring(10, 12));
                        mSecond = TypeX.toInt(strValue.substring(12, 14));
                    }
                    else if (strValue.length() == 6) {
                        // hhmmss
                        mHour = TypeX.toInt(strValue.substring(0, 2));
                        mMinute = TypeX.toInt(strValue.substring(2, 4));
                        mSecond = TypeX.toInt(strValue.substring(4, 6));
                    }
                    else if (strValue.length() == 4) {
                        // hhmm
                        mHour = TypeX.toInt(strValue.substring(0, 2));
                        mMinute = TypeX.toInt(strValue.substring(2, 4));
                    }
                    else if (strValue.length() == 2) {
                        // hh
                        mHour = TypeX.toInt(strValue.substring(0, 2));
                    }

                    updateDisplay(false);
                }
                else {
                    // Date-time mode reads the same prefixes as date mode plus the time for 14
                    // characters. A non-numeric part throws, and the catch loads the current time
                    // instead.
                    try {
                        if (strValue.length() == 14) {
                            mYear = Integer.parseInt(strValue.substring(0, 4));
                            mMonth = Integer.parseInt(strValue.substring(4, 6));
                            mDay = Integer.parseInt(strValue.substring(6, 8));

                            mHour = Integer.parseInt(strValue.substring(8, 10));
                            mMinute = Integer.parseInt(strValue.substring(10, 12));
                            mSecond = Integer.parseInt(strValue.substring(12, 14));

                        }
                        else if (strValue.length() == 8) {
                            mYear = Integer.parseInt(strValue.substring(0, 4));
                            mMonth = Integer.parseInt(strValue.substring(4, 6));
                            mDay = Integer.parseInt(strValue.substring(6, 8));
                        }
                        else if (strValue.length() == 6) {
                            mYear = Integer.parseInt(strValue.substring(0, 4));
                            mMonth = Integer.parseInt(strValue.substring(4, 6));
                        }
                        else if (strValue.length() == 4) {
                            mYear = Integer.parseInt(strValue.substring(0, 4));
                        }

                        updateDisplay(false);
                    }
                    catch (Exception e) {
                        setDefaultCalendar();
                    }
                }
            }
        }

        // m_strValue is always rebuilt from the fields, whichever branch ran. In the empty state,
        // %d prints year 0 as a single "0", so mode 0 gives "00000", mode 1 "000000" and mode 2
        // eleven zeros.
        switch (m_objAttrib.isDateAtom()) {
            case 0:
                m_strValue = String.format("%d%02d%02d", mYear, mMonth, mDay);
                break;
            case 1:
                m_strValue = String.format("%02d%02d%02d", mHour, mMinute, mSecond);
                break;
            case 2:
                m_strValue = String.format("%d%02d%02d%02d%02d%02d", mYear, mMonth, mDay, mHour, mMinute, mSecond);
                break;
        }

        if (m_objAttrib.getFieldLength() < m_strValue.length())
            m_strValue = m_strValue.substring(0, m_objAttrib.getFieldLength());
    }


    /**
     * This parses like setValue, with two differences. In the non-popup modes setDefaultCalendar
     * runs first, so parts the input omits come from now: "202403" keeps today's day. The final
     * updateDisplay(true) also fires doValueChange when the display text changes.
     */
    public void setUpdateValue(String strValue)
    {
        if(m_objAttrib.isDateTimeField()) {
            strValue = strValue.replaceAll("[^0-9]","");
        }
        // No display refresh here. The updateDisplay(true) at the end covers the empty case, and
        // after setDefaultCalendar it finds no change.
        if (StringLib.isEmpty(strValue)) {
            if (m_bNullcheak == false && m_objAttrib.getUseDefaultDate() == false) {
                setDefaultCalendar();
            }
            else if (m_objAttrib.getUseDefaultDate() == true) {
                m_bNullcheak = true;
                setNullCalendar();
            }
        }
        else {
            m_bNullcheak = false;

            // The popup path does not preload the current time, so parts missing from the fallback
            // get the 1900/01/00 defaults, as in setValue.
            if (m_objAttrib.getIsCalendarPopup() == true) {
                try {

                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                    Date changeDate = sdf.parse(strValue);

                    final Calendar c = Calendar.getInstance();
                    c.setTime(changeDate);

                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH) + 1;         // JAN => 0 이라서
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    mHour = c.get(Calendar.HOUR_OF_DAY);
                    mMinute = c.get(Calendar.MINUTE);
                    mSecond = c.get(Calendar.SECOND);

                }
                catch (Exception e) {
                    try {
                        Log.i("Date", "DB data is not a DateTime");
                        setNullCalendar();

                        if (strValue.length() > 14) {
                            String cutValue = strValue.trim();

                            mYear = Integer.parseInt(4 <= cutValue.length() ? cutValue.substring(0, 4) : "1900");
                            mMonth = Integer.parseInt(6 <= cutValue.length() ? cutValue.substring(4, 6) : "01");
                            mDay = Integer.parseInt(8 <= cutValue.length() ? cutValue.substring(6, 8) : "01");
                            mHour = Integer.parseInt(10 <= cutValue.length() ? cutValue.substring(8, 10) : "00");
                            mMinute = Integer.parseInt(12 <= cutValue.length() ? cutValue.substring(10, 12) : "00");
                            mSecond = Integer.parseInt(14 <= cutValue.length() ? cutValue.substring(12, 14) : "00");

                        }
                        else {

                            mYear = Integer.parseInt(4 <= strValue.length() ? strValue.substring(0, 4) : "1900");
                            mMonth = Integer.parseInt(6 <= strValue.length() ? strValue.substring(4, 6) : "01");
                            mDay = Integer.parseInt(8 <= strValue.length() ? strValue.substring(6, 8) : "01");
                            mHour = Integer.parseInt(10 <= strValue.length() ? strValue.substring(8, 10) : "00");
                            mMinute = Integer.parseInt(12 <= strValue.length() ? strValue.substring(10, 12) : "00");
                            mSecond = Integer.parseInt(14 <= strValue.length() ? strValue.substring(12, 14) : "00");
                        }
                    }
                    catch (Exception e1) {
                        // 두 번 모두 파싱에 실패한 경우
                        setDefaultCalendar();

                    }
                }
            }
            else {
                if (m_objAttrib.isDateAtom() == 0) {
                    // setDefaultCalendar also refreshes the display to now without an event. The
                    // final updateDisplay(true) therefore compares the parsed value with the
                    // current-time text, not with the text shown before this call.
                    setDefaultCalendar();

                    if (strValue.length() == 8 || strValue.length() == 14) {
                        // yyyyMMdd //yyyyMMddhhmmss
                        mYear = TypeX.toInt(strValue.substring(0, 4));
                        mMonth = TypeX.toInt(strValue.substring(4, 6));
                        mDay = TypeX.toInt(strValue.substring(6, 8));
                    }
                    else if (strValue.length() == 6) {
                        // yyyyMM
                        mYear = TypeX.toInt(strValue.substring(0, 4));
                        mMonth = TypeX.toInt(strValue.substring(4, 6));
                    }
                    else if (strValue.length() == 4) {
                        // yyyy
                        mYear = TypeX.toInt(strValue);
                    }

                }
                else if (m_objAttrib.isDateAtom() == 1) {
                    setDefaultCalendar();

                    if (strValue.length() == 14) {
                        // yyyyMMddhhmmss
                        mHour = TypeX.toInt(strValue.substring(8, 10));
                        mMinute = TypeX.toInt(strValue.substring(10, 12));
                        mSecond = TypeX.toInt(strValue.substring(12, 14));
                    }
                    else if (strValue.length() == 6) {
                        // hhmmss
                        mHour = TypeX.toInt(strValue.substring(0, 2));
                        mMinute = TypeX.toInt(strValue.substring(2, 4));
                        mSecond = TypeX.toInt(strValue.substring(4, 6));
                    }
                    else if (strValue.length() == 4) {
                        // hhmm
                        mHour = TypeX.toInt(strValue.substring(0, 2));
                        mMinute = TypeX.toInt(strValue.substring(2, 4));
                    }
                    else if (strValue.length() == 2) {
                        // hh
                        mHour = TypeX.toInt(strValue.substring(0, 2));
                    }

                }
                else {
                    // Same preload for date-time mode: "20240305" keeps the current time of day,
                    // and a parse failure reloads the current time.
                    setDefaultCalendar();
                    try {
                        if (strValue.length() == 14) {
                            mYear = Integer.parseInt(strValue.substring(0, 4));
                            mMonth = Integer.parseInt(strValue.substring(4, 6));
                            mDay = Integer.parseInt(strValue.substring(6, 8));

                            mHour = Integer.parseInt(strValue.substring(8, 10));
                            mMinute = Integer.parseInt(strValue.substring(10, 12));
                            mSecond = Integer.parseInt(strValue.substring(12, 14));

                        }
                        else if (strValue.length() == 8) {
                            mYear = Integer.parseInt(strValue.substring(0, 4));
                            mMonth = Integer.parseInt(strValue.substring(4, 6));
                            mDay = Integer.parseInt(strValue.substring(6, 8));
                        }
                        else if (strValue.length() == 6) {
                            mYear = Integer.parseInt(strValue.substring(0, 4));
                            mMonth = Integer.parseInt(strValue.substring(4, 6));
                        }
                        else if (strValue.length() == 4) {
                            mYear = Integer.parseInt(strValue.substring(0, 4));
                        }
                    }
                    catch (Exception e) {
                        setDefaultCalendar();
                    }
                }
            }
        }

        switch (m_objAttrib.isDateAtom()) {
            case 0:
                m_strValue = String.format("%d%02d%02d", mYear, mMonth, mDay);
                break;
            case 1:
                m_strValue = String.format("%02d%02d%02d", mHour, mMinute, mSecond);
                break;
            case 2:
                m_strValue = String.format("%d%02d%02d%02d%02d%02d", mYear, mMonth, mDay, mHour, mMinute, mSecond);
                break;
        }

        if (m_objAttrib.getFieldLength() < m_strValue.length())
            m_strValue = m_strValue.substring(0, m_objAttrib.getFieldLength());

        // Fires doValueChange only when the new display text differs from the text set just
        // before, which may be the current-time text set by setDefaultCalendar.
        updateDisplay(true);
    }

    /**
     * Returns the digit string of the fields as last rebuilt, not the display text. It can be
     * "00000" or longer zero strings in the empty state.
     */
    @Override
    public String getValue()
    {
        return m_strValue;
    }

    /**
     * Builds the storage string from what is shown. The popup and date-time modes parse
     * m_strDisplay back with the pattern for the format index. Date and time modes print the
     * fields directly as digits. Field type 5 yields "yyyy-MM-dd HH:mm:ss", other types yield 14
     * digits, and empty states map to "".
     */
    public String getDisplayValue()
    {
        String result = "";

        if (m_objAttrib != null) {
            String strPopupPattern = "dd'/'MM'/'yyyy HH:mm:ss";
            String strDateTimePattern = "MM-dd-yyyy HH:mm:ss";
            String strDate;

            // For example, format index 201 with display "2024/03/05 14:07:09" parses back and
            // gives "20240305140709", or "2024-03-05 14:07:09" for field type 5.
            if (m_objAttrib.getIsCalendarPopup() == true) {
                switch (m_objAttrib.getFormatIndex()) {
                    case 200:
                        strPopupPattern = "yyyy년 MM월 dd일 HH:mm:ss";
                        break;
                    case 201:
                        strPopupPattern = "yyyy'/'MM'/'dd HH:mm:ss";
                        break;
                    case 203:
                        strPopupPattern = "MM'/'dd'/'yyyy HH:mm:ss";
                        break;
                    case 204:
                        strPopupPattern = "MM-dd-yyyy HH:mm:ss";
                        break;
                    // Case 205 keeps the initial pattern, which is day/month/year with slashes.
                    case 205:
                        break;
                    case 206:
                        strPopupPattern = "dd-MM-yyyy HH:mm:ss";
                        break;
                    default:
                        strPopupPattern = "yyyy-MM-dd HH:mm:ss";
                        break;
                }

                SimpleDateFormat formatter = new SimpleDateFormat(strPopupPattern, Locale.KOREA);
                String strFieldDateTime = "";
                try {
                    Date date;
                    if (m_strDisplay != null && !m_strDisplay.equals("")) {
                        date = formatter.parse(m_strDisplay);
                        strFieldDateTime = "";
                    }
                    else {
                        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                        // SimpleDateFormat accepts single-digit numbers here, so "2024-3-5 14:7:9"
                        // parses. The all-zero text returns "" right after parsing.
                        strFieldDateTime = mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute + ":" + mSecond;
                        date = formatter2.parse(strFieldDateTime);
                        if ("0-0-0 0:0:0".equals(strFieldDateTime))
                            return "";
                    }

                    if (m_objAttrib.getFieldType() == 5) {
                        Calendar.getInstance().setTime(date);
                        strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(date);
                    }
                    else {
                        Calendar.getInstance().setTime(date);
                        strDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(date);
                    }

                }
                catch (Exception e) {
                    // strFieldDateTime is still "" whenever parsing the display text failed, so
                    // that case always returns empty. The current-time fallback below is reached
                    // only when the string built from the fields failed to parse.
                    if ("0-0-0 0:0:0".equals(strFieldDateTime) || Objects.equals(m_strDisplay, "  년    월    일   :  :  ")
                            || strFieldDateTime.isEmpty()) { // Date컨트롤에 유저가 아무날짜도 선택하지 안았을때, defaultdata를 빈값으로 넣어주기위해
                        return "";
                    }
                    if (m_objAttrib.getFieldType() == 5) {
                        strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(Calendar.getInstance().getTime());
                    }
                    else {
                        strDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(Calendar.getInstance().getTime());
                    }

                }

                result = strDate;

                // Fourteen zeros are cleared only when the display is empty and the null flag is
                // set. Otherwise they are returned as they are.
                if (result.equals("00000000000000")) {
                    if (StringLib.isEmpty(m_strDisplay) && m_bNullcheak) {
                        result = "";
                    }
                }
            }
            else {
                if(m_objAttrib.isDateAtom() == 0) {
                    // The date repeat count picks the parts. 1 gives the year, 2 gives year and
                    // month when the date format has a yy or year-label token and otherwise month
                    // and day, and 3 or anything else gives all three. For example, repeat 2 with
                    // format "YYYY-MM" and 2024, 3 gives "202403".
                    switch (m_objAttrib.getDateRepeat())
                    {
                        case 1:
                            strDate = MessageFormat.format("{0,number,0000}", mYear);
                            break;

                        case 2:
                            if(m_objAttrib.getDateFormat().toLowerCase().contains("yy") || m_objAttrib.getDateFormat().contains("년")){
                                strDate = MessageFormat.format("{0,number,0000}{1,number,00}", mYear, mMonth);
                            }
                            else {
                                strDate = MessageFormat.format("{0,number,00}{1,number,00}", mMonth, mDay);
                            }
                            break;

                        case 3:
                            strDate = MessageFormat.format("{0,number,0000}{1,number,00}{2,number,00}", mYear, mMonth, mDay);
                            break;
                        default:
                            strDate = MessageFormat.format("{0,number,0000}{1,number,00}{2,number,00}", mYear, mMonth, mDay);
                            break;
                    }
                    result = strDate;
                    // A null value is cleared when the display is empty or holds any non-digit,
                    // which includes the blanked label text the formatter builds in the null
                    // state.
                    if (m_bNullcheak == true && strDate.equals("00000000")) {
                        if (StringLib.isEmpty(m_strDisplay) || !m_strDisplay.matches("[0-9]+")) {
                            result = "";
                        }
                    }
                }
                else if(m_objAttrib.isDateAtom() == 1) {
                    m_objAttrib.getFormatIndex();
                    // Six digits from the fields. For example, 9:05:00 gives "090500".
                    strDate = MessageFormat.format("{0,number,00}{1,number,00}{2,number,00}", mHour, mMinute, mSecond);
                    result = strDate;
                    if (strDate.equals("000000")) {
                        if (StringLib.isEmpty(m_strDisplay) && m_bNullcheak) {
                            result = "";
                        }
                    }
                }
                else {
                    // Same parse-back as the popup path, but with this branch's own pattern table.
                    switch (m_objAttrib.getFormatIndex()) {
                        case 200:
                            strDateTimePattern = "yyyy년 MM월 dd일 HH:mm:ss";
                            break;
                        case 201:
                            strDateTimePattern = "yyyy'/'MM'/'dd HH:mm:ss";
                            break;
                        case 203:
                            strDateTimePattern = "MM'/'dd'/'yyyy HH:mm:ss";
                            break;
                        // Case 204 keeps the initial pattern, which is month-day-year with
                        // dashes. In this branch 205 is set explicitly to day/month/year.
                        case 204:
                            break;
                        case 205:
                            strDateTimePattern = "dd'/'MM'/'yyyy HH:mm:ss";
                            break;
                        case 206:
                            strDateTimePattern = "dd-MM-yyyy HH:mm:ss";
                            break;
                        default:
                            strDateTimePattern = "yyyy-MM-dd HH:mm:ss";
                            break;
                    }

                    SimpleDateFormat formatter = new SimpleDateFormat(strDateTimePattern, Locale.KOREA);
                    String strFieldDateTime = "";
                    try {
                        Date date;
                        if (m_strDisplay != null && !m_strDisplay.equals("")) {
                            date = formatter.parse(m_strDisplay);
                            strFieldDateTime = "";
                        }
                        else {
                            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                            strFieldDateTime = mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute + ":" + mSecond;
                            date = formatter2.parse(strFieldDateTime);
                            if ("0-0-0 0:0:0".equals(strFieldDateTime))
                                return "";
                        }

                        if (m_objAttrib.getFieldType() == 5) {
                            Calendar.getInstance().setTime(date);
                            strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(date);
                        }
                        else {
                            Calendar.getInstance().setTime(date);
                            strDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(date);
                        }

                    }
                    catch (Exception e) {
                        if ("0-0-0 0:0:0".equals(strFieldDateTime) || Objects.equals(m_strDisplay, "  년    월    일   :  :  ")
                                || strFieldDateTime.isEmpty()) { // Date컨트롤에 유저가 아무날짜도 선택하지 안았을때, defaultdata를 빈값으로 넣어주기위해
                            return "";
                        }
                        if (m_objAttrib.getFieldType() == 5) {
                            strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(Calendar.getInstance().getTime());
                        }
                        else {
                            strDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(Calendar.getInstance().getTime());
                        }

                    }

                    result = strDate;

                    if (result.equals("00000000000000")) {
                        if (StringLib.isEmpty(m_strDisplay) && m_bNullcheak) {
                            result = "";
                        }
                    }
                }
            }
        }

        // Short date fields shed the century. With field length 6 and a longer result, "20240305"
        // becomes "240305". Otherwise, a format with "yy" but no "yyyy" drops the first two
        // characters, so "2024" becomes "24".
        if (!result.isEmpty()) {
            if (m_objAttrib != null) {
                if (m_objAttrib.getFieldLength() <= 6 && m_objAttrib.isDateAtom() == 0) {
                    if (m_objAttrib.getFieldLength() == 6 && result.length() != 6) {
                        result = result.substring(2);
                    }
                    else {
                        String dateFormat = m_objAttrib.getDateFormat();
                        if (dateFormat.toLowerCase().contains("yy") && !dateFormat.toLowerCase().contains("yyyy")) {
                            result = result.substring(2);
                        }
                    }
                }

            }

        }

        // Attribute fetched lazily from the owner atom when setLandStyle never ran. In that case
        // the branches above were skipped and result is still "".
        if ( m_objAttrib == null)
            m_objAttrib = (DateAttrib) m_objAtom.getAttrib();

        // Any field type other than "datetime" is cut to the field length. For example, a length
        // of 8 turns "20240305140709" into "20240305".
        if ( !m_objAttrib.getFieldTypeString().equals("datetime") && m_objAttrib != null &&  m_objAttrib.getFieldLength() < result.length())
            result = result.substring(0,m_objAttrib.getFieldLength());

        return result;
    }

    /**
     * Turns a month number string, read with TypeX.toInt, into a three-letter English abbreviation
     * for the "Mon" token.
     */
    private CharSequence getMon(String Month_MM)
    {
        String month;
        switch (TypeX.toInt(Month_MM)) {
            case 1:
                month = "Jan";
                break;
            case 2:
                month = "Feb";
                break;

            case 3:
                month = "Mar";
                break;

            case 4:
                month = "Apr";
                break;

            case 5:
                month = "May";
                break;

            case 6:
                month = "Jun";
                break;

            case 7:
                month = "Jul";
                break;

            case 8:
                month = "Aug";
                break;

            case 9:
                month = "Sep";
                break;

            case 10:
                month = "Oct";
                break;

            case 11:
                month = "Nov";
                break;

            case 12:
                month = "Dec";
                break;

            default:
                month = "January";
                break;
        }
        return month;
    }

    /**
     * Turns a month number string into the full English month name for the "Month" token. Anything
     * outside 1 to 12 becomes "January".
     */
    private CharSequence getMonth(String month_MM)
    {
        String month;
        switch (TypeX.toInt(month_MM)) {
            case 1:
                month = "January";
                break;
            case 2:
                month = "February";
                break;

            case 3:
                month = "March";
                break;

            case 4:
                month = "April";
                break;

            case 5:
                month = "May";
                break;

            case 6:
                month = "June";
                break;

            case 7:
                month = "July";
                break;

            case 8:
                month = "August";
                break;

            case 9:
                month = "September";
                break;

            case 10:
                month = "October";
                break;

            case 11:
                month = "November";
                break;

            case 12:
                month = "December";
                break;

            default:
                month = "January";
                break;
        }
        return month;
    }

    /**
     * Fills the attribute's date template. Year, month and day labels first become value + label +
     * space, and then the YYYY, YY, MM, DD, Month and Mon tokens are replaced. YYYY goes before YY
     * and Month before Mon so that the shorter token never eats part of the longer one. For
     * example, "YYYY-MM-DD" with 2024, 3, 5 gives "2024-03-05", and "YY/MM" gives "24/03".
     */
    public String makeDateDisplayValue(DateAttrib attrib, int nYear, int nMonth, int nDay)
    {
        String dateFormat = attrib.getDateFormat();

        String strYear;
        String strMonth;
        String strDay;

        // Side effect: an all-zero date with UseDefaultDate on sets the shared null flag, which
        // later makes getDisplayValue return "".
        if (nYear == 0 && nMonth == 0 && nDay == 0) {
            if (attrib.getUseDefaultDate())
                m_bNullcheak = true;
        }
        strYear = TypeX.toString(nYear);
        strMonth = padDigit(nMonth);
        strDay = padDigit(nDay);
        String strDate = strYear + strMonth + strDay;
        // 음력 표시
        if (m_objAttrib.getYearKind() == 1) {
            strDate = convertSolarToLunar(strDate);
            strYear = strDate.substring(0, strYear.length());
            strMonth = strDate.substring(strYear.length(), strYear.length() + strMonth.length());
            strDay = strDate.substring(strYear.length() + strMonth.length(), strYear.length() + strMonth.length() + strDay.length());
        }
        // In the null state each part becomes one space, so the template's separators and labels
        // still show with blanks between them.
        if (m_bNullcheak) {
            strYear = " ";
            strMonth = " ";
            strDay = " ";
        }

        String strDisplay = dateFormat;
        String strYearLabel = MessageDialog.s_objModelContext.getText(R.string.msg_date_1).toString();    //년
        String strMonthLabel = MessageDialog.s_objModelContext.getText(R.string.msg_date_2).toString();    //월
        String strDayLabel = MessageDialog.s_objModelContext.getText(R.string.msg_date_3).toString();    //일

        String strYearPart = strYear + strYearLabel + " ";
        String strMonthPart = strMonth + strMonthLabel + " ";
        String strDayPart = strDay + strDayLabel;

        strDisplay = strDisplay.replace(strYearLabel, strYearPart);
        strDisplay = strDisplay.replace(strMonthLabel, strMonthPart);
        strDisplay = strDisplay.replace(strDayLabel, strDayPart);

        strDisplay = strDisplay.replace("YYYY", strYear);
        strDisplay = strDisplay.replace("YY", strYear.length()>2?strYear.substring(2):strYear);
        strDisplay = strDisplay.replace("MM", strMonth);
        strDisplay = strDisplay.replace("DD", strDay);

        strDisplay = strDisplay.replace("Month", getMonth(strMonth));
        strDisplay = strDisplay.replace("Mon", getMon(strMonth));

        return strDisplay;
    }

    /**
     * Fills the time template from m_objAttrib's time format, not from the attrib argument. The
     * tokens are single letters: H for the 24-hour value, h for the 12-hour value, AP for the
     * AM/PM word, m and s. For example, "H:m:s" with 9, 5, 0 gives "09:05:00".
     */
    public String makeTimeDisplayValue(DateAttrib attrib, int nHour, int nMinute, int nSecond)
    {

        String dateFormat = m_objAttrib.getTimeFormat();

        String strHour;
        String strMinute;
        String strSecond;
        String hh;
        String AP;

        strMinute = nMinute < 10 ? "0" + nMinute : TypeX.toString(nMinute);//23:5:0  => 23:05:00, 3:05:04

        strSecond = nSecond < 10 ? "0" + nSecond : TypeX.toString(nSecond);

        strHour = nHour < 10 ? "0" + nHour : TypeX.toString(nHour);
        // The 12-hour value is hour mod 12, so 13 gives "01" and 0 gives "00". Hour 12 is also 0
        // mod 12, and the check below turns it into "12" when AP matches that PM word.
        hh = nHour % 12 < 10 ? "0" + (nHour % 12) : TypeX.toString(nHour % 12);
        AP = 12 <= nHour ? getResources().getString(R.string.msg_dateofatom_6) : getResources().getString(R.string.msg_dateofatom_7);

        if ((nHour % 12) == 0 && AP.equals("오후")) {
            hh = "12";
        }

        // The null flag, set for example by the date formatter, blanks every time part, including
        // the AM/PM word.
        if (m_bNullcheak) {
            strHour = " ";
            AP = " ";
            strSecond = " ";
            strMinute = " ";
            hh = " ";
        }

        String strDisplay = dateFormat;

        strDisplay = strDisplay.replace("H", strHour);
        strDisplay = strDisplay.replace("h", hh);

        strDisplay = strDisplay.replace("AP", AP);
        strDisplay = strDisplay.replace("m", strMinute);
        strDisplay = strDisplay.replace("s", strSecond);

        return strDisplay;
    }

    /**
     * Fills the date-time template from getFormatedDateTime with yyyy, MM, dd, HH, hh, AP, mm and
     * ss tokens. Tokens are case-sensitive, so MM is the month and mm the minute. For example,
     * "yyyy-MM-dd HH:mm:ss" with 2024, 3, 5, 14, 7, 9 gives "2024-03-05 14:07:09". No lunar
     * conversion happens in this mode.
     */
    public String makeDateTimeDisplayValue(DateAttrib attrib, int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond)
    {
        String dateFormat = attrib.getFormatedDateTime();

        String strYear;
        String strMonth;
        String strDay;
        String strHour;
        String strMinute;
        String strSecond;
        String hh;
        String AP;

        if (nYear == 0 && nMonth == 0 && nDay == 0) {
            if (attrib.getUseDefaultDate())
                m_bNullcheak = true;
        }
        strYear = TypeX.toString(nYear);
        strMonth = padDigit(nMonth);
        strDay = padDigit(nDay);

        if (m_bNullcheak) {
            strYear = " ";
            strMonth = " ";
            strDay = " ";
        }

        String strDisplay = dateFormat;
        String strYearLabel = MessageDialog.s_objModelContext.getText(R.string.msg_date_1).toString();    //년
        String strMonthLabel = MessageDialog.s_objModelContext.getText(R.string.msg_date_2).toString();    //월
        String strDayLabel = MessageDialog.s_objModelContext.getText(R.string.msg_date_3).toString();    //일

        String strYearPart = strYear + strYearLabel + " ";
        String strMonthPart = strMonth + strMonthLabel + " ";
        String strDayPart = strDay + strDayLabel;

        //dateFormat 값이 년월일의 정보가있을때 clear
        if (strDisplay.contains(strYearLabel)) {
            if (strDisplay.contains(strMonthLabel)) {
                if (strDisplay.contains(strDayLabel)) {
                    strDisplay = strDisplay.replace("yyyy", "");
                    strDisplay = strDisplay.replace("MM", "");
                    strDisplay = strDisplay.replace("dd", "");
                }
            }
        }

        strDisplay = strDisplay.replace(strYearLabel, strYearPart);
        strDisplay = strDisplay.replace(strMonthLabel, strMonthPart);
        strDisplay = strDisplay.replace(strDayLabel, strDayPart);

        strDisplay = strDisplay.replace("yyyy", strYear);
        strDisplay = strDisplay.replace("MM", strMonth);
        strDisplay = strDisplay.replace("dd", strDay);
        strDisplay = strDisplay.replace("Month", getMonth(strMonth));
        strDisplay = strDisplay.replace("Mon", getMon(strMonth));

        //---------------------------------Time DisPlay----------------------------------------------
        strMinute = nMinute < 10 ? "0" + nMinute : TypeX.toString(nMinute);
        strSecond = nSecond < 10 ? "0" + nSecond : TypeX.toString(nSecond);
        strHour = nHour < 10 ? "0" + nHour : TypeX.toString(nHour);
        hh = nHour % 12 < 10 ? "0" + (nHour % 12) : TypeX.toString(nHour % 12);
        AP = 12 <= nHour ? getResources().getString(R.string.msg_dateofatom_6) : getResources().getString(R.string.msg_dateofatom_7);

        if ((nHour % 12) == 0 && AP.equals("오후")) {
            hh = "12";
        }

        // The null flag here comes from an all-zero date, so a date-time value with no date also
        // blanks its time.
        if (m_bNullcheak) {
            strHour = " ";
            AP = " ";
            strSecond = " ";
            strMinute = " ";
            hh = " ";
        }

        strDisplay = strDisplay.replace("HH", strHour);
        strDisplay = strDisplay.replace("hh", hh);
        strDisplay = strDisplay.replace("AP", AP);
        strDisplay = strDisplay.replace("mm", strMinute);
        strDisplay = strDisplay.replace("ss", strSecond);

        return strDisplay;
    }

    protected void showTimePickerDialog(Context context)
    {
        // This picker reports seconds as well, so all three time fields come from the user. There
        // is no range check in time mode.
        TimePickerEx.OnTimeChangedListener timeListener = new TimePickerEx.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePickerEx view, int nHour, int nMinute, int nSecond)
            {
                mHour = nHour;
                mMinute = nMinute;
                mSecond = nSecond;
                m_bNullcheak = false;
                m_strValue = String.format("%02d%02d%02d", mHour, mMinute, mSecond);

                if (m_objAttrib.getFieldLength() < m_strValue.length())
                    m_strValue = m_strValue.substring(0, m_objAttrib.getFieldLength());

                updateDisplay(true);
                nextFocusAtom();
            }
        };

        Context pFocusWindow = m_objActivity;
        if (m_objActivity == null) pFocusWindow = context;

        // The dialog opens on the current fields, which are 00:00:00 in the null state, and shows
        // the attribute's format index.
        DatePickerDialogEx pickerDialog = new DatePickerDialogEx(pFocusWindow, timeListener, mHour, mMinute, mSecond);
        pickerDialog.setTitle(m_objAttrib.getProperVar());
        pickerDialog.setFormatIndex(m_objAttrib.getFormatIndex());
        pickerDialog.showDialog(getContext(), pFocusWindow);

    }

    /**
     * Draws the current view text with the attribute font into a given rect on another canvas, for
     * example a report page. It calls the one-argument super.onDraw rather than the atom variant
     * used by onDraw.
     */
    @Override
    public void onDrawReport(Paint paint, Canvas pCanvas, Rect rect)
    {
        super.onDraw(pCanvas);

        int nFontKey = m_objAttrib.getFontKey();
        GraphicLib.setFontStyle(paint, m_objAttrib.getFont(nFontKey));

        String strText = getText().toString();
        GraphicLib.drawTextRect(paint, pCanvas, strText, rect, 1, 1);

        return;
    }

    /**
     * Dashes are removed, then the first four digits are read as the year, the next two as the
     * month and the rest as the day. From Android N on, the day is converted through ICU's
     * ChineseCalendar and the result is written back into a Gregorian Calendar for formatting. On
     * older versions the input date is only reformatted as yyyyMMdd.
     */
    private String convertSolarToLunar(String strDate)
    {
        strDate = strDate.replace("-", "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ChineseCalendar chineseCalendar =
                    new ChineseCalendar();
            Calendar objCal = Calendar.getInstance();
            objCal.set(Calendar.YEAR, Integer.parseInt(strDate.substring(0, 4)));
            objCal.set(Calendar.MONTH, Integer.parseInt(strDate.substring(4, 6)) - 1);
            objCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strDate.substring(6)));

            chineseCalendar.setTimeInMillis(objCal.getTimeInMillis());

            // The year is ChineseCalendar's EXTENDED_YEAR minus 2637, and the month is shifted to
            // 1-based before padding.
            int cy = chineseCalendar.get(ChineseCalendar.EXTENDED_YEAR) - 2637;
            int cm = chineseCalendar.get(Calendar.MONTH) + 1;
            int cd = chineseCalendar.get(Calendar.DAY_OF_MONTH);
            StringBuilder changeDate =
                    new StringBuilder();
            changeDate.append(String.format("%04d", cy));
            changeDate.append(String.format("%02d", cm));
            changeDate.append(String.format("%02d", cd));
            // The converted numbers are put into a normal Calendar only so that getDateByString
            // can print them as eight digits.
            objCal.set(Calendar.YEAR, Integer.parseInt(changeDate.toString().substring(0, 4)));
            objCal.set(Calendar.MONTH, Integer.parseInt(changeDate.toString().substring(4, 6)) - 1);
            objCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(changeDate.toString().substring(6)));

            return getDateByString(objCal.getTime());

        }
        else {

            Calendar objCal = Calendar.getInstance();
            objCal.set(Calendar.YEAR, Integer.parseInt(strDate.substring(0, 4)));
            objCal.set(Calendar.MONTH, Integer.parseInt(strDate.substring(4, 6)) - 1);
            objCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(strDate.substring(6)));
            return getDateByString(objCal.getTime());
        }
    }

    /**
     * Formats a Date as eight digits, yyyyMMdd, using the default locale.
     */
    public static String getDateByString(Date date)
    {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return dateformat.format(date);
    }

    /**
     * Turning the border on redraws at once, but onDraw first resets m_bIsBorder from the
     * attribute's border style in setTextStyle. Turning it off asks for no redraw.
     */
    public void setBorder(boolean bVisible)
    {
        m_bIsBorder = bVisible;
        if (m_bIsBorder == true)
            invalidate();
    }

    /**
     * Replaces the view background with a rectangle. Its fill is transparent when the back color's
     * alpha is 0 and the back color otherwise. Its stroke is one scaled pixel in the attribute's
     * border color, with rounded corners when a radius is set, or dark gray when there is no
     * border color.
     */
    private void drawBorder(Canvas pCanvas)
    {
        GradientDrawable drawable;
        drawable = new GradientDrawable();

        if (m_objAttrib.getBackColor().getAlpha() == 0) {
            drawable.setColor(0);
        }
        else {
            drawable.setColor(m_objAttrib.getBackColor().getRGB());
        }

        if (m_objAttrib.getColorBorder() != null) {
            drawable.setStroke((int) (1.0F * GraphicLib.s_fScale), m_objAttrib.getColorBorder().getRGB());

            if (m_objAttrib.getBorderRadius() > 0) {
                int nRadius = (int) m_objAttrib.getBorderRadius();
                drawable.setCornerRadii(new float[]{nRadius, nRadius, nRadius, nRadius, nRadius, nRadius, nRadius, nRadius});
            }
        }
        else {
            drawable.setStroke((int) (1.0F * GraphicLib.s_fScale), android.graphics.Color.DKGRAY);
        }

        setBackground(drawable);
    }

    public int getmYear()
    {
        return mYear;
    }

    public int getmMonth()
    {
        return mMonth;
    }

    public int getmDay()
    {
        return mDay;
    }

    public int getmHour()
    {
        return mHour;
    }

    public int getmMinute()
    {
        return mMinute;
    }

    public int getmSecond()
    {
        return mSecond;
    }

    public DateAtom getAtom()
    {
        return m_objAtom;
    }

    /**
     * Returns the m_bValueChange flag, which starts as false.
     */
    public boolean isValueChanged()
    {
        return m_bValueChange;
    }

    @Override
    public void hideSoftInputWindow()
    {

    }

    protected void setTouchControl()
    {

    }

    public void resetBackgroundResource()
    {

    }

    public boolean onTouchProc(MotionEvent ev)
    {
        return false;
    }

    /**
     * Stores the row and column used by doValueChange for scroll atoms other than
     * ExtensionScrollAtom, and by setFocusControl as the selected row.
     */
    @Override
    public void setScrollPosition(int nRow, int nCol)
    {
        m_nRowIndex = nRow;
        m_nColIndex = nCol;
    }

    @Override
    public int getScrollRowPos()
    {
        return m_nRowIndex;
    }

    @Override
    public int getScrollColPos()
    {
        return m_nColIndex;
    }
}
