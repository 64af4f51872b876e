package com.bralador.pqbos.topatom;

/**
 * Settings of a tree: the columns of its nodes, kept as a browse's (BrowseAttrib's archive).
 * A grid XML (XmlTreeService) replaces the columns.
 */
public class TreeAttrib extends BrowseAttrib {
}
