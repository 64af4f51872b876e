package com.bralador.pqbos.topatom;

import android.content.Context;
import android.view.View;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.pqbos.topatom.control.CalendarofAtom;
import com.bralador.pqbos.topatom.extra.CalendarScheduleData;
import com.bralador.pqbos.toplight.ActionManager;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.TypeX;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The month calendar atom (control CalendarofAtom). A tapped day raises script 53 with
 * {"1", yyyyMMdd}, a tapped schedule EVS_A_SCHEDULE_CLICK.
 * <p>
 * Script: 203 the selected day "yyyyMMdd" (set: shows that day's month); action 306 with 1154
 * previous, 1155 next month; action 590 adds or changes a schedule (title, start, end, content,
 * back colour, text colour; dates "yyyyMMdd" or "yyyy-MM-dd"), 591 deletes one (title), 592 and 593
 * set its text and back colour (title, ARGB); action 594 saves the schedules added, changed and
 * deleted since the last save.
 * <p>
 * Archive (load only), after RectX's values: int SQL index (-1 none). The DB master's SQL managers of
 * that index hold the schedules: kind 4 selects those of a month ([MONTH_FIRST] and [MONTH_LAST]
 * take its first and last day "yyyy-MM-dd") as serial number, start, end, title, content, back
 * colour, text colour; kinds 1, 2 and 3 insert, update and delete one ([SEQ], [START_DATE],
 * [END_DATE], [TITLE], [CONTENT], [BACK_COLOR], [FORE_COLOR] take its values).
 */
public class CalendarAtom extends Land {

	protected CalendarofAtom m_wndCalendar;
	protected int m_nSQLIndex = -1;

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		super.serialize(ar);
		if (!ar.isStored())
			m_nSQLIndex = ar.toInt();
	}

	@Override
	protected View createControl(Context context) {
		m_wndCalendar = new CalendarofAtom(context, this);
		m_wndCalendar.initLayout();
		m_wndCalendar.setEventListener();
		m_wndCalendar.refreshCalendar();
		return m_wndCalendar;
	}

	/**
	 * The schedules of the shown month (month 1-based): the database's, then those the script added
	 * and that are not saved yet, which stay on the calendar when it turns to another month. So do
	 * unsaved changes: a stored schedule in the delete list is left out, one in the update list shows
	 * as changed (and that list then holds the shown one).
	 */
	public void loadSchedule(int nYear, int nMonth) {
		ArrayList<CalendarScheduleData> alInsert = new ArrayList<>(m_wndCalendar.getCalendarScheduleInsertList());
		m_wndCalendar.getCalendarScheduleInsertList().clear();
		HashMap<String, String> hmValue = new HashMap<>();
		hmValue.put("MONTH_FIRST", String.format(Locale.ROOT, "%04d-%02d-01", nYear, nMonth));
		hmValue.put("MONTH_LAST", String.format(Locale.ROOT, "%04d-%02d-%02d", nYear, nMonth,
				new GregorianCalendar(nYear, nMonth - 1, 1).getActualMaximum(GregorianCalendar.DAY_OF_MONTH)));
		ActionManager objActions = m_objDoc.getActionManager();
		String strSQL = m_nSQLIndex < 0 ? null : objActions.prepare(4, m_nSQLIndex, "", hmValue);
		JBinDataTable objTable = strSQL != null ? objActions.execute(strSQL, true) : null;
		ArrayList<CalendarScheduleData> alUpdate = m_wndCalendar.getCalendarScheduleUpDateList();
		for (int nRow = 0; objTable != null && nRow < objTable.rowCount; nRow++) {
			Object[] arRow = objTable.rowData[nRow];
			int nSerial = TypeX.toInt(TypeX.toString(arRow[0]));
			if (findSerial(m_wndCalendar.getCalendarScheduleDeleteList(), nSerial) != null)
				continue;
			CalendarScheduleData changed = findSerial(alUpdate, nSerial);
			if (changed == null)
				m_wndCalendar.addDBCalendarScheduleData(nSerial, TypeX.toString(arRow[1]), TypeX.toString(arRow[2]),
						TypeX.toString(arRow[3]), TypeX.toString(arRow[4]), TypeX.toInt(TypeX.toString(arRow[5])), TypeX.toInt(TypeX.toString(arRow[6])));
			else {
				m_wndCalendar.addDBCalendarScheduleData(nSerial, changed.getstrStartDate(), changed.getEndDate(), changed.getCalTitle(),
						changed.getCalContent(), changed.getCalBackground(), changed.getCalForeground());
				alUpdate.set(alUpdate.indexOf(changed), m_wndCalendar.getCalendarScheduleData(changed.getCalTitle()));
			}
		}
		for (CalendarScheduleData data : alInsert)
			m_wndCalendar.addCalendarScheduleData(data.getCalTitle(), data.getstrStartDate(), data.getEndDate(),
					data.getCalContent(), data.getCalBackground(), data.getCalForeground());
	}

	/** The schedule of the list with the serial number, or null. */
	private static CalendarScheduleData findSerial(ArrayList<CalendarScheduleData> alList, int nSerial) {
		for (CalendarScheduleData data : alList) {
			if (data.getSerialnum() == nSerial)
				return data;
		}
		return null;
	}

	/**
	 * Runs the insert, update and delete (kinds 1, 2, 3) of the SQL index for each schedule of the
	 * calendar's lists; each saved one leaves its list, and the month is loaded again. false at the
	 * first that fails (it and those after it stay for the next save).
	 */
	private boolean saveSchedule() {
		ActionManager objActions = m_objDoc.getActionManager();
		for (int nKind = 1; nKind <= 3; nKind++) {
			ArrayList<CalendarScheduleData> alList = nKind == 1 ? m_wndCalendar.getCalendarScheduleInsertList()
					: nKind == 2 ? m_wndCalendar.getCalendarScheduleUpDateList() : m_wndCalendar.getCalendarScheduleDeleteList();
			while (!alList.isEmpty()) {
				CalendarScheduleData data = alList.get(0);
				HashMap<String, String> hmValue = new HashMap<>();
				hmValue.put("SEQ", String.valueOf(data.getSerialnum()));
				hmValue.put("START_DATE", data.getstrStartDate());
				hmValue.put("END_DATE", data.getEndDate());
				hmValue.put("TITLE", data.getCalTitle());
				hmValue.put("CONTENT", data.getCalContent());
				hmValue.put("BACK_COLOR", String.valueOf(data.getCalBackground()));
				hmValue.put("FORE_COLOR", String.valueOf(data.getCalForeground()));
				String strSQL = m_nSQLIndex < 0 ? null : objActions.prepare(nKind, m_nSQLIndex, "", hmValue);
				if (strSQL == null || objActions.execute(strSQL, false) == null)
					return false;
				alList.remove(0);
			}
		}
		m_wndCalendar.refreshCalendar();
		return true;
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
			case 594:
				return saveSchedule() ? 0 : 9;
			default:
				return getProperty(wPropID, pvaArgs, pRetVal);
		}
	}
}
