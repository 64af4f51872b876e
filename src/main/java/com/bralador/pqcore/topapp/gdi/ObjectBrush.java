package com.bralador.pqcore.topapp.gdi;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.lightGdi.Color;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

/**
 * A solid brush of the GDI table. In the archive: colour (ARGB).
 */
public class ObjectBrush implements ISerializeX
{
    private Color m_objColor = null;

    public Color getColor() { return m_objColor; }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException
    {
        if( !ar.isStored() )
            m_objColor = new Color(ar.toUInt(), true);
    }
}
