package com.bralador.pqbos.topatom.extra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The holidays fetched so far, by month (months 1-based). HolidayManager caches it as Gson JSON,
 * so the field names are the cache format.
 */
public class HolidayData {

	private ArrayList<HolidayData_Month> m_alMonth = new ArrayList<>();

	public boolean ContainsData(int nYear, int nMonth) {
		return GetData(nYear, nMonth) != null;
	}

	/**
	 * The month, or null when it was never fetched.
	 */
	public HolidayData_Month GetData(int nYear, int nMonth) {
		for (HolidayData_Month objMonth : m_alMonth) {
			if (objMonth.m_nYear == nYear && objMonth.m_nMonth == nMonth)
				return objMonth;
		}
		return null;
	}

	/**
	 * Adds a day the service gave (locdate "yyyyMMdd"); the days of one name make one range. An
	 * empty date only records the month as fetched.
	 */
	public void AddHolidayData(int nYear, int nMonth, String strName, String strLocDate) {
		HolidayData_Month objMonth = GetData(nYear, nMonth);
		if (objMonth == null) {
			objMonth = new HolidayData_Month(nYear, nMonth);
			m_alMonth.add(objMonth);
		}
		if (strLocDate == null || strLocDate.length() != 8)
			return;
		String strDate = strLocDate.substring(0, 4) + "-" + strLocDate.substring(4, 6) + "-" + strLocDate.substring(6);
		for (HashMap<String, HolidayData_Day> map : objMonth.HolidayListData_Day) {
			if (map.containsKey(strName)) {
				map.get(strName).addDate(strDate);
				return;
			}
		}
		HashMap<String, HolidayData_Day> map = new HashMap<>();
		map.put(strName, new HolidayData_Day(strName, strDate));
		objMonth.HolidayListData_Day.add(map);
	}

	/**
	 * Orders the months by year and month.
	 */
	public void SortData() {
		Collections.sort(m_alMonth, (o1, o2) -> (o1.m_nYear * 12 + o1.m_nMonth) - (o2.m_nYear * 12 + o2.m_nMonth));
	}
}
