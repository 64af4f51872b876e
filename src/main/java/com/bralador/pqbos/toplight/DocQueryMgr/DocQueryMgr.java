package com.bralador.pqbos.toplight.DocQueryMgr;

import com.bralador.pqbos.topatom.dbmanager.DBMaster;
import com.bralador.pqbos.topatom.dbmanager.TableMaster;
import com.bralador.pqbos.topdbmanager.DBMgrNode;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

import java.util.TreeMap;

/**
 * An SQL manager of the DB master: an SQL template of one table master (see
 * TableMaster.parsingSQLStmt), a WHERE condition set at run time and modified parts (extra SQL
 * appended in part order).
 * Archive (load only): int kind, int SQL index, int table index, String SQL template.
 */
public class DocQueryMgr extends DBMgrNode implements ISerializeX {
	private int m_nKind, m_nSQLIndex, m_nTableIndex;
	private String m_strSQL = "";
	private String m_strWhere = "";
	private TreeMap<Integer, String> m_tmModifyPart = new TreeMap<Integer, String>();
	private DBMaster m_pDBMaster;

	public int getKind() {
		return m_nKind;
	}

	public int getSQLIndex() {
		return m_nSQLIndex;
	}

	public void setDBMaster(DBMaster pDBMaster) {
		m_pDBMaster = pDBMaster;
	}

	public String getWhere() {
		return m_strWhere;
	}

	public void setWhere(String strWhere) {
		m_strWhere = strWhere == null ? "" : strWhere;
	}

	/**
	 * Sets (bReplace) or extends the modified part nPart; "" with bReplace clears it.
	 */
	public void setModifyPartSQL(int nPart, boolean bReplace, String strSQL) {
		String strOld = m_tmModifyPart.get(nPart);
		if (!bReplace && strOld != null)
			strSQL = strOld + strSQL;
		if (strSQL.length() == 0)
			m_tmModifyPart.remove(nPart);
		else
			m_tmModifyPart.put(nPart, strSQL);
	}

	@Override
	public String toQuery() {
		return toQuery(m_pDBMaster, -1, false, true);
	}

	/**
	 * The template expanded against the table master nTableIndex (-1 its own table), with the WHERE
	 * condition added ("WHERE" or "AND") and, with bModify, the modified parts. bDelete removes the
	 * scroll conditions instead of unwrapping them. "" when the table master is not there.
	 */
	public String toQuery(DBMaster pDBMaster, int nTableIndex, boolean bDelete, boolean bModify) {
		TableMaster pTable = pDBMaster.getTableMaster(nTableIndex == -1 ? m_nTableIndex : nTableIndex);
		if (pTable == null)
			return "";

		String strSQL = m_strSQL;
		if (m_strWhere.length() > 0)
			strSQL += (strSQL.toUpperCase().contains(" WHERE ") ? " AND " : " WHERE ") + m_strWhere;
		strSQL = pTable.parsingSQLStmt(strSQL, bDelete);
		if (bModify) {
			for (String strPart : m_tmModifyPart.values())
				strSQL += " " + strPart;
		}
		return strSQL;
	}

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		if (!ar.isStored()) {
			m_nKind = ar.toInt();
			m_nSQLIndex = ar.toInt();
			m_nTableIndex = ar.toInt();
			m_strSQL = ar.toStringX();
		}
	}
}
