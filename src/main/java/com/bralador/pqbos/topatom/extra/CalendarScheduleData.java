/*
 * Holds the data as plain fields: each getter and setter reads or writes its field as-is, with no
 * checks or conversions.
 */
package com.bralador.pqbos.topatom.extra;

/**
 * One schedule of the calendar: its title (the key), dates ("yyyy-MM-dd"), content, bar colours
 * (ARGB), DB serial number, and whether it was loaded from the DB or is a holiday.
 */
public class CalendarScheduleData {

	/**
	 * Stays 0 until setSerialnum is called.
	 */
	private int m_nSerialnum = 0;
	/**
	 * Dates are kept as given; in the yyyy-MM-dd form, plain string comparison orders them by
	 * date.
	 */
	private String m_strStartDate = "";
	private String m_strEndDate = "";
	private String m_strCalTitle = "";
	private String m_strCalContent = "";
	/**
	 * Both colours start at 0, which as ARGB is fully transparent black.
	 */
	private int m_nCalBackground = 0;
	private int m_nCalForeground = 0;
	/**
	 * Both flags start false, so a new entry counts as neither loaded from the DB nor a holiday
	 * until it is set.
	 */
	private boolean m_bDBLoad = false;
	private boolean m_bHoliday = false;

	public int getSerialnum() {
		return m_nSerialnum;
	}

	public void setSerialnum(int nSerialnum) {
		m_nSerialnum = nSerialnum;
	}

	/**
	 * Returns what setStartDate stored.
	 */
	public String getstrStartDate() {
		return m_strStartDate;
	}

	public void setStartDate(String strStartDate) {
		m_strStartDate = strStartDate;
	}

	public String getEndDate() {
		return m_strEndDate;
	}

	public void setEndDate(String strEndDate) {
		m_strEndDate = strEndDate;
	}

	public String getCalTitle() {
		return m_strCalTitle;
	}

	public void setCalTitle(String strTitle) {
		m_strCalTitle = strTitle;
	}

	public String getCalContent() {
		return m_strCalContent;
	}

	public void setCalContent(String strContent) {
		m_strCalContent = strContent;
	}

	public int getCalBackground() {
		return m_nCalBackground;
	}

	public void setCalBackground(int nColor) {
		m_nCalBackground = nColor;
	}

	public int getCalForeground() {
		return m_nCalForeground;
	}

	public void setCalForeground(int nColor) {
		m_nCalForeground = nColor;
	}

	/**
	 * Returns what setCalDBLoad stored.
	 */
	public boolean isM_DBLoad() {
		return m_bDBLoad;
	}

	public void setCalDBLoad(boolean bDBLoad) {
		m_bDBLoad = bDBLoad;
	}

	public boolean isHoliday() {
		return m_bHoliday;
	}

	public void setHoliday(boolean bHoliday) {
		m_bHoliday = bHoliday;
	}
}
