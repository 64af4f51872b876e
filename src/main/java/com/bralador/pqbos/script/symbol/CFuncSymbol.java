/*
 * Holds a script symbol that names a function and points to its executable by numeric id.
 * serialize loads the name and id from an archive. initialize later turns that id into a CFuncExe
 * through the CExeCore it is given, so loading has to come first.
 */
package com.bralador.pqbos.script.symbol;

import com.bralador.pqbos.script.exe.CExeCore;
import com.bralador.pqbos.script.exe.CFuncExe;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CObjectX;
import com.bralador.pqcore.topapp.ISerializeX;

public class CFuncSymbol extends CSymbol implements ISerializeX {
	private String m_strFuncName = "";
	/**
	 * -1 means no id has been loaded or set; initialize then leaves the executable null and
	 * reports failure.
	 */
	private int m_wExeID = -1;
	private CFuncExe m_pFuncExe = null;

	@Override
	public boolean initialize(CObjectX pObjectX) {
		boolean bSucceed = true;

		// Resolves the executable only once; after it succeeds, later calls keep the cached
		// CFuncExe and skip the lookup.
		if (m_pFuncExe == null) {
			if (-1 != m_wExeID) {
				m_pFuncExe = (CFuncExe) ((CExeCore) pObjectX).queryExecute(m_wExeID);
			}
		}

		if (m_pFuncExe == null) {
			bSucceed = false;
		}

		return bSucceed;
	}

	public void setFunctionName(String strName) {
		m_strFuncName = strName;
	}

	public String getFunctionName() {
		return m_strFuncName;
	}

	public void setFuncExeID(int wExeID) {
		m_wExeID = wExeID;
	}

	public int getFuncExeID() {
		return m_wExeID;
	}

	public CFuncExe getFuncExe() {
		return m_pFuncExe;
	}

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		super.serialize(ar);


		if (!ar.isStored()) {
			int nScriptVer = ar.getScriptVersion();

			m_strFuncName = ar.toStringX();
			m_wExeID = ar.toInt();

			// Archives with a script version above 3 carry one extra int after the id. It is read
			// so later fields stay aligned, and its value is dropped.
			if (3 < nScriptVer) {
				ar.toInt(); // read and ignored
			}
		}
	}

	@Override
	public int getSymbolKind() {
		return 2;
	}
}
