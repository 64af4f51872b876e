package com.bralador.pqbos.sql;

import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.toplight.LightJDoc;

/**
 * Steps that turn a document's SQL into the statement a database runs.
 */
public class SqlQueryLib {

	/**
	 * The statement for the database of nDBIndex: the device's database (SQLite) knows no
	 * GETDATE()/SYSDATE, so they become CURRENT_TIMESTAMP there.
	 */
	public static String getDBMSQuery(String strSQL, SQLModel objSQLModel, int nDBIndex) {
		if (objSQLModel != null && objSQLModel.isLocalDB(nDBIndex))
			strSQL = strSQL.replace("GETDATE()", "CURRENT_TIMESTAMP").replace("SYSDATE", "CURRENT_TIMESTAMP");
		return strSQL;
	}

	/**
	 * Puts the value of the atom named VAR in place of each "[VAR]", as an SQL string literal (quotes
	 * doubled). With bNullEmpty an empty value becomes NULL. A name with no atom stays as it is.
	 */
	public static String replaceAtomVarName(String strSQL, LightJDoc objDoc, boolean bNullEmpty) {
		StringBuilder sb = new StringBuilder();
		int nPos = 0, nStart;
		while ((nStart = strSQL.indexOf('[', nPos)) != -1) {
			int nEnd = strSQL.indexOf(']', nStart);
			if (nEnd == -1)
				break;
			Atom objAtom = objDoc.getAtomByVarName(strSQL.substring(nStart + 1, nEnd));
			sb.append(strSQL, nPos, nStart);
			if (objAtom == null)
				sb.append(strSQL, nStart, nEnd + 1);
			else {
				String strValue = objAtom.getValue();
				if (bNullEmpty && (strValue == null || strValue.length() == 0))
					sb.append("NULL");
				else
					sb.append('\'').append(strValue == null ? "" : strValue.replace("'", "''")).append('\'');
			}
			nPos = nEnd + 1;
		}
		return sb.append(strSQL.substring(nPos)).toString();
	}

	/**
	 * Qualifies the columns of the first table alias ("a.", see TableMaster.getAlias) with the table
	 * name instead.
	 */
	public static String modifyTableAlias(String strSQL, String strTableName) {
		return strSQL.replace(" a.", " " + strTableName + ".").replace(",a.", "," + strTableName + ".");
	}
}
