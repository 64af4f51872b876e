/*
 * Holds a result table for scripts: the constructor stores the reference, and getDataTable returns
 * that same object without copying it.
 */
package com.bralador.pqbos.script.server;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.pqcore.topapp.CObjectX;

/**
 * Script execution server over a result table.
 */
public class CDataTableServer extends CObjectX
{
    protected JBinDataTable m_objDataTable;

    public CDataTableServer(JBinDataTable objDataTable)
    {
        m_objDataTable = objDataTable;
    }

    public JBinDataTable getDataTable()
    {
        return m_objDataTable;
    }
}
