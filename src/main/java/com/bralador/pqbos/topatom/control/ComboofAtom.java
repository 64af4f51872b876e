package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Combo;

/**
 * The control of a combo: a spinner over the combo's items; its value is the chosen item.
 */
public class ComboofAtom extends Spinner implements TouchControl {

    private Combo m_objAtom;
    private int m_nRow = -1;
    private int m_nCol = -1;

    public ComboofAtom(Context context, Combo objAtom) {
        super(context, Spinner.MODE_DROPDOWN);
        m_objAtom = objAtom;
    }

    /** Fills the spinner with the combo's items. */
    public void setItem() {
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, m_objAtom.getItems()));
    }

    @Override
    public String getValue() {
        return getSelectedItem() != null ? getSelectedItem().toString() : "";
    }

    /** Chooses the item; a value that is no item leaves the choice. */
    @Override
    public void setValue(String strValue) {
        int nIndex = m_objAtom.getItems().indexOf(strValue);
        if (nIndex != -1)
            setSelection(nIndex);
    }

    @Override
    public void setScrollPosition(int nRow, int nCol) {
        m_nRow = nRow;
        m_nCol = nCol;
    }

    @Override
    public int getScrollRowPos() {
        return m_nRow;
    }

    @Override
    public int getScrollColPos() {
        return m_nCol;
    }

    @Override
    public void hideSoftInputWindow() {
    }

    @Override
    public void onDrawReport(Paint paint, Canvas canvas, Rect rect) {
        GraphicLib.drawTextRect(paint, canvas, getValue(), rect, 0, 0);
    }
}
