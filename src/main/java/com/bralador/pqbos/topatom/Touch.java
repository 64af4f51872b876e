package com.bralador.pqbos.topatom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.control.AlterView;

/**
 * An atom the user touches to enter a value. Next to its control it may have an alternative view
 * (AlterView): where the atom is lower than GraphicLib.s_nEditableHeight the alternative view is
 * shown instead of the control.
 */
public class Touch extends Land {

    protected AlterView m_wndAlter;
    /**
     * The value last reported to the script as changed.
     */
    protected String m_strValue = "";

    @Override
    public void createWindowAtom(Context context, ViewGroup rootLayout) {
        super.createWindowAtom(context, rootLayout);

        View alterView = createAlterView(getRect(), context);
        if (alterView == null || m_wndView == null)
            return;
        moveControl(alterView, getRect());
        rootLayout.addView(alterView);
        if (GraphicLib.s_nEditableHeight > getRect().getHeight())
            m_wndView.setVisibility(View.GONE);
        else
            alterView.setVisibility(View.GONE);
        if (m_pAttrib.isHidden())
            setVisibility(alterView, false);
    }

    @Override
    public View getAlterView() {
        return m_wndAlter;
    }

    /**
     * Script 53 (click), with {row, variable} inside a scroll row.
     */
    public void onClickScript(int nRow) {
        String[] args = null;
        if (-1 < nRow)
            args = new String[]{String.valueOf(nRow), getVarName()};
        if (-1 != m_objDoc.executeScriptAction(m_nScrIndex, 53, args, true))
            m_objDoc.executeScriptAfterAction(m_nScrIndex, 53, args);
    }

    /**
     * Gives the focus to the next enabled atom in tab order.
     */
    public void moveNextTabAtom(int nRow) {
        Atom objNext = PreviousAtomDisable((Atom) m_objDoc.getNextOrderAtom(this), this);
        if (objNext != null)
            objNext.enable(true, true);
    }

    /**
     * Lets the control of the row (or of the form outside a scroll) take the focus by touch.
     */
    public void setEnableFocusable(int nRow) {
        View view = getRowView(nRow);
        if (view == null)
            return;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * @param bScroll true to focus the control of the selected scroll row
     */
    public void setFocusControl(boolean bScroll) {
        View view = bScroll && getScrollAtom() != null ? getRowView(getScrollAtom().getSelectedRow()) : m_wndView;
        if (view != null)
            view.requestFocus();
    }

    private View getRowView(int nRow) {
        if (-1 < nRow && getScrollAtom() != null)
            return getScrollAtom().getAtomView(this, nRow);
        return m_wndView;
    }

    /**
     * Field types 1 (integer), 3 and 4 (decimal) are numeric.
     */
    public boolean isNumericType() {
        int nType = m_pAttrib.getFieldType();
        return nType == 1 || nType == 3 || nType == 4;
    }
}
