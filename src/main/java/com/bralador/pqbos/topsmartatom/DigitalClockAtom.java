package com.bralador.pqbos.topsmartatom;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bralador.pqbos.topatom.Look;
import com.bralador.pqbos.topsmartatom.control.DigitalClockofAtom;
import com.bralador.pqcore.topapp.CVariantX;

/**
 * The digital clock atom (control DigitalClockofAtom): a clock, a stopwatch or a countdown timer,
 * which raises EVS_A_TIMER_END at zero.
 * <p>
 * Script: 203 the shown time (set: shows the text); actions 595 start, 596 stop (back to the
 * start), 597 pause.
 */
public class DigitalClockAtom extends Look {

	protected DigitalClockofAtom m_wndClock;

	@Override
	protected View createControl(Context context) {
		m_wndClock = new DigitalClockofAtom(context, this);
		return m_wndClock;
	}

	@Override
	public String getValue() {
		return m_wndClock != null ? ((TextView) m_wndClock.getChildAt(0)).getText().toString() : "";
	}

	@Override
	public void onDestroyProc() {
		if (m_wndClock != null)
			m_wndClock.pause();
		super.onDestroyProc();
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
		if (wNameID == 203 && m_wndClock != null) {
			m_wndClock.setTime(pValue.toStringX());
			return 0;
		}
		return set_GdiProperty(wNameID, pvaArgs, pValue);
	}

	@Override
	public int action(int wPropID, CVariantX[] pvaArgs, CVariantX pRetVal) {
		if (m_wndClock == null)
			return 7;
		switch (wPropID) {
			case 595:
				m_wndClock.start();
				return 0;
			case 596:
				m_wndClock.stop();
				return 0;
			case 597:
				m_wndClock.pause();
				return 0;
			default:
				return getProperty(wPropID, pvaArgs, pRetVal);
		}
	}
}
