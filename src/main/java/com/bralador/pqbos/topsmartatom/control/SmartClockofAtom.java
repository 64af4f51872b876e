package com.bralador.pqbos.topsmartatom.control;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The frame of a clock atom's control: the clock face is laid in it, centred by the subclass.
 */
public class SmartClockofAtom extends LinearLayout {

	public SmartClockofAtom(Context context) {
		super(context);
	}
}
