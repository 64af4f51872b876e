package com.bralador.pqbos.topdbmanager;

/**
 * A node of a document's DB manager that gives an SQL statement.
 */
public abstract class DBMgrNode {
	public abstract String toQuery();
}
