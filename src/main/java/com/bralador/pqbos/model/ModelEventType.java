package com.bralador.pqbos.model;

/**
 * Kinds of model events that the document hands to its listener (the form's activity).
 */
public enum ModelEventType {
	LOGIN_AGAIN,		// the session ended: log in again
	MENU_LINK_ACTION,	// args {"Menu Link Action", proper var}
	LINK_ACTION,		// args of the atom's direct link
	FOCUS_ATOM,			// args {"Focus Atom", var name}
	OPEN_CHILD_FORM		// args {form, argument, "MODAL" or ""}
}
