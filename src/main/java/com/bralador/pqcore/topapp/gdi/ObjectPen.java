/*
 * Holds one GDI-table pen, filled from the archive in the order colour, width, dash style; before
 * loading it has a null colour, width 1 and dash style 0.
 */
package com.bralador.pqcore.topapp.gdi;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.lightGdi.Color;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

/**
 * A pen of the GDI table. In the archive: colour (ARGB), width, dash style (0 solid).
 */
public class ObjectPen implements ISerializeX
{
    private Color m_objColor = null;
    private float m_fWidth = 1;
    private int m_nDashStyle = 0;

    public Color getColor() { return m_objColor; }

    public float getWidth() { return m_fWidth; }

    public int getDashStyle() { return m_nDashStyle; }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException
    {
        if( !ar.isStored() )
        {
            m_objColor = new Color(ar.toUInt(), true);
            // The width comes from the archive as a double and is narrowed to float.
            m_fWidth = (float) ar.toDouble();
            m_nDashStyle = ar.toInt();
        }
    }
}
