package com.bralador.pqbos.script.exe;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CObjectX;
import com.bralador.pqcore.topapp.ISerializeX;

import java.util.ArrayList;

/**
 * The execution core of a script: its function bodies, by executable ID (their position).
 * Archive (load only): int count, then each CFuncExe's values.
 */
public class CExeCore extends CObjectX implements ISerializeX {
	private ArrayList<CFuncExe> m_alExecute = new ArrayList<CFuncExe>();

	/**
	 * The executable with the given ID, or null when there is none.
	 */
	public CObjectX queryExecute(int wExeID) {
		if (wExeID < 0 || wExeID >= m_alExecute.size())
			return null;
		return m_alExecute.get(wExeID);
	}

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		if (!ar.isStored()) {
			m_alExecute.clear();
			int nCount = ar.toInt();
			while (nCount-- > 0) {
				CFuncExe pFuncExe = new CFuncExe();
				pFuncExe.serialize(ar);
				m_alExecute.add(pFuncExe);
			}
		}
	}
}
