package com.bralador.pqbos.model;

import java.util.EventObject;

/**
 * An event of the model for the form's activity: its kind and its arguments (none for some kinds).
 */
public class ModelEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private ModelEventType m_objType;
	private String[] m_strArgs;

	public ModelEvent(Object source, ModelEventType objType) {
		this(source, objType, null);
	}

	public ModelEvent(Object source, ModelEventType objType, String[] strArgs) {
		super(source);
		m_objType = objType;
		m_strArgs = strArgs;
	}

	public ModelEventType getType() {
		return m_objType;
	}
}
