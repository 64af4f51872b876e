package com.bralador.pqbos.topsmartatom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.lib.VectorAnalogClock.VectorAnalogClock;
import com.bralador.pqbos.topatom.Look;
import com.bralador.pqbos.topsmartatom.control.SmartClockofAtom;
import com.bralador.pqcore.topapp.CVariantX;

/**
 * The analog clock atom: a VectorAnalogClock in a clock frame that lets the clock, which is drawn
 * at a base size and scaled down, draw past its own bounds.
 * <p>
 * Script: 203 the time "HHmmss" (set: the hands go to it), 287 the colour of the face and hands.
 */
public class AnalogClockAtom extends Look {

	protected VectorAnalogClock m_wndClock;

	@Override
	protected View createControl(Context context) {
		SmartClockofAtom frame = new SmartClockofAtom(context);
		frame.setClipChildren(false);
		frame.setGravity(Gravity.CENTER);
		m_wndClock = new VectorAnalogClock(context, m_objDoc, (AnalogClockAttrib) m_pAttrib);
		// at its base size, centred: the clock scales itself down to the atom's width
		frame.addView(m_wndClock, m_wndClock.getSizeInPixels(), m_wndClock.getSizeInPixels());
		return frame;
	}

	@Override
	public String getValue() {
		return ((AnalogClockAttrib) m_pAttrib).getTime();
	}

	@Override
	public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
		if (wNameID == 203) {
			pRetVal.setValue(getValue());
			return 0;
		}
		if (wNameID == 287 && m_wndClock != null) {
			pRetVal.setValue(m_wndClock.getColor());
			return 0;
		}
		return get_GdiProperty(wNameID, pvaArgs, pRetVal);
	}

	@Override
	public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
		if (m_wndClock == null)
			return set_GdiProperty(wNameID, pvaArgs, pValue);
		switch (wNameID) {
			case 203:
				((AnalogClockAttrib) m_pAttrib).setTime(pValue.toStringX());
				m_wndClock.setTime(pValue.toStringX());
				return 0;
			case 287:
				m_wndClock.setColor(pValue.toInt());
				return 0;
			default:
				return set_GdiProperty(wNameID, pvaArgs, pValue);
		}
	}
}
