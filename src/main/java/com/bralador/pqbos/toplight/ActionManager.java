package com.bralador.pqbos.toplight;

import android.util.Log;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.lib.library.DBErrorMsgLib;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.sql.SQLModel;
import com.bralador.pqbos.sql.SqlQueryLib;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Browse;
import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.topatom.Scrollable;
import com.bralador.pqbos.toplight.DocQueryMgr.DocQueryMgr;
import com.bralador.pqcore.exception.PQException;
import com.bralador.pqcore.exception.PQLocalDBException;
import com.bralador.pqcore.state.DataSourceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The document's data actions. Their SQL comes from the DB master's SQL managers (kind 0 the
 * inquiries, kind 1 the input-row saves, by SQL index), is made ready for the database of the
 * login's data source and runs through DataService (on the device's database when it is local).
 */
public class ActionManager {
	public static final int SQL_INQUIRY = 0, SQL_SAVE = 1;

	private LightJDoc m_objDoc;

	public ActionManager(LightJDoc objDoc) {
		m_objDoc = objDoc;
	}

	/**
	 * Runs the inquiry nIndex, with strCond (may be "") added to its WHERE, and puts its answer into
	 * the form. A result column goes to the atom whose variable is the column's name, the last word
	 * of its select item ("o.QTY" QTY, "CODE AS ITEM" ITEM): an atom of a scroll takes every row
	 * (an extension scroll's earlier rows and images go), a browse the whole rows, another atom the
	 * first row's value. false when the inquiry is not there or fails.
	 */
	public boolean executeInquiryAction(int nIndex, String strCond) {
		String strSQL = prepare(SQL_INQUIRY, nIndex, strCond, new HashMap<String, String>());
		JBinDataTable objTable = strSQL != null ? execute(strSQL, true) : null;
		if (objTable == null)
			return false;

		String[] arItem = strSQL.split("(?i)\\bFROM\\b")[0].replaceFirst("(?i)^\\s*SELECT", "").split(",");
		HashSet<Scrollable> setCleared = new HashSet<Scrollable>();
		for (int nCol = 0; nCol < objTable.colCount && nCol < arItem.length; nCol++) {
			String[] arWord = arItem[nCol].trim().split("[\\s.]+");
			Atom objAtom = m_objDoc.getAtomByVarName(arWord[arWord.length - 1]);
			if (objAtom instanceof Browse) {
				ArrayList<ArrayList<String>> alRows = new ArrayList<ArrayList<String>>();
				for (Object[] arRow : objTable.rowData) {
					ArrayList<String> alRow = new ArrayList<String>();
					for (Object objCell : arRow)
						alRow.add(toText(objCell));
					alRows.add(alRow);
				}
				((Browse) objAtom).setRowDatas(alRows);
			} else if (objAtom != null && objAtom.getScrollAtom() != null) {
				Scrollable objScroll = objAtom.getScrollAtom();
				if (objScroll instanceof ExtensionScrollAtom && setCleared.add(objScroll)) {
					((ExtensionScrollAtom) objScroll).getStrDatas().clear();
					((ExtensionScrollAtom) objScroll).getImageDatas().clear();
					if (objScroll.getControl() != null)
						((ExtensionScrollAtom) objScroll).getControl().recyclerNotify();
				}
				for (int nRow = 0; nRow < objTable.rowCount; nRow++)
					objScroll.setValue(nRow, objAtom.getVarName(), toText(objTable.rowData[nRow][nCol]));
			} else if (objAtom != null && objTable.rowCount > 0)
				objAtom.setValue(toText(objTable.rowData[0][nCol]));
		}
		return true;
	}

	/**
	 * Runs the input-row save (SQL index 0) for the extension scroll whose posted input row is
	 * flagged (under its last number + 1, see getLastNumber): the [VAR] of its bound atoms take the
	 * posted values. false when there is no save or no posted row, or it fails.
	 */
	public boolean executeInputRowSaveAction() {
		for (ExtensionScrollAtom objScroll : m_objDoc.getExtensionScrollAtomList()) {
			HashMap<Integer, String> hmPosted = objScroll.getUpdateFlag(objScroll.getDataRowCount() + 1);
			if (hmPosted == null)
				continue;
			HashMap<String, String> hmValue = new HashMap<String, String>();
			for (Map.Entry<Integer, String> entry : hmPosted.entrySet())
				hmValue.put(objScroll.getBindedAtoms().get(entry.getKey()).getVarName(), entry.getValue());
			String strSQL = prepare(SQL_SAVE, 0, "", hmValue);
			return strSQL != null && execute(strSQL, false) != null;
		}
		return false;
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

	/**
	 * The SQL of the manager, strCond added to its WHERE, for the login's database; each [VAR] of
	 * hmValue takes that value and the others their atom's value (as SqlQueryLib.replaceAtomVarName
	 * writes them). null when the manager or the document's SQL model is not there.
	 */
	public String prepare(int nKind, int nIndex, String strCond, HashMap<String, String> hmValue) {
		DocQueryMgr objQueryMgr = m_objDoc.getDBMaster().getAtSQLManager(nKind, nIndex);
		SQLModel objSQLModel = m_objDoc.getSQLModel();
		if (objQueryMgr == null || objSQLModel == null)
			return null;

		int nDBIndex = objSQLModel.getStateManager(0).getLoginDataSourceInfo().getDBIndex();
		objQueryMgr.setWhere(strCond);
		String strSQL = objQueryMgr.toQuery();
		objQueryMgr.setWhere("");
		strSQL = SqlQueryLib.getDBMSQuery(objSQLModel.convertQuery(strSQL, nDBIndex), objSQLModel, nDBIndex);
		for (Map.Entry<String, String> entry : hmValue.entrySet())
			strSQL = strSQL.replace("[" + entry.getKey() + "]", "'" + entry.getValue().replace("'", "''") + "'");
		return SqlQueryLib.replaceAtomVarName(strSQL, m_objDoc, false);
	}

	/**
	 * Runs strSQL on the login's data source: a query answers its table, a save an empty one; null
	 * when it fails. The server's errors are shown by DataService, the device database's here.
	 */
	public JBinDataTable execute(String strSQL, boolean bQuery) {
		DataSourceInfo objSource = m_objDoc.getSQLModel().getStateManager(0).getLoginDataSourceInfo();
		boolean bLocal = m_objDoc.getSQLModel().isLocalDB(objSource.getDBIndex());
		try {
			if (bQuery)
				return DataService.executeOpenX(strSQL, "69", objSource.getDBIndex(), objSource.getModuleKey(), bLocal);
			DataService.executeSQL(strSQL, "69", objSource.getDBIndex(), objSource.getModuleKey(), bLocal);
			return new JBinDataTable();
		} catch (PQLocalDBException e) {
			DBErrorMsgLib.toastErrorMsg(e.getReason(), e.getMessage(), e.getQuery());
		} catch (PQException e) {
			Log.w("ActionManager", e.getMessage() + " : " + strSQL);
		}
		return null;
	}

	/** A cell as text; null is "". */
	private static String toText(Object objCell) {
		return objCell == null ? "" : String.valueOf(objCell);
	}
}
