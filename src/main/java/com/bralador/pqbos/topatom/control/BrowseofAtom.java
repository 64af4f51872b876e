/*
 * Builds a scrollable table for a browse atom. The constructor reads the attribute's columns once,
 * adds a header row of their labels in black on light grey, and then adds an empty row container
 * inside a ScrollView. addListViewItem stores each row's values and appends its row view in the
 * same call, so m_alRows and the row views stay in step; clearListViewItem empties both, and
 * getRowSize and getRowValue read back the stored values.
 */
package com.bralador.pqbos.topatom.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Browse;
import com.bralador.pqbos.topatom.BrowseAtom;
import com.bralador.pqbos.topatom.BrowseAttrib;
import com.bralador.pqcore.topapp.carrayx.CObArray;

import java.util.ArrayList;

/**
 * The view of a browse: a header with the columns' labels over the rows, one text cell per column
 * at the column's width and alignment.
 */
public class BrowseofAtom extends LinearLayout {

    /** Height of the header and of a row, in model units. */
    private static final int ROW_HEIGHT = 30;

    /**
     * The attribute's column list; createRow matches columns to values by position.
     */
    private CObArray m_oaColumns;
    private LinearLayout m_wndRows;
    /**
     * The values of each added row in the order added, one entry per child of m_wndRows; the
     * header row is not counted.
     */
    private ArrayList<String[]> m_alRows = new ArrayList<String[]>();

    public BrowseofAtom(Context context, Browse objAtom) {
        super(context);
        setOrientation(VERTICAL);
        BrowseAttrib attrib = (BrowseAttrib) objAtom.getAttrib();
        m_oaColumns = attrib.getBrowseAtoms();
        setBackgroundColor(attrib.getBackColor().getARGB());

        ArrayList<String> alLabel = new ArrayList<String>();
        for (int i = 0; i < m_oaColumns.size(); i++)
            alLabel.add(((BrowseAtom) m_oaColumns.get(i)).getColumLabel());
        addView(createRow(alLabel, Color.BLACK, Color.LTGRAY));

        m_wndRows = new LinearLayout(context);
        m_wndRows.setOrientation(VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(m_wndRows);
        // A height of 0 with weight 1 lets the scroll view take all the height the header leaves.
        addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    private LinearLayout createRow(ArrayList<String> alValue, int nForeColor, int nBackColor) {
        LinearLayout row = new LinearLayout(getContext());
        row.setBackgroundColor(nBackColor);
        // Runs over the longer of the two lists. With 3 columns and 2 values the third cell is
        // empty; a value with no column gets a default BrowseAtom column.
        for (int i = 0; i < Math.max(m_oaColumns.size(), alValue.size()); i++) {
            BrowseAtom objColumn = i < m_oaColumns.size() ? (BrowseAtom) m_oaColumns.get(i) : new BrowseAtom();
            TextView cell = new TextView(getContext());
            cell.setText(i < alValue.size() ? alValue.get(i) : "");
            cell.setTextColor(nForeColor);
            cell.setSingleLine(true);
            cell.setGravity(Gravity.CENTER_VERTICAL);
            GraphicLib.setTextAlign(cell, objColumn.getAlignType());
            // Width and height are scaled separately on x and y, so a ROW_HEIGHT of 30 at a y
            // scale of 2 gives 60 pixels.
            row.addView(cell, new LinearLayout.LayoutParams((int) (objColumn.getColumnWidth() * GraphicLib.s_fScale),
                    (int) (ROW_HEIGHT * GraphicLib.s_fScaleY)));
        }
        return row;
    }

    /** Adds a row (or a subtotal row) in the colours. */
    public void addListViewItem(ArrayList<String> alValue, int nForeColor, int nBackColor) {
        // Kept as an array copy, so a later change to the caller's list does not change the stored
        // row.
        m_alRows.add(alValue.toArray(new String[0]));
        m_wndRows.addView(createRow(alValue, nForeColor, nBackColor));
    }

    public void clearListViewItem() {
        m_alRows.clear();
        m_wndRows.removeAllViews();
    }

    public int getRowSize() {
        return m_alRows.size();
    }

    /**
     * nRow must lie in 0 to getRowSize() - 1, or ArrayList.get throws.
     */
    public String[] getRowValue(int nRow) {
        return m_alRows.get(nRow);
    }
}
