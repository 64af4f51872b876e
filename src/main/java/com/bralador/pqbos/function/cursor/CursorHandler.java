package com.bralador.pqbos.function.cursor;

import com.bralador.pqcore.db.dbmanager.CursorInfo;

import java.util.HashMap;

/**
 * The cursors (paged queries) of a document by key; an unknown key gets a new cursor.
 */
public class CursorHandler {
	private HashMap<String, CursorInfo> m_hmCursorInfo = new HashMap<String, CursorInfo>();

	public CursorInfo getCursorInfo(String strKey) {
		CursorInfo objCursorInfo = m_hmCursorInfo.get(strKey);
		if (objCursorInfo == null) {
			objCursorInfo = new CursorInfo();
			m_hmCursorInfo.put(strKey, objCursorInfo);
		}
		return objCursorInfo;
	}

	public void setCursorInfo(String strKey, CursorInfo objCursorInfo) {
		m_hmCursorInfo.put(strKey, objCursorInfo);
	}
}
