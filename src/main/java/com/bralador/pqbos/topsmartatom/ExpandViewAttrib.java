package com.bralador.pqbos.topsmartatom;

import com.bralador.pqbos.topatom.TabViewAttrib;

/**
 * Settings of an expand view: those of a tab view (its tab strip stays when it is collapsed).
 * Archive (load only): TabViewAttrib's values.
 */
public class ExpandViewAttrib extends TabViewAttrib {
}
