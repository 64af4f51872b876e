package com.bralador.pqbos.topatom;

import android.content.Context;
import android.view.View;

import com.bralador.pqbos.topatom.control.CalendarofAtom;
import com.bralador.pqbos.topatom.extra.CalendarScheduleData;
import com.bralador.pqcore.topapp.CVariantX;

import java.util.ArrayList;

/**
 * The month calendar atom (control CalendarofAtom). A tapped day raises script 53 with
 * {"1", yyyyMMdd}, a tapped schedule EVS_A_SCHEDULE_CLICK.
 * <p>
 * Script: 203 the selected day "yyyyMMdd" (set: shows that day's month); action 306 with 1154
 * previous, 1155 next month; action 590 adds or changes a schedule (title, start, end, content,
 * back colour, text colour; dates "yyyyMMdd" or "yyyy-MM-dd"), 591 deletes one (title), 592 and 593
 * set its text and back colour (title, ARGB).
 */
public class CalendarAtom extends Land {

	protected CalendarofAtom m_wndCalendar;

	@Override
	protected View createControl(Context context) {
		m_wndCalendar = new CalendarofAtom(context, this);
		m_wndCalendar.initLayout();
		m_wndCalendar.setEventListener();
		m_wndCalendar.refreshCalendar();
		return m_wndCalendar;
	}

	/**
	 * The schedules of the shown month (month 1-based): those the script added and that are not
	 * saved yet stay on the calendar when it turns to another month.
	 */
	public void loadSchedule(int nYear, int nMonth) {
		ArrayList<CalendarScheduleData> alInsert = new ArrayList<>(m_wndCalendar.getCalendarScheduleInsertList());
		m_wndCalendar.getCalendarScheduleInsertList().clear();
		for (CalendarScheduleData data : alInsert)
			m_wndCalendar.addCalendarScheduleData(data.getCalTitle(), data.getstrStartDate(), data.getEndDate(),
					data.getCalContent(), data.getCalBackground(), data.getCalForeground());
	}

	/**
	 * Flags a day ("yyyy-MM-dd"): the grid paints its cell in the colour.
	 */
	public void AddFlagItem(int nMode, String strDate, int nColor) {
		ArrayList<Integer> alFlag = new ArrayList<>();
		alFlag.add(nMode);
		alFlag.add(nColor);
		m_wndCalendar.getRunModeFlagMap().put(strDate, alFlag);
	}

	@Override
	public String getValue() {
		return m_wndCalendar != null ? m_wndCalendar.getSelectedDate().replace("-", "") : "";
	}

	/** "yyyyMMdd" or "yyyy-MM-dd" as "yyyy-MM-dd". */
	private static String toDate(String strDate) {
		if (strDate.length() == 8)
			return strDate.substring(0, 4) + "-" + strDate.substring(4, 6) + "-" + strDate.substring(6);
		return strDate;
	}

	private void redrawSchedule() {
		m_wndCalendar.remove_ScheduleView();
		m_wndCalendar.DrawCalendarSchedule();
	}

	@Override
	public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
		if (wNameID == 203) {
			pRetVal.setValue(getValue());
			return 0;
		}
		return get_GdiProperty(wNameID, pvaArgs, pRetVal);
	}

	@Override
	public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
		if (wNameID == 203) {
			m_wndCalendar.move_Month(toDate(pValue.toStringX()));
			return 0;
		}
		return set_GdiProperty(wNameID, pvaArgs, pValue);
	}

	@Override
	public int action(int wPropID, CVariantX[] pvaArgs, CVariantX pRetVal) {
		if (m_wndCalendar == null)
			return 7;
		switch (wPropID) {
			case 306:
				if (pvaArgs == null || pvaArgs.length < 2)
					return 9;
				if (pvaArgs[1].toInt() == 1154)
					m_wndCalendar.setPreviousMonth();
				else if (pvaArgs[1].toInt() == 1155)
					m_wndCalendar.setNextMonth();
				else
					return 9;
				m_wndCalendar.refreshCalendar();
				return 0;
			case 590:
				if (pvaArgs == null || pvaArgs.length < 7)
					return 9;
				m_wndCalendar.addCalendarScheduleData(pvaArgs[1].toStringX(), toDate(pvaArgs[2].toStringX()), toDate(pvaArgs[3].toStringX()),
						pvaArgs[4].toStringX(), pvaArgs[5].toInt(), pvaArgs[6].toInt());
				redrawSchedule();
				return 0;
			case 591: {
				if (pvaArgs == null || pvaArgs.length < 2)
					return 9;
				CalendarScheduleData data = m_wndCalendar.getCalendarScheduleData(pvaArgs[1].toStringX());
				if (data == null)
					return 9;
				// a schedule that was never saved is no longer to be inserted
				m_wndCalendar.getCalendarScheduleInsertList().remove(data);
				m_wndCalendar.deleteCalendarScheduleData(data.getCalTitle());
				redrawSchedule();
				return 0;
			}
			case 592:
			case 593:
				if (pvaArgs == null || pvaArgs.length < 3 || m_wndCalendar.getCalendarScheduleData(pvaArgs[1].toStringX()) == null)
					return 9;
				if (wPropID == 592)
					m_wndCalendar.setCalendarScheduleData_Foreground(pvaArgs[1].toStringX(), pvaArgs[2].toInt());
				else
					m_wndCalendar.setCalendarScheduleData_Background(pvaArgs[1].toStringX(), pvaArgs[2].toInt());
				return 0;
			default:
				return getProperty(wPropID, pvaArgs, pRetVal);
		}
	}
}
