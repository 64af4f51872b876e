package com.bralador.pqbos.topatom;

import android.content.Context;
import android.view.View;

import com.bralador.pqbos.topatom.control.RadioofAtom;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * One choice of a radio group: the radios of a group (by name) exclude each other.
 * <p>
 * Archive (load only), after RectX's values: String group name, String display (the choice's
 * text and value).
 */
public class Radio extends Touch {

    protected String m_strGroupName = "";
    protected String m_strDisplay = "";

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_strGroupName = ar.toStringX();
            m_strDisplay = ar.toStringX();
        }
    }

    public String getGroupName() {
        return m_strGroupName;
    }

    public String getDisplay() {
        return m_strDisplay;
    }

    @Override
    protected View createControl(Context context) {
        return createControl(context, -1, -1);
    }

    @Override
    protected View createControl(Context context, int nRow, int nCol) {
        RadioofAtom wndRadio = new RadioofAtom(context, this);
        wndRadio.setValue(m_strDisplay);
        return wndRadio;
    }

    /** Resets the radio's group: none of it is checked. */
    public void initCheck(RadioofAtom wndRadio) {
        if (wndRadio.getGroupList() == null) {
            wndRadio.setChecked(false);
            return;
        }
        for (RadioofAtom wndMember : wndRadio.getGroupList())
            wndMember.setChecked(false);
    }
}
