package com.bralador.pqbos.enterprise.param;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.pqbos.enterprise.define.QUERY_EVENT;
import com.bralador.pqbos.enterprise.define.SERVICE_DEFINE;
import com.bralador.pqbos.enterprise.define.SERVICE_EVENT_DEFINE;
import com.bralador.pqbos.toplight.LightJDoc;

import java.util.Hashtable;

/**
 * One run of an enterprise model service: the document whose atoms go with the request, the
 * service and its event, the WebQuery (its event and statements; ":VAR" in a statement stands for
 * the value of the atom VAR), and the answer: the service's result and message and the result table.
 */
public class ServiceParameter {

	private LightJDoc m_objDoc;
	private String m_strModelName;
	private SERVICE_DEFINE m_serviceName;
	private SERVICE_EVENT_DEFINE m_serviceEventName;
	private QUERY_EVENT m_eventName = QUERY_EVENT.DATATABLE;
	/** The var names of the atoms that go with the request; null for all */
	private Hashtable<String, String> m_htFilterAtoms;
	private String[] m_arQuery = new String[0];
	private boolean m_bResult;
	private String m_strMessage = "";
	private JBinDataTable m_objResultTable;

	public ServiceParameter(LightJDoc objDoc) {
		m_objDoc = objDoc;
		m_strModelName = objDoc.getFrameAttrib().getName();
	}

	public LightJDoc getDocument() {
		return m_objDoc;
	}

	public String getModelName() {
		return m_strModelName;
	}

	public SERVICE_DEFINE getServiceName() {
		return m_serviceName;
	}

	public void setServiceName(SERVICE_DEFINE serviceName) {
		m_serviceName = serviceName;
	}

	public SERVICE_EVENT_DEFINE getServiceEventName() {
		return m_serviceEventName;
	}

	public void setServiceEventName(SERVICE_EVENT_DEFINE serviceEventName) {
		m_serviceEventName = serviceEventName;
	}

	public QUERY_EVENT getEventName() {
		return m_eventName;
	}

	public void setEventName(QUERY_EVENT eventName) {
		m_eventName = eventName;
	}

	public Hashtable<String, String> getFilterAtoms() {
		return m_htFilterAtoms;
	}

	public void setFilterAtoms(Hashtable<String, String> htFilterAtoms) {
		m_htFilterAtoms = htFilterAtoms;
	}

	public String[] getQuery() {
		return m_arQuery;
	}

	public void setQuery(String... arQuery) {
		m_arQuery = arQuery;
	}

	public boolean isResult() {
		return m_bResult;
	}

	public String getMessage() {
		return m_strMessage;
	}

	public void setResult(boolean bResult, String strMessage) {
		m_bResult = bResult;
		m_strMessage = strMessage;
	}

	public JBinDataTable getResultTable() {
		return m_objResultTable;
	}

	public void setResultTable(JBinDataTable objResultTable) {
		m_objResultTable = objResultTable;
	}
}
