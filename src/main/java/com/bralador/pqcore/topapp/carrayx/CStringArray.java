package com.bralador.pqcore.topapp.carrayx;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Array of strings (a row of a result table may also hold other cell objects). In the archive:
 * the count, then one string per line.
 */
public class CStringArray extends CObArray
{
    private static final long serialVersionUID = 1L;

    /** The elements as text; null stays null. */
    public String[] toStringArray()
    {
        String[] arValue = new String[size()];
        for( int i = 0; i < arValue.length; i++ )
            arValue[i] = get(i) == null ? null : get(i).toString();
        return arValue;
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException
    {
        if( !ar.isStored() )
        {
            clear();
            int nCount = ar.toInt();
            while( nCount-- > 0 )
                add(ar.toStringX());
        }
    }
}
