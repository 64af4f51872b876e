package com.bralador.pqbos.topatom;

/**
 * An atom that is only looked at (decoration, suggestion list ...): it has no alternative view.
 */
public class Look extends Land {
}
