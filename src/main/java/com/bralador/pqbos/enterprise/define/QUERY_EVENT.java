package com.bralador.pqbos.enterprise.define;

/**
 * What the WebQuery of a model request asks for: a result table (the default), a batch of
 * statements run all or none, or the blob of the first column of the first row.
 */
public enum QUERY_EVENT {
	DATATABLE, TRANSACTIONEX, OPENBLOB
}
