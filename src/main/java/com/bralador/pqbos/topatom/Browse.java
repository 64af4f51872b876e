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
 * the subtotal rows its attribute defines after each group.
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
     * Shows the rows (of an inquiry or a script) in the font colour on the back colour, and in green
     * each group's subtotal row after its last row, the total last.
     */
    public void setRowDatas(ArrayList<ArrayList<String>> alRows) {
        ObjectFont objFont = m_pAttrib.getFont(m_pAttrib.getFontKey());
        int nForeColor = objFont != null ? objFont.getColor().getARGB() : android.graphics.Color.BLACK;
        int nBackColor = ((BrowseAttrib) m_pAttrib).getBackColor().getRGB();
        int nSumColor = new Color(0, 180, 0).getRGB();
        int nClosed = 0;
        m_wndBrowse.clearListViewItem();
        if (m_objSumInfoManager != null)
            m_objSumInfoManager.clearSumInfo();
        for (ArrayList<String> alRow : alRows) {
            // a row that opens a group closes the one before it
            if (m_objSumInfoManager != null) {
                for (ArrayList<String> alSum : m_objSumInfoManager.getSumData(alRow)) {
                    m_wndBrowse.addListViewItem(alSum, nSumColor, nBackColor);
                    nClosed++;
                }
            }
            m_wndBrowse.addListViewItem(alRow, nForeColor, nBackColor);
        }
        if (m_objSumInfoManager == null)
            return;
        // the groups still open, after the closed ones that getLastSumData gives first
        ArrayList<ArrayList<String>> alSums = m_objSumInfoManager.getLastSumData();
        for (int i = nClosed; i < alSums.size(); i++)
            m_wndBrowse.addListViewItem(alSums.get(i), nSumColor, nBackColor);
    }
}
