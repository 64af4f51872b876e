package com.bralador.pqbos.topsmartatom;

import com.bralador.pqbos.topatom.LandAttrib;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

import java.util.Calendar;

/**
 * Settings of the analog clock.
 * <p>
 * Archive (load only), after LandAttrib's values: int face image key (-1 the drawn face), boolean
 * auto play (shows the current time), String time "HHmmss" (shown without auto play).
 */
public class AnalogClockAttrib extends LandAttrib {

	protected int m_nClockImageKey = -1;
	protected boolean m_bAutoPlay = false;
	protected String m_strTime = "";

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		super.serialize(ar);
		if (!ar.isStored()) {
			m_nClockImageKey = ar.toInt();
			m_bAutoPlay = ar.toBoolean();
			m_strTime = ar.toStringX();
		}
	}

	public int getClockImageKey() {
		return m_nClockImageKey;
	}

	public boolean isAutoPlay() {
		return m_bAutoPlay;
	}

	public String getTime() {
		return m_strTime;
	}

	public void setTime(String strTime) {
		m_strTime = strTime;
	}

	/**
	 * Today at the set time; the current time when none (or no "HHmmss") is set.
	 */
	public Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		if (m_strTime.matches("[0-9]{6}")) {
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m_strTime.substring(0, 2)));
			calendar.set(Calendar.MINUTE, Integer.parseInt(m_strTime.substring(2, 4)));
			calendar.set(Calendar.SECOND, Integer.parseInt(m_strTime.substring(4)));
		}
		return calendar;
	}
}
