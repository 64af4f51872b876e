package com.bralador.pqbos.model;

/**
 * Receives the model events of a document (LightJDoc.setModelEventListener).
 */
public interface ModelEventListener {
	void modelEventOccurred(ModelEvent objEvent);
}
