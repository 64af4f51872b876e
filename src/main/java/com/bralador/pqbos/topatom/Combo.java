package com.bralador.pqbos.topatom;

import android.content.Context;
import android.view.View;

import com.bralador.pqbos.topatom.control.ComboofAtom;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

import java.util.ArrayList;

/**
 * A choice from a list (ComboofAtom).
 * <p>
 * Archive (load only), after RectX's values: int count, then the items.
 */
public class Combo extends Touch {

    protected ArrayList<String> m_alItem = new ArrayList<String>();

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_alItem.clear();
            int nCount = ar.toInt();
            while (nCount-- > 0)
                m_alItem.add(ar.toStringX());
        }
    }

    public ArrayList<String> getItems() {
        return m_alItem;
    }

    /**
     * Readies the combo for the rows of a scroll: no row's choice counts as already reported.
     */
    public void initScrollAction() {
        m_strValue = "";
    }

    @Override
    protected View createControl(Context context) {
        return createControl(context, -1, -1);
    }

    @Override
    protected View createControl(Context context, int nRow, int nCol) {
        ComboofAtom wndCombo = new ComboofAtom(context, this);
        wndCombo.setScrollPosition(nRow, nCol);
        wndCombo.setItem();
        return wndCombo;
    }
}
