package com.bralador.pqbos.function.atom;

import com.bralador.apserver.cursor.data.JCursorDBTable;
import com.bralador.pqbos.function.cursor.CursorHandler;
import com.bralador.pqbos.param.BrowseActionParam;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqbos.topatom.Browse;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.exception.PQDataServiceException;
import com.bralador.pqcore.exception.PQLocalDBException;
import com.bralador.pqcore.exception.PQRemoteException;
import com.bralador.pqcore.exception.PQSessionTimeOutException;
import com.bralador.pqcore.state.DataSourceInfo;

/**
 * Runs the query of a browse atom through the data service as a cursor: on the device database when
 * the DB index is local, else on the application server.
 */
public class BrowseAction {

	/** Rows of one cursor page when not all rows are loaded at once. */
	public static final int s_nPageSize = 10;

	private LightJDoc m_objDoc;
	private BrowseActionParam m_objParam = new BrowseActionParam();
	private Browse m_objBrowse = null;
	private CursorHandler m_objCursorHandler = new CursorHandler();

	public BrowseAction(LightJDoc objDoc) {
		m_objDoc = objDoc;
	}

	public void setNewBrowseParam(BrowseActionParam objParam, Browse objBrowse) {
		m_objParam = objParam;
		m_objBrowse = objBrowse;
	}

	/**
	 * Opens a cursor on strSQL under the atom's variable name and returns its first page: every row
	 * when bAllLoad is set or the action is not a cursor, else s_nPageSize rows.
	 */
	public JCursorDBTable executeDBIO(String strSQL, String strVarName, int nDBIndex, boolean bAllLoad) throws PQRemoteException, PQDataServiceException, PQLocalDBException, PQSessionTimeOutException {
		DataSourceInfo objInfo = m_objDoc.getSQLModel().getStateManager(0).getLoginDataSourceInfo();
		int nPageSize = (bAllLoad || !m_objParam.isCursor()) ? 0 : s_nPageSize;

		DataService.setAtomInfo(m_objBrowse != null ? m_objBrowse.getVarName() : strVarName);
		return DataService.executeCusor(strSQL, m_objCursorHandler, strVarName, 0, nPageSize, nDBIndex,
				objInfo.getModuleKey(), strVarName, m_objDoc.getSQLModel().isLocalDB(nDBIndex));
	}
}
