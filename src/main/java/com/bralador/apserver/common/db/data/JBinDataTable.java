package com.bralador.apserver.common.db.data;

import java.io.Serializable;

/**
 * A result table of the application server, sent by Java serialisation: rowData[row][column].
 */
public class JBinDataTable implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int rowCount = 0;
    public int colCount = 0;
    public Object[][] rowData = new Object[0][];
}
