package com.bralador.pqcore.state;

/**
 * The login state of the application: the data source that the login chose.
 */
public class StateManager
{
    private DataSourceInfo m_objLoginDataSourceInfo;

    public StateManager(DataSourceInfo objLoginDataSourceInfo)
    {
        m_objLoginDataSourceInfo = objLoginDataSourceInfo;
    }

    public DataSourceInfo getLoginDataSourceInfo()
    {
        return m_objLoginDataSourceInfo;
    }
}
