package com.bralador.pqbos.topatom.dbmanager;

import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

/**
 * A field of a table master: the atom bound to it (its proper var), the field name, the atom whose
 * value filters on it, and the value last taken for a filter.
 * Archive (load only): String proper var, String field name, String filter var name.
 */
public class FieldMaster implements ISerializeX {
	private String m_strFieldProperVar = "";
	private String m_strFieldName = "";
	private String m_strFilterVarName = "";
	private String m_strFieldValue = "";
	private DBMaster m_pDBMaster = null;

	public void setDBMaster(DBMaster pDBMaster) {
		m_pDBMaster = pDBMaster;
	}

	public String getFieldProperVar() {
		return m_strFieldProperVar;
	}

	public String getFilterVarName() {
		return m_strFilterVarName;
	}

	/**
	 * The attribute of the atom bound to the field, or null when the document has no such atom.
	 */
	public Attrib getAttrib() {
		Atom objAtom = m_pDBMaster == null ? null : m_pDBMaster.getDocument().getAtomByVarName(m_strFieldProperVar);
		return objAtom == null ? null : objAtom.getAttrib();
	}

	public void setFieldValue(String strValue) {
		m_strFieldValue = strValue == null ? "" : strValue;
	}

	/**
	 * The value as an SQL string literal (quotes doubled); bAddPrefix puts the national-string
	 * prefix N before it.
	 */
	public String getFieldValue(boolean bAddPrefix) {
		return (bAddPrefix ? "N'" : "'") + m_strFieldValue.replace("'", "''") + "'";
	}

	/**
	 * "FIELD op 'value'"; the N prefix is used for MS SQL Server (DB kind 1).
	 */
	public String getFilter(String strOperate, int nDBKind) {
		return m_strFieldName + " " + strOperate + " " + getFieldValue(nDBKind == DBMaster.DBKIND_MSSQL);
	}

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		if (!ar.isStored()) {
			m_strFieldProperVar = ar.toStringX();
			m_strFieldName = ar.toStringX();
			m_strFilterVarName = ar.toStringX();
		}
	}
}
