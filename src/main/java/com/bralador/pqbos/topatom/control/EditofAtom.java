package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqbos.topatom.Input;
import com.bralador.pqbos.topatom.InputAttrib;
import com.bralador.pqcore.library.ByteLengthFilter;
import com.bralador.pqcore.library.StringLib;

import java.util.Arrays;
import java.util.Date;

/**
 * The edit field of an Input. It keeps the value apart from what it shows: a numeric field with
 * "insert comma" shows "1,234" for the value "1234", a date-format default ("YYYY-MM-DD") shows
 * today's date. It notes whether the user changed the text, draws its border (red while a required
 * or validation check failed) and moves to the next atom when auto tab is on and the field is full.
 */
public class EditofAtom extends EditText implements TouchControl {

    private static final String[] DATE_FORMATS = {"YYMMDD", "YY-MM-DD", "YY/MM/DD", "YY.MM.DD", "YYYYMMDD",
            "YYYY-MM-DD", "YYYY/MM/DD", "YYYY.MM.DD"};

    private Input m_objAtom;
    private InputAttrib m_objAttrib;
    private int m_nRowIndex = -1;
    private int m_nColIndex = -1;
    private String m_strHelp = "";
    private boolean m_bValueChange = false;
    private boolean m_bSetting = false;
    private boolean m_bDBInput = true;
    private boolean m_bActivatingLeavingfocus = false;
    private boolean m_bSureInputActivated = false;
    private boolean m_bClearButton = false;
    private boolean m_bReqSelAll = false;
    private int m_nBackColor = 0xFFFFFFFF;

    public EditofAtom(Context context, Input objAtom) {
        super(context);
        m_objAtom = objAtom;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (m_bSetting)
                    return;
                m_bValueChange = true;
                showClearButton();
                // Auto tab: a full field hands the input on to the next atom.
                if (m_objAttrib != null && m_objAttrib.isAutoTab() && 0 < m_objAttrib.getFieldLength()
                        && m_objAttrib.getFieldLength() <= s.length())
                    m_objAtom.editorNextAction();
            }
        });
    }

    public void setOwnerAtom(Input objAtom) {
        m_objAtom = objAtom;
    }

    public Atom getobjAtom() {
        return m_objAtom;
    }

    /**
     * Font, colours, border, alignment, line mode, keyboard, length and place holder of the attribute.
     */
    public void setLandStyle(Attrib objAttrib) {
        m_objAttrib = (InputAttrib) objAttrib;
        GraphicLib.setFontStyle(this, m_objAttrib.getFont(m_objAttrib.getFontKey()));
        m_nBackColor = m_objAttrib.getBackColor().getARGB();
        setPadding((int) (4 * GraphicLib.s_fScale), 0, (int) (4 * GraphicLib.s_fScale), 0);
        setAlign(m_objAttrib.getHorzAlign());
        setMultiline();
        if (m_objAttrib.getIsInputNum() || m_objAtom.isNumericType())
            setInputmode(1);
        if (0 < m_objAttrib.getFieldLength())
            setFilters(new InputFilter[]{new ByteLengthFilter(getMaXLengsh(), "KSC5601")});
        if (m_objAttrib.getIsPlaceHolder())
            setHint(m_objAttrib.getHelp());
        drawBorder(false);
    }

    /**
     * @param bHighlight true draws the focus colour whatever the state
     */
    public void drawBorder(boolean bHighlight) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(m_nBackColor);
        if (m_objAttrib != null && 0 < m_objAttrib.getBorderRadius())
            drawable.setCornerRadius(m_objAttrib.getBorderRadius() * GraphicLib.s_fScale);
        int nStroke = (int) Math.max(1, GraphicLib.s_fScale);
        if (m_bSureInputActivated)
            drawable.setStroke(nStroke * 2, 0xFFFF0000);
        else if (bHighlight || (hasFocus() && m_objAttrib != null && m_objAttrib.isFocusBorder()))
            drawable.setStroke(nStroke * 2, 0xFF3F7FBF);
        else if (m_objAttrib != null && m_objAttrib.getBorderStyle() == 1)
            drawable.setStroke(nStroke, m_objAttrib.getColorBorder() != null ? m_objAttrib.getColorBorder().getARGB() : 0xFF404040);
        setBackground(drawable);
    }

    public void setBackColor(int nColor) {
        m_nBackColor = nColor;
        drawBorder(false);
    }

    /** @param nAlign 0 left, 1 right, 2 centre */
    public void setAlign(int nAlign) {
        GraphicLib.setTextAlign(this, nAlign);
    }

    public void setMultiline() {
        if (m_objAttrib.getIsMultiline()) {
            setSingleLine(false);
            setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            setSingleLine(true);
        }
    }

    /**
     * @param nMode 0 text, 1 number, 2 alphabet and digits, 3 capitals, 4 small letters, 5 phone
     *              number, 6 e-mail address
     */
    public void setInputmode(int nMode) {
        int nType;
        switch (nMode) {
            case 1:
                nType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
                break;
            case 2:
                nType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case 3:
                nType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            case 5:
                nType = InputType.TYPE_CLASS_PHONE;
                break;
            case 6:
                nType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            default:
                nType = InputType.TYPE_CLASS_TEXT;
                break;
        }
        if (m_objAttrib != null && m_objAttrib.getIsMultiline() && (nType & InputType.TYPE_CLASS_TEXT) != 0)
            nType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        setInputType(nType);
    }

    /**
     * The value without the shown commas (and without the mask's literal characters when the mask
     * is not saved).
     */
    public String getValue() {
        String strValue = getText().toString();
        if (m_objAttrib == null)
            return strValue;
        if (m_objAttrib.getIsInsertComma())
            strValue = strValue.replace(",", "");
        if (unFormatcheck() && !m_objAttrib.getIsMaskSave())
            strValue = strValue.replaceAll("[-()/.:]", "");
        return strValue;
    }

    /**
     * Shows the value: a date format as today's date, a number with commas when the attribute
     * inserts them. Does not count as a change by the user.
     */
    public void setValue(String strValue) {
        if (strValue == null)
            strValue = "";
        if (dateFormatcheck(strValue))
            strValue = DateFormat.format(strValue.replace("Y", "y").replace("D", "d"), new Date()).toString();
        else if (m_objAttrib != null && m_objAttrib.getIsInsertComma() && isNumberFormat(strValue.replace(",", "")))
            strValue = StringLib.insertComma(strValue.replace(",", ""));
        m_bSetting = true;
        setText(strValue);
        m_bSetting = false;
    }

    public String getAlterValue() {
        return getText().toString();
    }

    /** Most characters the field takes: the field length, or no limit for 0. */
    public int getMaXLengsh() {
        int nLength = m_objAttrib != null ? m_objAttrib.getFieldLength() : 0;
        return 0 < nLength ? nLength : Integer.MAX_VALUE;
    }

    /** True when the default value is an input mask ("###-####"), not a value. */
    public boolean unFormatcheck() {
        String strMask = m_objAttrib != null ? m_objAttrib.getDefaultValue() : "";
        return 1 < strMask.length() && strMask.matches("[#A?\\-()/.:]+");
    }

    /** True for the date formats a default value may name ("YYYY-MM-DD" ...). */
    public boolean dateFormatcheck(String strValue) {
        return Arrays.asList(DATE_FORMATS).contains(strValue);
    }

    public boolean isNumberFormat(String strValue) {
        return strValue.matches("-?[0-9]+(\\.[0-9]*)?");
    }

    public void setValueChange(boolean bChange) {
        m_bValueChange = bChange;
    }

    public boolean isValueChanged() {
        return m_bValueChange;
    }

    /** True while a value is put in by the program (DB, default); script 98 is not raised then. */
    public boolean isDBInput() {
        return m_bDBInput;
    }

    public void setIsDBInput(boolean bDBInput) {
        m_bDBInput = bDBInput;
    }

    public String getOfAtomHelp() {
        return m_strHelp;
    }

    public void setOfAtomHelp(String strHelp) {
        m_strHelp = strHelp;
        if (m_objAttrib != null && m_objAttrib.getIsPlaceHolder())
            setHint(strHelp);
    }

    /** An end icon that empties the field, shown while it has the focus and text. */
    public void setClearButtonWhenFocused(boolean bShow) {
        m_bClearButton = bShow;
        showClearButton();
    }

    private void showClearButton() {
        Drawable icon = null;
        if (m_bClearButton && isEnabled() && getKeyListener() != null && 0 < length())
            icon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        if (icon != null)
            icon.setBounds(0, 0, getLineHeight(), getLineHeight());
        setCompoundDrawables(null, null, icon, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable icon = getCompoundDrawables()[2];
        if (icon != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - icon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setActivatingLeavingfocus(boolean bActivating) {
        m_bActivatingLeavingfocus = bActivating;
    }

    public boolean isActivatingLeavingfocus() {
        return m_bActivatingLeavingfocus;
    }

    /** True marks a failed required or validation check: the border turns red. */
    public void setSureInputActivated(boolean bActivated) {
        m_bSureInputActivated = bActivated;
        drawBorder(false);
    }

    public void setDisableFocusable() {
        setFocusableInTouchMode(false);
    }

    public void setEnableFocusable() {
        setFocusableInTouchMode(true);
    }

    public void requsetSelectAll(boolean bSelect) {
        m_bReqSelAll = bSelect;
    }

    public boolean isReqSelAll() {
        return m_bReqSelAll;
    }

    /** Hidden by the attribute: the field stays out of the row. */
    public void setGoneByproperty(boolean bGone) {
        setVisibility(bGone ? GONE : VISIBLE);
    }

    /**
     * Grows the field to the height of its text lines (never below the atom's height).
     *
     * @return the new height in pixels, or -1 before the field is laid out
     */
    public int autoResize(int nRow) {
        if (getLayout() == null || getLayoutParams() == null)
            return -1;
        int nMin = GraphicLib.getScaleRect(m_objAtom.getOriginRect()).height();
        int nHeight = Math.max(nMin, getLayout().getHeight() + getCompoundPaddingTop() + getCompoundPaddingBottom());
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = nHeight;
        setLayoutParams(params);
        return nHeight;
    }

    /** Widens the field to its text (never below the atom's width). */
    public int autoResizeHorizontal(int nRow) {
        if (getLayoutParams() == null)
            return -1;
        int nMin = GraphicLib.getScaleRect(m_objAtom.getOriginRect()).width();
        int nWidth = Math.max(nMin, (int) getPaint().measureText(getText().toString())
                + getCompoundPaddingLeft() + getCompoundPaddingRight());
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = nWidth;
        setLayoutParams(params);
        return nWidth;
    }

    public void onDestroyProc() {
        setOnFocusChangeListener(null);
        setOnClickListener(null);
        setOnLongClickListener(null);
        setOnEditorActionListener(null);
    }

    @Override
    public void hideSoftInputWindow() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void onDrawReport(Paint paint, Canvas canvas, Rect rect) {
        GraphicLib.setFontStyle(paint, m_objAttrib.getFont(m_objAttrib.getFontKey()));
        GraphicLib.drawTextRect(paint, canvas, getText().toString(), rect, 0x10, 1);
    }

    @Override
    public void setScrollPosition(int nRow, int nCol) {
        m_nRowIndex = nRow;
        m_nColIndex = nCol;
    }

    @Override
    public int getScrollRowPos() {
        return m_nRowIndex;
    }

    @Override
    public int getScrollColPos() {
        return m_nColIndex;
    }
}
