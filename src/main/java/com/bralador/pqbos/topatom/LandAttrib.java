package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.lightGdi.Color;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Settings of an atom that shows a value: colours, border, alignment and the inquiry on change.
 * <p>
 * Archive (load only), after Attrib's values: int back colour (0xAARRGGBB), int border style
 * (1 = border), int border colour (0 = none), double border radius, int align (0x10 left, 0x40 right,
 * else centre), boolean auto load (an inquiry runs when the value changes).
 */
public class LandAttrib extends Attrib {

    protected Color m_objBackColor = new Color(0xFFFFFFFF, true);
    protected int m_nBorderStyle = 0;
    protected Color m_objColorBorder = null;
    protected int m_nBorderRadius = 0;
    protected int m_nAlign = 0;
    protected boolean m_bAutoLoad = false;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_objBackColor = new Color(ar.toInt(), true);
            m_nBorderStyle = ar.toInt();
            int nBorder = ar.toInt();
            m_objColorBorder = nBorder != 0 ? new Color(nBorder, true) : null;
            m_nBorderRadius = (int) ar.toDouble();
            m_nAlign = ar.toInt();
            m_bAutoLoad = ar.toBoolean();
        }
    }

    public Color getBackColor() {
        return m_objBackColor;
    }

    public void setBackColor(Color objColor) {
        m_objBackColor = objColor;
    }

    public int getBorderStyle() {
        return m_nBorderStyle;
    }

    public void setBorderStyle(int nStyle) {
        m_nBorderStyle = nStyle;
    }

    public Color getColorBorder() {
        return m_objColorBorder;
    }

    public int getBorderRadius() {
        return m_nBorderRadius;
    }

    public int getAlign() {
        return m_nAlign;
    }

    public boolean getIsAutoLoad() {
        return m_bAutoLoad;
    }
}
