package com.bralador.pqbos.topatom.extra;

import java.util.HashMap;

/**
 * Information that the owner of an atom list shares with its atoms, by name.
 */
public class Information extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
