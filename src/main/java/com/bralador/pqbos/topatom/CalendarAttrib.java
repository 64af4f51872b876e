package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Settings of the month calendar.
 * <p>
 * Archive (load only), after LandAttrib's values: int start type (0 this month, else the start
 * month), String start month "yyyyMM", boolean day borders, int day border colour (ARGB), int title
 * font key, int title align (16 after the previous button, 64 before the next, else centred), int
 * weekday font key, int weekday align (16 start, 64 end, else centre), int weekday order (1 Monday
 * first), int day font key, int day align (16 start, 64 end, else centre).
 */
public class CalendarAttrib extends LandAttrib {

	protected int m_nDisplayStartDateType = 0;
	protected String m_strStartDate = "";
	protected boolean m_bDisplayDayBorderThickness = false;
	protected int m_nDayBorderBrushColor = 0;
	protected int m_nDateTimeGridFontKey = -1;
	protected int m_nDateTimeGridContentAlign = 0;
	protected int m_nDayWeekGridFontKey = -1;
	protected int m_nDayWeekGridContentAlign = 0;
	protected int m_nDisplayDayWeekType = 0;
	protected int m_nDayGridFontKey = -1;
	protected int m_nDayGridContentAlign = 0;

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		super.serialize(ar);
		if (!ar.isStored()) {
			m_nDisplayStartDateType = ar.toInt();
			m_strStartDate = ar.toStringX();
			m_bDisplayDayBorderThickness = ar.toBoolean();
			m_nDayBorderBrushColor = ar.toInt();
			m_nDateTimeGridFontKey = ar.toInt();
			m_nDateTimeGridContentAlign = ar.toInt();
			m_nDayWeekGridFontKey = ar.toInt();
			m_nDayWeekGridContentAlign = ar.toInt();
			m_nDisplayDayWeekType = ar.toInt();
			m_nDayGridFontKey = ar.toInt();
			m_nDayGridContentAlign = ar.toInt();
		}
	}

	public int getnDisplayStartDateType() {
		return m_nDisplayStartDateType;
	}

	public String getstrStartDate() {
		return m_strStartDate;
	}

	public boolean isDisplayDayBorderThickness() {
		return m_bDisplayDayBorderThickness;
	}

	public int getDayBorderBrushColor() {
		return m_nDayBorderBrushColor;
	}

	public int getDateTimeGridFontKey() {
		return m_nDateTimeGridFontKey;
	}

	public int getDateTimeGridContentAlign() {
		return m_nDateTimeGridContentAlign;
	}

	public int getDayWeekGridFontKey() {
		return m_nDayWeekGridFontKey;
	}

	public int getDayWeekGridContentAlign() {
		return m_nDayWeekGridContentAlign;
	}

	public int getDisplayDayWeekType() {
		return m_nDisplayDayWeekType;
	}

	public int getDayGridFontKey() {
		return m_nDayGridFontKey;
	}

	public int getDayGridContentAlign() {
		return m_nDayGridContentAlign;
	}
}
