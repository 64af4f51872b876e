package com.bralador.pqbos.topatom.dbmanager;

import com.bralador.pqbos.toplight.DocQueryMgr.DocQueryMgr;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.carrayx.CObArray;

import java.util.ArrayList;

/**
 * The DB master of a document: its table masters (the elements) and its SQL managers, each found
 * by kind and SQL index.
 * Archive (load only): int table count, then each TableMaster as an object; int default DB kind;
 * int SQL manager count, then each DocQueryMgr's values.
 */
public class DBMaster extends CObArray {
	private static final long serialVersionUID = 1L;

	public static final int DBKIND_MSSQL = 1;
	/** getDBInfo kinds: the table's name with its owner, and its name */
	public static final int INFO_OWNER_TABLE = 6, INFO_TABLE = 7;

	private LightJDoc m_objDoc;
	private int m_nDefaultDBKind = 0;
	private ArrayList<DocQueryMgr> m_alSQLManager = new ArrayList<DocQueryMgr>();

	public LightJDoc getDocument() {
		return m_objDoc;
	}

	public void setDocument(LightJDoc objDoc) {
		m_objDoc = objDoc;
	}

	public int getDefaultDBKind() {
		return m_nDefaultDBKind;
	}

	/** The table master at nTableIndex, or null. */
	public TableMaster getTableMaster(int nTableIndex) {
		if (nTableIndex < 0 || nTableIndex >= getCount())
			return null;
		return (TableMaster) getAt(nTableIndex);
	}

	/**
	 * The name of a table: INFO_OWNER_TABLE "owner.name" (the name alone when it has no owner),
	 * INFO_TABLE its name, with "owner." before it when bWithOwner. "" for another kind or a table
	 * that is not there.
	 */
	public String getDBInfo(int nKind, int nTableIndex, boolean bWithOwner) {
		TableMaster pTable = getTableMaster(nTableIndex);
		if (pTable == null || (nKind != INFO_OWNER_TABLE && nKind != INFO_TABLE))
			return "";
		if ((nKind == INFO_OWNER_TABLE || bWithOwner) && pTable.getOwner().length() > 0)
			return pTable.getOwner() + "." + pTable.getTableName();
		return pTable.getTableName();
	}

	/** The SQL manager of the kind and SQL index, or null. */
	public DocQueryMgr getAtSQLManager(int nKind, int nSqlIndex) {
		for (DocQueryMgr objQueryMgr : m_alSQLManager) {
			if (objQueryMgr.getKind() == nKind && objQueryMgr.getSQLIndex() == nSqlIndex)
				return objQueryMgr;
		}
		return null;
	}

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		super.serialize(ar);
		if (!ar.isStored()) {
			m_nDefaultDBKind = ar.toInt();
			m_alSQLManager.clear();
			int nCount = ar.toInt();
			while (nCount-- > 0) {
				DocQueryMgr objQueryMgr = new DocQueryMgr();
				objQueryMgr.serialize(ar);
				objQueryMgr.setDBMaster(this);
				m_alSQLManager.add(objQueryMgr);
			}
			for (int i = 0; i < getCount(); i++) {
				TableMaster pTable = (TableMaster) getAt(i);
				pTable.setDBMaster(this);
			}
		}
	}
}
