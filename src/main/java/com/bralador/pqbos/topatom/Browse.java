package com.bralador.pqbos.topatom;

/**
 * An atom that shows the rows of an SQL statement of the DB master. It is written with the other
 * atoms; these are the members its subclasses and its document use.
 */
public abstract class Browse extends Look {

    /** The index of its SQL statement in the DB master. */
    public abstract int getSQLIndex();
}
