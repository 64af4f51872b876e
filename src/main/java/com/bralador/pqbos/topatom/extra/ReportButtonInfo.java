/*
 * Holds a report button's file name and preview flag, which default to an empty name and preview
 * on and are read from an archive when loading. The fields must be read in the order the archive
 * stores them: the file name first, then the flag.
 */
package com.bralador.pqbos.topatom.extra;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

public class ReportButtonInfo {
	private String m_strFileName;
	private boolean m_IsPreView;

	public ReportButtonInfo() {
		m_strFileName = "";
		m_IsPreView = true;
	}
	
	public void serialize(CArchiveX ar) throws PQSerializeException {
		if(ar.isStored() == false) {
			
			m_strFileName = ar.toStringX();
			m_IsPreView = ar.toBoolean();
		}
	}

	public String getFileName() {return m_strFileName;}
	public void setFileName(String p_strFileName) {m_strFileName = p_strFileName;}
	
	public boolean isPreView() {return m_IsPreView;}
	public void setPreView(boolean p_IsPreView) {m_IsPreView = p_IsPreView;}

}
