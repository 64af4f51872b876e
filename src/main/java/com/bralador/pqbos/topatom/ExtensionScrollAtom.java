package com.bralador.pqbos.topatom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.control.ExtensionScrollofAtom;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.carrayx.CUIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The list scroll whose rows are recycled views (ExtensionScrollofAtom). Its rectangle is one row;
 * the atoms bound to it lie inside that rectangle and are repeated in every row, their own form
 * windows hidden. The rows' data is kept here, by row: the strings in the bound atoms' order, and
 * per variable the images, the radio choices, the check states and the range slider values.
 * Changed cells are flagged by row (addUpdateFlag); of these flags only the posted input row's are
 * read, by the input-row save (ActionManager.executeInputRowSaveAction). Edits of shown rows and
 * changed images are flagged, but nothing saves them.
 * <p>
 * Archive (load only), after RectX's values: int count, then the tab order of each bound atom.
 * The bound atoms come before the scroll in the model, so their windows exist when it binds them.
 * Script 53 (click) runs with {row, variable} when a row is tapped.
 */
public class ExtensionScrollAtom extends BindAtom implements Scrollable {

    protected CUIntArray m_oaOrder = new CUIntArray();
    protected ArrayList<Atom> m_alBindedAtoms = new ArrayList<Atom>();
    protected HashMap<String, Integer> m_hmQueryBindIndex = new HashMap<String, Integer>();
    protected ArrayList<ArrayList<String>> m_alStrDatas = new ArrayList<ArrayList<String>>();
    protected ArrayList<HashMap<String, byte[]>> m_alImageDatas = new ArrayList<HashMap<String, byte[]>>();
    protected ArrayList<HashMap<String, String>> m_alRadioDatas = new ArrayList<HashMap<String, String>>();
    protected ArrayList<HashMap<String, Boolean>> m_alCheckDatas = new ArrayList<HashMap<String, Boolean>>();
    protected ArrayList<HashMap<String, float[]>> m_alRangeSliderDatas = new ArrayList<HashMap<String, float[]>>();
    protected HashMap<String, View> m_hmChangedPropertyView = new HashMap<String, View>();
    /** Row -> (column -> value) of the changed cells. */
    protected TreeMap<Integer, HashMap<Integer, String>> m_hmUpdateFlag = new TreeMap<Integer, HashMap<Integer, String>>();
    protected ArrayList<Integer> m_alImgUpdateRow = new ArrayList<Integer>();
    /** The touched row as an adapter position (the input row, when there is one, is 0). */
    protected int m_nSelectedRow = -1;
    protected ExtensionScrollofAtom m_wndScroll;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_oaOrder.clear();
            int nCount = ar.toInt();
            while (nCount-- > 0)
                m_oaOrder.add(ar.toInt());
        }
    }

    /**
     * Binds the atoms by their tab order (their form windows are hidden), then makes the list.
     */
    @Override
    public void createWindowAtom(Context context, ViewGroup rootLayout) {
        m_alBindedAtoms.clear();
        m_polBindedatom.removeAll();
        for (int nOrder : m_oaOrder) {
            for (int i = 0; i < m_objDoc.getAtomList().size(); i++) {
                Atom objAtom = (Atom) m_objDoc.getAtomList().get(i);
                if (objAtom == this || objAtom.m_nOrder != nOrder)
                    continue;
                m_hmQueryBindIndex.put(objAtom.getVarName(), m_alBindedAtoms.size());
                m_alBindedAtoms.add(objAtom);
                m_polBindedatom.addTail(objAtom);
                objAtom.setScrollAtom(this);
                if (objAtom.getAtomView() != null)
                    objAtom.setVisibility(objAtom.getAtomView(), false);
                if (objAtom instanceof Land && ((Land) objAtom).getAlterView() != null)
                    objAtom.setVisibility(((Land) objAtom).getAlterView(), false);
                break;
            }
        }
        super.createWindowAtom(context, rootLayout);
        m_wndScroll.calculateModelView(m_wndScroll.get_RecyclerAdapter().getItemCount());
    }

    @Override
    protected View createControl(Context context) {
        m_wndScroll = new ExtensionScrollofAtom(context, this);
        return m_wndScroll;
    }

    @Override
    public ExtensionScrollofAtom getControl() {
        return m_wndScroll;
    }

    /** The bound atoms' variables and their columns in the string rows. */
    public HashMap<String, Integer> getQueryBindIndex() {
        return m_hmQueryBindIndex;
    }

    public ArrayList<ArrayList<String>> getStrDatas() {
        return m_alStrDatas;
    }

    public ArrayList<HashMap<String, byte[]>> getImageDatas() {
        return m_alImageDatas;
    }

    public ArrayList<HashMap<String, String>> getRadioDatas() {
        return m_alRadioDatas;
    }

    public ArrayList<HashMap<String, Boolean>> getCheckDatas() {
        return m_alCheckDatas;
    }

    public ArrayList<HashMap<String, float[]>> getRangeSliderDatas() {
        return m_alRangeSliderDatas;
    }

    /** The atoms repeated in each row. */
    public List<Atom> getBindedAtoms() {
        return m_alBindedAtoms;
    }

    /** Room kept free at the right of a row, in pixels. */
    public int getRightPadding() {
        return (int) (((ExtensionScrollAttrib) m_pAttrib).getRightPadding() * GraphicLib.s_fScale);
    }

    /** Whether rows hold images, radio groups, check boxes or range sliders. */
    public boolean isBindScan() {
        return !m_alImageDatas.isEmpty();
    }

    public boolean isBindRadio() {
        return !m_alRadioDatas.isEmpty();
    }

    public boolean isBindCheck() {
        return !m_alCheckDatas.isEmpty();
    }

    public boolean isBindRangeSlider() {
        return !m_alRangeSliderDatas.isEmpty();
    }

    // ---- rows

    /** The data row a (recycled) row view, or a view inside it, shows now; -1 when none. */
    public int getViewPosition(View view) {
        return m_wndScroll != null ? m_wndScroll.getDataRow(view) : -1;
    }

    /** The column of the variable in the row data, -1 when it is not bound. */
    public int getDataRowColIndex(String strVarName) {
        Integer nCol = m_hmQueryBindIndex.get(strVarName);
        return nCol != null ? nCol : -1;
    }

    @Override
    public int getSelectedRow() {
        return m_nSelectedRow;
    }

    @Override
    public void setSelectedRow(int nRow) {
        m_nSelectedRow = nRow;
    }

    @Override
    public int getAllRow() {
        return getDataRowCount();
    }

    @Override
    public int getDataRowCount() {
        return Math.max(m_alStrDatas.size(), m_alImageDatas.size());
    }

    @Override
    public int getMaxRowSize() {
        return m_alBindedAtoms.size();
    }

    @Override
    public int getMatrixColumn() {
        return ((ExtensionScrollAttrib) m_pAttrib).getColCount();
    }

    @Override
    public String getValue(int nRow, String strVarName) {
        int nCol = getDataRowColIndex(strVarName);
        if (nRow < 0 || nRow >= m_alStrDatas.size() || nCol < 0 || nCol >= m_alStrDatas.get(nRow).size())
            return null;
        return m_alStrDatas.get(nRow).get(nCol);
    }

    @Override
    public void setValue(int nRow, String strVarName, String strValue) {
        setValue(nRow, getDataRowColIndex(strVarName), strValue);
    }

    /**
     * Writes the cell; a row past the last one adds the rows up to it. The list shows the change
     * through its diff (added rows come in as inserted).
     */
    @Override
    public void setValue(int nRow, int nCol, String strValue) {
        if (nRow < 0 || nCol < 0)
            return;
        while (m_alStrDatas.size() <= nRow)
            m_alStrDatas.add(new ArrayList<String>());
        ArrayList<String> alRow = m_alStrDatas.get(nRow);
        while (alRow.size() < m_alBindedAtoms.size() || alRow.size() <= nCol)
            alRow.add("");
        alRow.set(nCol, strValue);
        if (m_wndScroll != null)
            m_wndScroll.recyclerNotify();
    }

    /** The row's bytes of an image variable, or null. */
    public byte[] getImgValue(int nRow, String strVarName) {
        if (nRow < 0 || nRow >= m_alImageDatas.size())
            return null;
        return m_alImageDatas.get(nRow).get(strVarName);
    }

    public void setValue(int nRow, String strVarName, byte[] arImage) {
        if (nRow < 0)
            return;
        while (m_alImageDatas.size() <= nRow)
            m_alImageDatas.add(new HashMap<String, byte[]>());
        m_alImageDatas.get(nRow).put(strVarName, arImage);
        if (m_wndScroll != null)
            m_wndScroll.recyclerNotify();
    }

    /** Notes a changed cell; a posted input row's cells are saved, see the class comment. */
    public void addUpdateFlag(int nRow, int nCol, String strValue) {
        if (!m_hmUpdateFlag.containsKey(nRow))
            m_hmUpdateFlag.put(nRow, new HashMap<Integer, String>());
        m_hmUpdateFlag.get(nRow).put(nCol, strValue);
    }

    /** The changed cells of the row (column -> value), or null when the row is unchanged. */
    public HashMap<Integer, String> getUpdateFlag(int nRow) {
        return m_hmUpdateFlag.get(nRow);
    }

    /** Notes a row whose image changed; nothing reads these rows. */
    public void addImgUpdateRow(int nRow) {
        if (!m_alImgUpdateRow.contains(nRow))
            m_alImgUpdateRow.add(nRow);
    }

    @Override
    public void doScrollOperation(int nRow, int nCol) {
        if (-1 < nCol && nCol < m_alBindedAtoms.size())
            m_objDoc.executeScrollAtomOperation(m_alBindedAtoms.get(nCol), nRow);
    }

    @Override
    public void doScrollOperation(int nRow, String strVarName) {
        doScrollOperation(nRow, getDataRowColIndex(strVarName));
    }

    /**
     * Nothing to do: Input calls checkColtrolRow (a filled cell) only for scrolls other than an
     * extension scroll, whose cell it sets and flags itself; and this list's rows follow its data,
     * so there is no row of controls to add.
     */
    @Override
    public void checkColtrolRow() {
    }

    // ---- row views

    /**
     * The row's control of the atom: the shown one, else the one a script changed; bCreate makes a
     * default control when the row has neither.
     */
    public View getAtomView(Atom objAtom, int nRow, boolean bCreate) {
        return getView(nRow, objAtom.getVarName(), bCreate);
    }

    @Override
    public View getAtomView(Atom objAtom, int nRow) {
        return getAtomView(objAtom, nRow, false);
    }

    /** The row's view of the variable. */
    public View getView(int nRow, String strVarName) {
        return getView(nRow, strVarName, false);
    }

    private View getView(int nRow, String strVarName, boolean bCreate) {
        View rowView = m_wndScroll != null ? m_wndScroll.getRowView(nRow) : null;
        View view = rowView != null ? rowView.findViewWithTag(strVarName) : null;
        if (view == null)
            view = m_hmChangedPropertyView.get(nRow + ":" + strVarName);
        if (view == null && bCreate && m_wndScroll != null)
            view = m_wndScroll.get_RecyclerAdapter().getDefaultView(strVarName);
        return view;
    }

    /** Rows have no alternative views. */
    @Override
    public View getAlterView(Atom objAtom, int nRow) {
        return null;
    }

    @Override
    public View getFocusControl(Atom objAtom) {
        return getAtomView(objAtom, getViewRow(m_nSelectedRow));
    }

    /** The data row of an adapter position. */
    private int getViewRow(int nPosition) {
        return ((ExtensionScrollAttrib) m_pAttrib).getInputRow() ? nPosition - 1 : nPosition;
    }

    /** Rows use the atom's own attribute. */
    @Override
    public Attrib getLookAtomAttrib(Atom objAtom, int nRow) {
        return null;
    }

    /**
     * Keeps a row view whose properties a script changed, so that the row shows it again when it is
     * bound: such a view gets an id of its own (the rows' default views have -1).
     */
    public void addChangedPropertyView(int nRow, String strVarName, View view) {
        if (view == null)
            return;
        if (view.getId() == -1)
            view.setId(View.generateViewId());
        m_hmChangedPropertyView.put(nRow + ":" + strVarName, view);
    }

    /** The row views a script changed, by "row:variable". */
    public Map<String, View> getChangedPropertyView() {
        return m_hmChangedPropertyView;
    }

    /** Script 53 (click) with {row, variable}. */
    public void scrollClickScript(int nRow, String strVarName) {
        String[] args = new String[]{String.valueOf(nRow), strVarName};
        if (-1 != m_objDoc.executeScriptAction(m_nScrIndex, 53, args, true))
            m_objDoc.executeScriptAfterAction(m_nScrIndex, 53, args);
    }
}
