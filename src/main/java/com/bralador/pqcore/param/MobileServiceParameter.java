/*
 * Carries one mobile service call both ways. The service name set at construction picks the
 * action, and the caller may add a model name. The service writes its answer into the same object,
 * either the model UID or a result table.
 */
package com.bralador.pqcore.param;

import com.bralador.apserver.common.db.data.JBinDataTable;

import java.io.Serializable;

/**
 * Request to MobileService.do and its answer. "TransactionManagerForAndroid" registers the model
 * and answers its UID; "GetDepList" answers the department table.
 */
public class MobileServiceParameter implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String m_strServiceName;
    /**
     * Both strings start as "" so their getters never return null unless a caller sets null.
     */
    private String m_strModelName = "";
    private String m_strModelUID = "";
    /**
     * Null until the service stores a table here.
     */
    private JBinDataTable m_objResultTable = null;

    public MobileServiceParameter(String strServiceName)
    {
        m_strServiceName = strServiceName;
    }

    public String getServiceName() { return m_strServiceName; }

    public String getModelName() { return m_strModelName; }
    public void setModelName(String strModelName) { m_strModelName = strModelName; }

    public String getModelUID() { return m_strModelUID; }
    public void setModelUID(String strModelUID) { m_strModelUID = strModelUID; }

    public JBinDataTable getResultTable() { return m_objResultTable; }
    public void setResultTable(JBinDataTable objResultTable) { m_objResultTable = objResultTable; }
}
