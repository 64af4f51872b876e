package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

import java.util.GregorianCalendar;

/**
 * Settings of a DateAtom.
 * <p>
 * Archive (load only), after LandAttrib's values: int kind (0 date, 1 time, 2 date and time),
 * String date format (tokens YYYY, YY, MM, DD, Month, Mon), String time format (H, h, AP, m, s),
 * String date-time format (yyyy, MM, dd, HH, hh, AP, mm, ss), int format index (200..206),
 * int date repeat (1 year, 2 month, 3 day), int year kind (1 lunar), boolean use default date
 * (starts empty), boolean calendar popup, boolean validate the range, String minimum and
 * String maximum ("yyyyMMdd"), String header, String helper (the range message), boolean focus
 * visible.
 */
public class DateAttrib extends LandAttrib {

    protected int m_nDateKind = 0;
    protected String m_strDateFormat = "YYYY-MM-DD";
    protected String m_strTimeFormat = "H:m:s";
    protected String m_strDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    protected int m_nFormatIndex = 0;
    protected int m_nDateRepeat = 3;
    protected int m_nYearKind = 0;
    protected boolean m_bUseDefaultDate = false;
    protected boolean m_bCalendarPopup = false;
    protected boolean m_bDateValid = false;
    protected GregorianCalendar m_objMinDate = new GregorianCalendar(1900, 0, 1);
    protected GregorianCalendar m_objMaxDate = new GregorianCalendar(9999, 11, 31);
    protected String m_strHeader = "";
    protected String m_strHelper = "";
    protected boolean m_bFocusVisible = false;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_nDateKind = ar.toInt();
            m_strDateFormat = ar.toStringX();
            m_strTimeFormat = ar.toStringX();
            m_strDateTimeFormat = ar.toStringX();
            m_nFormatIndex = ar.toInt();
            m_nDateRepeat = ar.toInt();
            m_nYearKind = ar.toInt();
            m_bUseDefaultDate = ar.toBoolean();
            m_bCalendarPopup = ar.toBoolean();
            m_bDateValid = ar.toBoolean();
            m_objMinDate = toCalendar(ar.toStringX());
            m_objMaxDate = toCalendar(ar.toStringX());
            m_strHeader = ar.toStringX();
            m_strHelper = ar.toStringX();
            m_bFocusVisible = ar.toBoolean();
        }
    }

    /**
     * "yyyyMMdd" to a calendar with its 0-based month.
     */
    private static GregorianCalendar toCalendar(String strDate) {
        return new GregorianCalendar(Integer.parseInt(strDate.substring(0, 4)),
                Integer.parseInt(strDate.substring(4, 6)) - 1, Integer.parseInt(strDate.substring(6, 8)));
    }

    /**
     * @return 0 date, 1 time, 2 date and time
     */
    public int isDateAtom() {
        return m_nDateKind;
    }

    public boolean isDateTimeField() {
        return "datetime".equals(m_strFieldType);
    }

    public String getDateFormat() {
        return m_strDateFormat;
    }

    public void setDateFormat(String strFormat) {
        m_strDateFormat = strFormat;
    }

    public String getTimeFormat() {
        return m_strTimeFormat;
    }

    public String getFormatedDateTime() {
        return m_strDateTimeFormat;
    }

    public int getFormatIndex() {
        return m_nFormatIndex;
    }

    public int getDateRepeat() {
        return m_nDateRepeat;
    }

    public int getYearKind() {
        return m_nYearKind;
    }

    public boolean getUseDefaultDate() {
        return m_bUseDefaultDate;
    }

    public void setUseDefaultDate(boolean bUse) {
        m_bUseDefaultDate = bUse;
    }

    public boolean getIsCalendarPopup() {
        return m_bCalendarPopup;
    }

    public boolean getIsDateValid() {
        return m_bDateValid;
    }

    public void setDateValid(boolean bValid) {
        m_bDateValid = bValid;
    }

    public GregorianCalendar getMinDate() {
        return m_objMinDate;
    }

    public void setminDate(GregorianCalendar objDate) {
        m_objMinDate = objDate;
    }

    public GregorianCalendar getMaxDate() {
        return m_objMaxDate;
    }

    public void setmaxDate(GregorianCalendar objDate) {
        m_objMaxDate = objDate;
    }

    public String getHeader() {
        return m_strHeader;
    }

    public String getHelper() {
        return m_strHelper;
    }

    public boolean getIsFocusVisible() {
        return m_bFocusVisible;
    }
}
