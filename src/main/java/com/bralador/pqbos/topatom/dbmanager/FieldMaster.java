package com.bralador.pqbos.topatom.dbmanager;

import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

/**
 * A field of a table master: the atom bound to it (its proper var), the field itself (its name,
 * type name and whether the inquiry loads it, kept whether or not the form has the atom), the atom
 * whose value filters on it, and the value last taken for a filter.
 * Archive (load only): String proper var, String field name, String filter var name, String field
 * type name ("char", "int" ...), boolean load field.
 */
public class FieldMaster implements ISerializeX {
	private String m_strFieldProperVar = "";
	private String m_strFieldName = "";
	private String m_strFilterVarName = "";
	private String m_strFieldValue = "";
	private Attrib m_objAttrib = new Attrib();

	public String getFieldProperVar() {
		return m_strFieldProperVar;
	}

	public String getFilterVarName() {
		return m_strFilterVarName;
	}

	/** The field's name, type name and load flag, as an atom's Attrib gives them. */
	public Attrib getAttrib() {
		return m_objAttrib;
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
			m_objAttrib.setFieldName(m_strFieldName);
			m_objAttrib.setFieldTypeString(ar.toStringX());
			m_objAttrib.setLoadField(ar.toBoolean());
		}
	}
}
