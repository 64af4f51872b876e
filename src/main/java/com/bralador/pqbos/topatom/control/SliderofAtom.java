package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.widget.SeekBar;

import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqcore.library.TypeX;

/**
 * The control of a number slider: its value is the position, as text.
 */
public class SliderofAtom extends SeekBar {

    private Atom m_objAtom;

    public SliderofAtom(Context context, Atom objAtom, int nMax) {
        super(context);
        m_objAtom = objAtom;
        setMax(nMax);
    }

    public String getVarName() {
        return m_objAtom.getVarName();
    }

    public void setValue(String strValue) {
        setProgress(TypeX.toInt(strValue));
    }
}
