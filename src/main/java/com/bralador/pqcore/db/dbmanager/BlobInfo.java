package com.bralador.pqcore.db.dbmanager;

import java.io.Serializable;

/**
 * A binary value to store in one field of the rows that the where clause picks.
 */
public class BlobInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private byte[] m_arData;
    private String m_strTable;
    private String m_strField;
    private String m_strWhere;

    public BlobInfo(byte[] arData, String strTable, String strField, String strWhere)
    {
        m_arData = arData;
        m_strTable = strTable;
        m_strField = strField;
        m_strWhere = strWhere;
    }

    public byte[] getData() { return m_arData; }

    public String getTable() { return m_strTable; }

    public String getField() { return m_strField; }

    public String getWhere() { return m_strWhere; }
}
