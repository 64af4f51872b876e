package com.bralador.pqbos.topatom.control;

/**
 * A control that changes its height with its content and moves the atoms that depend on it.
 */
public interface BoundsStatusControl {

    /** Moves the dependent atoms by the height change kept for the row. */
    void animateTheAtoms(int nRow);
}
