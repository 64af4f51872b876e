package com.bralador.pqcore.topapp.carrayx;

import java.util.ArrayList;

/**
 * Array of unsigned int values (kept as int).
 */
public class CUIntArray extends ArrayList<Integer>
{
    private static final long serialVersionUID = 1L;

    public void removeAll()
    {
        clear();
    }
}
