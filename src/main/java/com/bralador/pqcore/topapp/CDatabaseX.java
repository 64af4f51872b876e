package com.bralador.pqcore.topapp;

import com.bralador.pqcore.state.DataSourceInfo;

/**
 * A database of the model (its SQL index) on a data source. It is open when it has a data source
 * and a valid index.
 */
public class CDatabaseX
{
    private int m_nSQLIndex;
    private DataSourceInfo m_objDataSourceInfo;

    public CDatabaseX(int nSQLIndex, DataSourceInfo objDataSourceInfo)
    {
        m_nSQLIndex = nSQLIndex;
        m_objDataSourceInfo = objDataSourceInfo;
    }

    public boolean isOpen()
    {
        return m_objDataSourceInfo != null && m_nSQLIndex >= 0;
    }
}
