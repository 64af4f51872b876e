package com.bralador.pqbos.script.symbol;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CObjectX;
import com.bralador.pqcore.topapp.ISerializeX;

/**
 * An entry of a script's symbol table. It belongs to one script of the model: -1 is the form's
 * script, n the script of the atoms whose script index is n.
 * Archive (load only): int script index.
 */
public abstract class CSymbol extends CObjectX implements ISerializeX {
	protected int m_nScriptIndex = -1;

	public int getScriptIndex() {
		return m_nScriptIndex;
	}

	/**
	 * Resolves what the symbol refers to in the given execution core; false when it cannot.
	 */
	public abstract boolean initialize(CObjectX pObjectX);

	/** The kind of symbol (2 = function). */
	public abstract int getSymbolKind();

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		if (!ar.isStored()) {
			m_nScriptIndex = ar.toInt();
		}
	}
}
