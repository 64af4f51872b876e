package com.bralador.pqbos.topatom.extra;

/**
 * One holiday: its name and its days as a range ("yyyy-MM-dd"). Field names are the cache format.
 */
public class HolidayData_Day {

	private String m_strName = "";
	private String m_strStartDate = "";
	private String m_strEndDate = "";

	public HolidayData_Day(String strName, String strDate) {
		m_strName = strName;
		m_strStartDate = strDate;
		m_strEndDate = strDate;
	}

	/**
	 * The name without the "_i" that keeps substitute holidays apart.
	 */
	public String getStrName() {
		return m_strName.replaceFirst("_[0-9]+$", "");
	}

	public String getStartDate() {
		return m_strStartDate;
	}

	public String getEndDate() {
		return m_strEndDate;
	}

	/**
	 * Widens the range to take in the day.
	 */
	public void addDate(String strDate) {
		if (strDate.compareTo(m_strStartDate) < 0)
			m_strStartDate = strDate;
		if (strDate.compareTo(m_strEndDate) > 0)
			m_strEndDate = strDate;
	}
}
