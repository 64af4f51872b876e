package com.bralador.pqbos.topatom.control;

import android.content.Context;

import com.bralador.pqbos.topatom.Atom;

/**
 * A number slider that stands upright: the lowest value at the bottom.
 */
public class VerticalSliderofAtom extends SliderofAtom {

    public VerticalSliderofAtom(Context context, Atom objAtom, int nMax) {
        super(context, objAtom, nMax);
        setRotation(270);
    }
}
