package com.bralador.pqbos.topatom;

import android.content.Context;

import com.bralador.pqbos.model.event.PopupSelectEventListener;

/**
 * A lookup popup bound to input atoms: it lists rows and puts the chosen row into the atoms.
 * The popup kinds are written with the other atoms; an Input only opens them through onPopup.
 */
public abstract class BindPopup extends BindAtom {

    /**
     * Opens the popup for the input (in the scroll row nRow, -1 outside a scroll).
     *
     * @param bFromAction true when opened from the input's own popup action
     * @param listener    told after a row is chosen, or null
     * @return true when the popup opened
     */
    public abstract boolean onPopup(Context context, Input objInput, int nRow, boolean bFromAction,
                                    PopupSelectEventListener listener);
}
