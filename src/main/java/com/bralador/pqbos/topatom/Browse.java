package com.bralador.pqbos.topatom;

import android.content.Context;
import android.view.View;

import com.bralador.pqbos.topatom.control.BrowseofAtom;
import com.bralador.pqbos.topatom.extra.SumInfo;
import com.bralador.pqbos.topatom.extra.SumInfoManager;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.lightGdi.Color;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.gdi.ObjectFont;

import java.util.ArrayList;

/**
 * An atom that shows the rows of an SQL statement of the DB master in columns (BrowseofAtom), with
 * the subtotal rows its attribute defines after them.
 * <p>
 * Archive (load only), after RectX's values: int SQL index.
 */
public class Browse extends Look {

    protected int m_nSQLIndex = -1;
    protected SumInfoManager m_objSumInfoManager;
    protected BrowseofAtom m_wndBrowse;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_nSQLIndex = ar.toInt();
            if (m_pAttrib instanceof BrowseAttrib) {
                ArrayList<SumInfo> alSumInfo = ((BrowseAttrib) m_pAttrib).createSumInfos();
                m_objSumInfoManager = alSumInfo.isEmpty() ? null : new SumInfoManager(alSumInfo);
            }
        }
    }

    /** The index of its SQL statement in the DB master. */
    public int getSQLIndex() {
        return m_nSQLIndex;
    }

    /** The subtotals, or null when the browse has none. */
    public SumInfoManager getSumInfoManager() {
        return m_objSumInfoManager;
    }

    public BrowseofAtom getBrowseofAtom() {
        return m_wndBrowse;
    }

    @Override
    protected View createControl(Context context) {
        m_wndBrowse = new BrowseofAtom(context, this);
        return m_wndBrowse;
    }

    /**
     * Shows the rows (of an inquiry or a script) in the font colour on the back colour, then the
     * subtotal rows of all of them in green.
     */
    public void setRowDatas(ArrayList<ArrayList<String>> alRows) {
        ObjectFont objFont = m_pAttrib.getFont(m_pAttrib.getFontKey());
        int nForeColor = objFont != null ? objFont.getColor().getARGB() : android.graphics.Color.BLACK;
        int nBackColor = ((BrowseAttrib) m_pAttrib).getBackColor().getRGB();
        m_wndBrowse.clearListViewItem();
        for (ArrayList<String> alRow : alRows)
            m_wndBrowse.addListViewItem(alRow, nForeColor, nBackColor);
        if (m_objSumInfoManager == null)
            return;
        m_objSumInfoManager.clearSumInfo();
        for (ArrayList<String> alRow : alRows)
            m_objSumInfoManager.getSumData(alRow);
        for (ArrayList<String> alSum : m_objSumInfoManager.getLastSumData())
            m_wndBrowse.addListViewItem(alSum, new Color(0, 180, 0).getRGB(), nBackColor);
    }
}
