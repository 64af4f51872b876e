package com.bralador.pqbos.toplight;

import com.bralador.pqbos.sql.SQLModel;
import com.bralador.pqbos.sql.SqlQueryLib;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Scrollable;
import com.bralador.pqbos.toplight.DocQueryMgr.DocQueryMgr;

/**
 * The document's data actions. Their SQL comes from the DB master's SQL managers (kind 0 the
 * inquiries, kind 1 the input-row saves, by SQL index) and is made ready for the database of the
 * login's data source.
 */
public class ActionManager {
	public static final int SQL_INQUIRY = 0, SQL_SAVE = 1;

	private LightJDoc m_objDoc;
	private String m_strLastSQL = null;

	public ActionManager(LightJDoc objDoc) {
		m_objDoc = objDoc;
	}

	/** The SQL of the last action, or null. */
	public String getLastSQL() {
		return m_strLastSQL;
	}

	/**
	 * Makes the inquiry nIndex ready, with strCond (may be "") added to its WHERE; false when the
	 * inquiry or the document's SQL model is not there.
	 */
	public boolean executeInquiryAction(int nIndex, String strCond) {
		return prepare(SQL_INQUIRY, nIndex, strCond);
	}

	/** Makes the input-row save (SQL index 0) ready; false when there is none. */
	public boolean executeInputRowSaveAction() {
		return prepare(SQL_SAVE, 0, "");
	}

	/**
	 * The number of the last row of the scroll atom (its data row count), or null when it has no
	 * rows or is no scroll.
	 */
	public String getLastNumber(Atom objTarget) {
		if (!(objTarget instanceof Scrollable) || ((Scrollable) objTarget).getDataRowCount() <= 0)
			return null;
		return String.valueOf(((Scrollable) objTarget).getDataRowCount());
	}

	private boolean prepare(int nKind, int nIndex, String strCond) {
		DocQueryMgr objQueryMgr = m_objDoc.getDBMaster().getAtSQLManager(nKind, nIndex);
		SQLModel objSQLModel = m_objDoc.getSQLModel();
		if (objQueryMgr == null || objSQLModel == null)
			return false;

		int nDBIndex = objSQLModel.getStateManager(0).getLoginDataSourceInfo().getDBIndex();
		objQueryMgr.setWhere(strCond);
		String strSQL = objQueryMgr.toQuery();
		objQueryMgr.setWhere("");
		strSQL = SqlQueryLib.getDBMSQuery(objSQLModel.convertQuery(strSQL, nDBIndex), objSQLModel, nDBIndex);
		m_strLastSQL = SqlQueryLib.replaceAtomVarName(strSQL, m_objDoc, false);
		return true;
	}
}
