package com.bralador.pqcore.topapp.clistx;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

import java.util.ArrayList;

/**
 * List of objects with the MFC names the model code uses. In the archive: the count, then each
 * element as an object (class name line and its values).
 */
public class CObList extends ArrayList<Object> implements ISerializeX
{
    private static final long serialVersionUID = 1L;

    public void addTail(Object obj)
    {
        add(obj);
    }

    public int getCount()
    {
        return size();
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
