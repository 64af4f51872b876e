package com.bralador.pqbos.topatom;

import android.view.View;

/**
 * The list scroll whose rows are recycled views. The scroll itself is written with the other atoms;
 * these are the members its bound atoms use.
 */
public abstract class ExtensionScrollAtom extends BindAtom implements Scrollable {

    /** The row a (recycled) row view shows now, or -1. */
    public abstract int getViewPosition(View view);

    /** The column of the variable in the row data. */
    public abstract int getDataRowColIndex(String strVarName);

    /** Notes a changed cell for saving. */
    public abstract void addUpdateFlag(int nRow, int nCol, String strValue);

    /** The row's control of the atom; bCreate makes it when the row is not shown. */
    public abstract View getAtomView(Atom objAtom, int nRow, boolean bCreate);

    /** Keeps a row view whose properties a script changed, so a recycled row shows them again. */
    public abstract void addChangedPropertyView(int nRow, String strVarName, View view);

    /** The row's view of the variable. */
    public abstract View getView(int nRow, String strVarName);
}
