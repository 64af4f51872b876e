package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.widget.RadioButton;

import com.bralador.pqbos.topatom.Radio;

import java.util.ArrayList;

/**
 * The control of a radio: its text is its value. Checking it unchecks the other radios of its
 * group list (the radios of one row), which holds the group's value.
 */
public class RadioofAtom extends RadioButton {

    private Radio m_objAtom;
    private String m_strValue = "";
    private String m_strGroupName = "";
    private ArrayList<RadioofAtom> m_alGroupList;

    public RadioofAtom(Context context, Radio objAtom) {
        super(context);
        m_objAtom = objAtom;
        m_strGroupName = objAtom.getGroupName();
    }

    @Override
    public void setChecked(boolean bChecked) {
        super.setChecked(bChecked);
        if (bChecked && m_alGroupList != null) {
            for (RadioofAtom wndRadio : m_alGroupList) {
                if (wndRadio != this && m_strGroupName.equals(wndRadio.getStrGroupName()))
                    wndRadio.setChecked(false);
            }
        }
    }

    public Radio getRadioAtom() {
        return m_objAtom;
    }

    public String getStrGroupName() {
        return m_strGroupName;
    }

    public void setGroupName(String strGroupName) {
        m_strGroupName = strGroupName;
    }

    public ArrayList<RadioofAtom> getGroupList() {
        return m_alGroupList;
    }

    public void setGroupList(ArrayList<RadioofAtom> alGroupList) {
        m_alGroupList = alGroupList;
    }

    /** This radio's value (its text). */
    public String getStrValue() {
        return m_strValue;
    }

    public void setValue(String strValue) {
        m_strValue = strValue;
        setText(strValue);
    }

    /** The value of the group's checked radio, "" when none is checked. */
    public String getValue() {
        if (isChecked())
            return m_strValue;
        if (m_alGroupList != null) {
            for (RadioofAtom wndRadio : m_alGroupList) {
                if (wndRadio.isChecked() && m_strGroupName.equals(wndRadio.getStrGroupName()))
                    return wndRadio.getStrValue();
            }
        }
        return "";
    }
}
