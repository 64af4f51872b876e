package com.bralador.pqbos.topsmartatom;

import com.bralador.pqbos.topatom.BindAtom;
import com.bralador.pqbos.topatom.Scrollable;

/**
 * The scroll that lays its rows out as a matrix (getMatrixColumn columns). It is written with the
 * other atoms.
 */
public abstract class MatrixScrollAtom extends BindAtom implements Scrollable {
}
