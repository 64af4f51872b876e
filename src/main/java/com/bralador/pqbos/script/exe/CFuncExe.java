package com.bralador.pqbos.script.exe;

import android.util.Log;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CObjectX;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.pqcore.topapp.ISerializeX;

/**
 * STAND-IN: the compiled body of a script function is not rebuilt. This class keeps the function's
 * name and, when called, only logs the call (name and arguments, tag "CFuncExe") and returns 0.
 * Archive (load only): String function name.
 */
public class CFuncExe extends CObjectX implements ISerializeX {
	private String m_strName = "";

	/**
	 * Logs "name(arg, ...)" and returns 0 (the function ran).
	 */
	public int execute(CVariantX[] pvaArgs, CVariantX pvRetValue) {
		StringBuilder sb = new StringBuilder(m_strName).append('(');
		for (int i = 0; pvaArgs != null && i < pvaArgs.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(pvaArgs[i] == null ? "null" : pvaArgs[i].toStringX());
		}
		Log.i("CFuncExe", sb.append(')').toString());
		return 0;
	}

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		if (!ar.isStored()) {
			m_strName = ar.toStringX();
		}
	}
}
