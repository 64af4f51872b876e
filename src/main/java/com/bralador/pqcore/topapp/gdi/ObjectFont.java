/*
 * Holds one GDI-table font and its text colour, rebuilt from the archive on load, while storing
 * writes nothing; GDIMgrBase compares these pairs to find or add a font key.
 */
package com.bralador.pqcore.topapp.gdi;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.lightGdi.Color;
import com.bralador.pqcore.library.lightGdi.Font;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

/**
 * A font of the GDI table with its text colour. In the archive: name, style, size, colour (ARGB).
 */
public class ObjectFont implements ISerializeX
{
    private Font m_objFont = null;
    private Color m_objColor = null;

    /**
     * readTable in GDIMgrBase creates each entry with getDeclaredConstructor().newInstance(), so
     * this no-argument constructor must stay.
     */
    public ObjectFont()
    {
    }

    public ObjectFont(Font objFont, Color objColor)
    {
        m_objFont = objFont;
        m_objColor = objColor;
    }

    public Font getFont() { return m_objFont; }
    public void setFont(Font objFont) { m_objFont = objFont; }

    public Color getColor() { return m_objColor; }
    public void setColor(Color objColor) { m_objColor = objColor; }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException
    {
        if( !ar.isStored() )
        {
            String strName = ar.toStringX();
            int nStyle = ar.toInt();
            m_objFont = new Font(strName, nStyle, ar.toInt());
            // A colour value read here is what GDIMgrBase.isSameFont compares through getARGB.
            m_objColor = new Color(ar.toUInt(), true);
        }
    }
}
