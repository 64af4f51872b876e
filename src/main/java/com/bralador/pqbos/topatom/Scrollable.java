package com.bralador.pqbos.topatom;

import android.view.View;

/**
 * An atom that repeats the atoms bound to it in rows (a scroll list). Rows and columns count from 0.
 */
public interface Scrollable {

    /**
     * The control that shows the rows.
     */
    interface Control {
        int getControlRowCount();
    }

    Control getControl();

    int getSelectedRow();

    void setSelectedRow(int nRow);

    /** Rows shown. */
    int getAllRow();

    /** Rows that hold data. */
    int getDataRowCount();

    /** Atoms in one row. */
    int getMaxRowSize();

    /** Columns of a matrix scroll. */
    int getMatrixColumn();

    String getValue(int nRow, String strVarName);

    void setValue(int nRow, int nCol, String strValue);

    void setValue(int nRow, String strVarName, String strValue);

    /** Runs the operations that depend on the changed cell. */
    void doScrollOperation(int nRow, int nCol);

    void doScrollOperation(int nRow, String strVarName);

    /** Input calls it when a cell is filled to its maximum length (not in an extension scroll). */
    void checkColtrolRow();

    /** The scroll's own view. */
    View getAtomView();

    /** The control of the atom in the row. */
    View getAtomView(Atom objAtom, int nRow);

    View getAlterView(Atom objAtom, int nRow);

    /** The control of the atom that has the focus in the selected row. */
    View getFocusControl(Atom objAtom);

    /** The attribute of the atom in the row, or null when the row uses the atom's own. */
    Attrib getLookAtomAttrib(Atom objAtom, int nRow);
}
