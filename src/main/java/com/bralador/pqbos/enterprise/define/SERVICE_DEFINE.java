package com.bralador.pqbos.enterprise.define;

/**
 * The service of the model framework that a request runs: the model itself, a query (load) or a
 * transaction (save).
 */
public enum SERVICE_DEFINE {
	MODEL, QUERY, TRANSACTION
}
