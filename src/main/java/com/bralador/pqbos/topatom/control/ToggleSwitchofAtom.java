package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.widget.Switch;

import com.bralador.pqbos.topatom.Touch;

/**
 * The control of a toggle switch atom: its value is the on value when checked, else the off value.
 */
public class ToggleSwitchofAtom extends Switch {

    private Touch m_objAtom;
    private String m_strOnValue;
    private String m_strOffValue;

    public ToggleSwitchofAtom(Context context, Touch objAtom, String strOnValue, String strOffValue) {
        super(context);
        m_objAtom = objAtom;
        m_strOnValue = strOnValue;
        m_strOffValue = strOffValue;
    }

    public Touch getAtom() {
        return m_objAtom;
    }

    public String getVarName() {
        return m_objAtom.getVarName();
    }

    /**
     * @param bJump true to show the new state at once, without the thumb's animation (a bound row)
     */
    public void setChecked(boolean bChecked, boolean bJump) {
        setChecked(bChecked);
        if (bJump)
            jumpDrawablesToCurrentState();
    }

    public String getOnValue() {
        return m_strOnValue;
    }

    public String getOffValue() {
        return m_strOffValue;
    }

    public String getValue() {
        return isChecked() ? m_strOnValue : m_strOffValue;
    }
}
