package com.bralador.pqbos.topatom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.control.CalendarofAtom;
import com.bralador.pqcore.topapp.gdi.ObjectFont;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The day cells of the calendar's grid: whole weeks from the one the shown month starts in to the
 * one it ends in. Each cell is a RelativeLayout whose first child is the day number; days of the
 * other months are grey, and a day with a mode flag takes the flag's colour.
 */
public class CalendarAdapter extends BaseAdapter {

	/** The date of each cell, "yyyy-MM-dd". */
	public static List<String> dayString = new ArrayList<String>();

	private Context m_context;
	/** The calendar's month, the same instance that it moves. */
	private GregorianCalendar m_month;
	private GridView m_gridView;
	private CalendarAttrib m_objAttr;
	private CalendarofAtom m_wndCalendar;
	private String m_strSelectedDate = "";

	public CalendarAdapter(Context context, GregorianCalendar month, GridView gridView, CalendarAttrib objAttr, CalendarofAtom wndCalendar) {
		m_context = context;
		m_month = month;
		m_gridView = gridView;
		m_objAttr = objAttr;
		m_wndCalendar = wndCalendar;
		refreshDays();
	}

	/**
	 * Fills dayString for the month: Sunday (or Monday with weekday order 1) first.
	 */
	public void refreshDays() {
		dayString.clear();
		Calendar day = (Calendar) m_month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		int nFirstDay = m_objAttr.getDisplayDayWeekType() == 1 ? Calendar.MONDAY : Calendar.SUNDAY;
		int nLead = (day.get(Calendar.DAY_OF_WEEK) - nFirstDay + 7) % 7;
		int nCells = (nLead + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
		day.add(Calendar.DATE, -nLead);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
		for (int i = 0; i < nCells; i++) {
			dayString.add(format.format(day.getTime()));
			day.add(Calendar.DATE, 1);
		}
	}

	/**
	 * The tapped cell: it keeps its highlight when the grid rebuilds its cells.
	 */
	public void setSelected(View view) {
		int nPosition = m_gridView.getPositionForView(view);
		if (nPosition != AdapterView.INVALID_POSITION && nPosition < dayString.size())
			m_strSelectedDate = dayString.get(nPosition);
	}

	@Override
	public int getCount() {
		return dayString.size();
	}

	@Override
	public Object getItem(int position) {
		return dayString.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout cell;
		TextView dayView;
		if (convertView instanceof RelativeLayout) {
			cell = (RelativeLayout) convertView;
			dayView = (TextView) cell.getChildAt(0);
		} else {
			cell = new RelativeLayout(m_context);
			dayView = new TextView(m_context);
			cell.addView(dayView);
		}
		// the rows share the grid's height
		int nRows = Math.max(1, dayString.size() / 7);
		int nHeight = parent.getHeight() > 0 ? (parent.getHeight() - parent.getPaddingBottom()) / nRows : (int) (60 * GraphicLib.s_fScale);
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nHeight));

		String strDate = dayString.get(position);
		dayView.setText(String.valueOf(Integer.parseInt(strDate.substring(8))));
		ObjectFont objFont = m_objAttr.getFont(m_objAttr.getDayGridFontKey());
		if (objFont != null)
			GraphicLib.setSMFontStyle(dayView, objFont.getFont());
		int nPad = (int) (3 * GraphicLib.s_fScale);
		dayView.setPadding(nPad, nPad, nPad, 0);
		// the day number spans the cell: the bars take their column width from it
		dayView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dayView.setGravity(m_objAttr.getDayGridContentAlign() == 16 ? Gravity.START
				: m_objAttr.getDayGridContentAlign() == 64 ? Gravity.END : Gravity.CENTER_HORIZONTAL);

		Calendar day = (Calendar) m_month.clone();
		day.set(Integer.parseInt(strDate.substring(0, 4)), Integer.parseInt(strDate.substring(5, 7)) - 1, Integer.parseInt(strDate.substring(8)));
		if (day.get(Calendar.MONTH) != m_month.get(Calendar.MONTH))
			dayView.setTextColor(Color.LTGRAY);
		else if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			dayView.setTextColor(Color.RED);
		else if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			dayView.setTextColor(Color.BLUE);
		else
			dayView.setTextColor(objFont != null ? objFont.getColor().getARGB() : Color.BLACK);

		ArrayList<Integer> alFlag = m_wndCalendar.getRunModeFlagMap().get(strDate);
		if (strDate.equals(m_strSelectedDate))
			cell.setBackgroundColor(m_objAttr.isBrushFill() ? Color.LTGRAY : Color.argb(125, 204, 204, 204));
		else if (alFlag != null && alFlag.size() > 1)
			cell.setBackgroundColor(alFlag.get(1));
		else
			cell.setBackgroundColor(m_objAttr.isBrushFill() ? Color.WHITE : Color.TRANSPARENT);
		return cell;
	}
}
