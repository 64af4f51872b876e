package com.bralador.pqbos.topatom.control;

import android.content.Context;

import com.bralador.pqbos.topatom.Atom;

/**
 * A range slider that stands upright: the minimum at the bottom.
 */
public class VerticalRangeSliderofAtom extends RangeSliderofAtom {

    public VerticalRangeSliderofAtom(Context context, Atom objAtom, float fMin, float fMax) {
        super(context, objAtom, fMin, fMax);
        setRotation(270);
    }
}
