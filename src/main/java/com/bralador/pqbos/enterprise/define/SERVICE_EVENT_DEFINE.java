package com.bralador.pqbos.enterprise.define;

/**
 * The event of a model service: a load, the DB operations of a save, or a move to the previous or
 * next record.
 */
public enum SERVICE_EVENT_DEFINE {
	LOAD, INSERT, UPDATE, DELETE, PREV, NEXT
}
