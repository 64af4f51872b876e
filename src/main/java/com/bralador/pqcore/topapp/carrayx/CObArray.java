package com.bralador.pqcore.topapp.carrayx;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

import java.util.ArrayList;

/**
 * Array of objects with the MFC names the model code uses. Loaded from the archive as the count,
 * then each element as an object (class name line and its values).
 */
public class CObArray extends ArrayList<Object> implements ISerializeX
{
    private static final long serialVersionUID = 1L;

    public int getCount()
    {
        return size();
    }

    public int getSize()
    {
        return size();
    }

    /** The element, or null for an index outside the array. */
    public Object getAt(int nIndex)
    {
        return 0 <= nIndex && nIndex < size() ? get(nIndex) : null;
    }

    public void removeAll()
    {
        clear();
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException
    {
        if( !ar.isStored() )
        {
            clear();
            int nCount = ar.toInt();
            while( nCount-- > 0 )
                add(ar.readObject());
        }
    }
}
