package com.bralador.pqbos.service;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.apserver.cursor.data.JCursorDBTable;
import com.bralador.pqcore.db.dbmanager.BlobInfo;
import com.bralador.pqcore.db.dbmanager.CursorInfo;
import com.bralador.pqcore.exception.PQLocalDBException;
import com.bralador.pqcore.param.DataServiceParameter;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs DataService's events on the device's SQLite database (the model's DB when "local.topcomm" is set),
 * as the data server runs them on its own: the answer is filled into the passed parameter.
 * Transactions belong to the calling thread, as SQLiteDatabase's do.
 */
public class LocalDBService {

	private SQLiteDatabase m_objDB;

	/** Opens the database file, making it when it is not there yet. */
	public LocalDBService(File objDBFile) {
		m_objDB = SQLiteDatabase.openOrCreateDatabase(objDBFile, null);
	}

	/**
	 * Runs the event of objParam and returns objParam with its result. A failing statement gives
	 * PQLocalDBException: the database's text as the reason, the query, and the message that
	 * DBErrorMsgLib.toastErrorMsg shows.
	 */
	public DataServiceParameter execute(DataServiceParameter objParam) throws PQLocalDBException {
		String strQuery = objParam.getQuery();

		try {
			switch (objParam.getEventName()) {
				case "Scalar": {
					Cursor objCursor = m_objDB.rawQuery(strQuery, null);
					try {
						objParam.setResultScalar(objCursor.moveToFirst() ? objCursor.getString(0) : null);
					} finally {
						objCursor.close();
					}
					break;
				}
				case "DataRow": {
					JBinDataTable objTable = toTable(m_objDB.rawQuery(strQuery, null), 0, 1, null);
					objParam.setResultDataRow(objTable.rowCount > 0 ? objTable.rowData[0] : null);
					break;
				}
				case "DataTable":
					objParam.setResultDataTable(toTable(m_objDB.rawQuery(strQuery, null), 0, 0, null));
					break;
				case "OpenBlob": {
					Cursor objCursor = m_objDB.rawQuery(strQuery, null);
					try {
						objParam.setResultBlob(objCursor.moveToFirst() && !objCursor.isNull(0) ? objCursor.getBlob(0) : null);
					} finally {
						objCursor.close();
					}
					break;
				}
				case "executeBlob": {
					BlobInfo objBlob = objParam.getBlobInfo();
					m_objDB.execSQL("UPDATE " + objBlob.getTable() + " SET " + objBlob.getField() + " = ? WHERE " + objBlob.getWhere(), new Object[] {objBlob.getData()});
					break;
				}
				case "Transaction":
					m_objDB.execSQL(strQuery);
					break;
				case "TransactionKey": {
					// the row id that the insert made, else the key sent
					SQLiteStatement objStmt = m_objDB.compileStatement(strQuery);
					try {
						long lRowId = objStmt.executeInsert();
						if (lRowId > 0)
							objParam.setRealValue(String.valueOf(lRowId));
					} finally {
						objStmt.close();
					}
					break;
				}
				case "TransactionEx":
					// all or none; inside a begun transaction a failure rolls that back too
					m_objDB.beginTransaction();
					try {
						for (String strSQL : objParam.getQueryArray())
							m_objDB.execSQL(strSQL);
						m_objDB.setTransactionSuccessful();
					} finally {
						m_objDB.endTransaction();
					}
					break;
				case "TransactionBegin":
					m_objDB.beginTransaction();
					break;
				case "TransactionCommit":
					m_objDB.setTransactionSuccessful();
					m_objDB.endTransaction();
					break;
				case "TransactionRollback":
					m_objDB.endTransaction();
					break;
				case "TranactionFinally":
					// what was neither committed nor rolled back is dropped
					if (m_objDB.inTransaction())
						m_objDB.endTransaction();
					break;
				case "Cursor": {
					// action 0 opens (the query moves into the cursor), the others give the next page
					CursorInfo objCursorInfo = objParam.getCursorInfo();
					if (objCursorInfo.getCursorAction() == 0) {
						objCursorInfo.setQuery(strQuery);
						objCursorInfo.setModuleKey(objParam.getModuleKey());
						objCursorInfo.setCursorPosition(0);
					}
					boolean[] arRemain = {false};
					JCursorDBTable objPage = new JCursorDBTable();
					objPage.TABLE = toTable(m_objDB.rawQuery(objCursorInfo.getQuery(), null), objCursorInfo.getCursorPosition(), objCursorInfo.getPageSize(), arRemain);
					objPage.CURSOR_REMAIN = arRemain[0];
					objCursorInfo.setCursorPosition(objCursorInfo.getCursorPosition() + objPage.TABLE.rowCount);
					objCursorInfo.setCursorRemain(arRemain[0]);
					objParam.setResultCursorTable(objPage);
					break;
				}
				default:
					throw new SQLException("Unknown event " + objParam.getEventName());
			}
		} catch (SQLException | IllegalStateException e) {
			throw PQLocalDBException.create(this, "LocalDBService - " + e.getMessage(), e.getMessage(), strQuery);
		}

		return objParam;
	}

	/** nCount rows (0: all) from row nSkip; arRemain[0] tells whether more follow. */
	private static JBinDataTable toTable(Cursor objCursor, int nSkip, int nCount, boolean[] arRemain) {
		try {
			JBinDataTable objTable = new JBinDataTable();
			objTable.colCount = objCursor.getColumnCount();
			ArrayList<Object[]> listRow = new ArrayList<>();
			for (boolean bRow = objCursor.moveToPosition(nSkip); bRow; bRow = objCursor.moveToNext()) {
				if (nCount > 0 && listRow.size() == nCount) {
					if (arRemain != null)
						arRemain[0] = true;
					break;
				}
				Object[] arRow = new Object[objTable.colCount];
				for (int i = 0; i < arRow.length; i++) {
					switch (objCursor.getType(i)) {
						case Cursor.FIELD_TYPE_NULL: arRow[i] = null; break;
						case Cursor.FIELD_TYPE_INTEGER: arRow[i] = objCursor.getLong(i); break;
						case Cursor.FIELD_TYPE_FLOAT: arRow[i] = objCursor.getDouble(i); break;
						case Cursor.FIELD_TYPE_BLOB: arRow[i] = objCursor.getBlob(i); break;
						default: arRow[i] = objCursor.getString(i); break;
					}
				}
				listRow.add(arRow);
			}
			objTable.rowData = listRow.toArray(new Object[0][]);
			objTable.rowCount = objTable.rowData.length;
			return objTable;
		} finally {
			objCursor.close();
		}
	}
}
