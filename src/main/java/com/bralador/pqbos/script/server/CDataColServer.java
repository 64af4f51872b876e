package com.bralador.pqbos.script.server;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.pqcore.topapp.CObjectX;

/**
 * Script execution server over one column of a result (a table of one column).
 */
public class CDataColServer extends CObjectX
{
    protected JBinDataTable m_objDataTable;

    public CDataColServer(JBinDataTable objDataTable)
    {
        m_objDataTable = objDataTable;
    }

    public JBinDataTable getDataTable()
    {
        return m_objDataTable;
    }
}
