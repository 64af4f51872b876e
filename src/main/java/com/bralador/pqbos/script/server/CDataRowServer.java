package com.bralador.pqbos.script.server;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.pqcore.topapp.CObjectX;

/**
 * Script execution server over one row of a result (a table of one row).
 */
public class CDataRowServer extends CObjectX
{
    protected JBinDataTable m_objDataTable;

    public CDataRowServer(JBinDataTable objDataTable)
    {
        m_objDataTable = objDataTable;
    }

    public JBinDataTable getDataTable()
    {
        return m_objDataTable;
    }
}
