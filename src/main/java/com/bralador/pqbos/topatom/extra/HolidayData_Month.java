package com.bralador.pqbos.topatom.extra;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The holidays of one month, one map (name to days) per holiday. A month without holidays has an
 * empty list. Field names are the cache format.
 */
public class HolidayData_Month {

	public int m_nYear;
	public int m_nMonth;
	public ArrayList<HashMap<String, HolidayData_Day>> HolidayListData_Day = new ArrayList<>();

	public HolidayData_Month(int nYear, int nMonth) {
		m_nYear = nYear;
		m_nMonth = nMonth;
	}
}
