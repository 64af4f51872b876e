package com.bralador.pqcore.state;

/**
 * The data source a user works on: the DB index and the module key the server resolves.
 */
public class DataSourceInfo
{
    private int m_nDBIndex;
    private String m_strModuleKey;

    public DataSourceInfo(int nDBIndex, String strModuleKey)
    {
        m_nDBIndex = nDBIndex;
        m_strModuleKey = strModuleKey;
    }

    public int getDBIndex() { return m_nDBIndex; }

    public String getModuleKey() { return m_strModuleKey; }
}
