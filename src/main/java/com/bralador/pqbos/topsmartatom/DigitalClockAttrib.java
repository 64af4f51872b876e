package com.bralador.pqbos.topsmartatom;

import com.bralador.pqbos.topatom.LandAttrib;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Settings of the digital clock.
 * <p>
 * Archive (load only), after LandAttrib's values: int kind (0 clock, 1 stopwatch, 2 countdown
 * timer), boolean auto play (runs from the start), double timer seconds (the countdown's start),
 * double stopwatch seconds (where the stopwatch stops).
 */
public class DigitalClockAttrib extends LandAttrib {

	protected int m_nFunctionKind = 0;
	protected boolean m_bAutoPlay = false;
	protected double m_dTimerSeconds = 0;
	protected double m_dStopWatchSeconds = 0;

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		super.serialize(ar);
		if (!ar.isStored()) {
			m_nFunctionKind = ar.toInt();
			m_bAutoPlay = ar.toBoolean();
			m_dTimerSeconds = ar.toDouble();
			m_dStopWatchSeconds = ar.toDouble();
		}
	}

	public int getFunctionKind() {
		return m_nFunctionKind;
	}

	public boolean isAutoPlay() {
		return m_bAutoPlay;
	}

	public double getTimerSeconds() {
		return m_dTimerSeconds;
	}

	public double getStopWatchSeconds() {
		return m_dStopWatchSeconds;
	}
}
