package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.widget.CheckBox;

import com.bralador.pqbos.topatom.Atom;

/**
 * The control of a check atom; its value is "1" when checked, else "0".
 */
public class CheckofAtom extends CheckBox {

    private Atom m_objAtom;

    public CheckofAtom(Context context, Atom objAtom) {
        super(context);
        m_objAtom = objAtom;
    }

    public Atom getAtom() {
        return m_objAtom;
    }

    public String getVarName() {
        return m_objAtom.getVarName();
    }

    public String getValue() {
        return isChecked() ? "1" : "0";
    }
}
