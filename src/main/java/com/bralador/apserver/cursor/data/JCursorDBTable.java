package com.bralador.apserver.cursor.data;

import com.bralador.apserver.common.db.data.JBinDataTable;

import java.io.Serializable;

/**
 * One page of a server cursor: the rows, and whether more rows remain after them.
 */
public class JCursorDBTable implements Serializable
{
    private static final long serialVersionUID = 1L;

    public JBinDataTable TABLE = null;
    public boolean CURSOR_REMAIN = false;
}
