package com.bralador.pqbos.sql;

import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqcore.state.StateManager;

/**
 * How the document's SQL reaches a database: the login state (its data source) and whether the
 * model's databases are the one on the device ("local.topcomm" setting).
 */
public class SQLModel {
	private StateManager m_objStateManager;
	private EnvironmentInfo m_objEnvironmentInfo;

	public SQLModel(StateManager objStateManager, EnvironmentInfo objEnvironmentInfo) {
		m_objStateManager = objStateManager;
		m_objEnvironmentInfo = objEnvironmentInfo;
	}

	/**
	 * The state manager of a login; there is one login (index 0), other indexes give null.
	 */
	public StateManager getStateManager(int nIndex) {
		return nIndex == 0 ? m_objStateManager : null;
	}

	/**
	 * Resolves the owner marks "_OWNER_(n)" of the table masters: the tables are reached in the
	 * login's own schema, so the marks of DB nDBIndex are dropped.
	 */
	public String convertQuery(String strSQL, int nDBIndex) {
		return strSQL.replace("_OWNER_(" + nDBIndex + ")", "");
	}

	/** true when the model's databases are the local one on the device. */
	public boolean isLocalDB(int nDBIndex) {
		return m_objEnvironmentInfo != null && m_objEnvironmentInfo.isLocalTopcomm();
	}
}
