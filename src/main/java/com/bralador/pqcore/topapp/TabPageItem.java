package com.bralador.pqcore.topapp;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.lightGdi.Color;
import com.bralador.pqcore.library.lightGdi.Font;

/**
 * One page tab of a tab view: its label, label colour, background colour and the label font when
 * selected. In the archive: name, fore colour, back colour (ARGB), font name, style, size.
 */
public class TabPageItem implements ISerializeX
{
    private String m_strTabName = "";
    private Color m_objForeColor = null;
    private Color m_objBackColor = null;
    private Font m_objSelectFont = null;

    public String getTabName() { return m_strTabName; }

    public Color getForeColor() { return m_objForeColor; }

    public Color getBackColor() { return m_objBackColor; }

    public Font getSelectFont() { return m_objSelectFont; }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException
    {
        if( !ar.isStored() )
        {
            m_strTabName = ar.toStringX();
            m_objForeColor = new Color(ar.toUInt(), true);
            m_objBackColor = new Color(ar.toUInt(), true);
            String strName = ar.toStringX();
            int nStyle = ar.toInt();
            m_objSelectFont = new Font(strName, nStyle, ar.toInt());
        }
    }
}
