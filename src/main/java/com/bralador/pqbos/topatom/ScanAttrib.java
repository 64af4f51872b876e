package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Settings of a Scan (image field).
 * <p>
 * Archive (load only), after LandAttrib's values: boolean read only, int input type (3 the gallery,
 * 5 a signature drawn on the field, any other the camera), int display type (see
 * DecorImageofAtom.getScaleType), int image align (1, 2, 4 top left/centre/right, 16, 32, 64 middle,
 * 256, 512, 1024 bottom), int rotate type (1..3 by 90, 180, 270 degrees), int flip type (1
 * left-right, 2 upside down, 3 both).
 */
public class ScanAttrib extends LandAttrib {

    protected boolean m_bReadOnly = false;
    protected int m_nDefaultInputType = 1;
    protected int m_nLabelDisplayType = 1;
    protected int m_nImageAlign = 0;
    protected int m_nRotateType = 0;
    protected int m_nFlipType = 0;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_bReadOnly = ar.toBoolean();
            m_nDefaultInputType = ar.toInt();
            m_nLabelDisplayType = ar.toInt();
            m_nImageAlign = ar.toInt();
            m_nRotateType = ar.toInt();
            m_nFlipType = ar.toInt();
        }
    }

    public boolean getReadOnly() {
        return m_bReadOnly;
    }

    public void setReadOnly(boolean bReadOnly) {
        m_bReadOnly = bReadOnly;
    }

    public int getDefaultInputType() {
        return m_nDefaultInputType;
    }

    public void setDefaultInputType(int nType) {
        m_nDefaultInputType = nType;
    }

    public int getLabelDisplayType() {
        return m_nLabelDisplayType;
    }

    public void setLabelDisplayType(int nType) {
        m_nLabelDisplayType = nType;
    }

    public int getimageAlign() {
        return m_nImageAlign;
    }

    public void setimageAlign(int nAlign) {
        m_nImageAlign = nAlign;
    }

    public int getRotateType() {
        return m_nRotateType;
    }

    public void setRotateType(int nType) {
        m_nRotateType = nType;
    }

    public int getFlipType() {
        return m_nFlipType;
    }

    public void setFlipType(int nType) {
        m_nFlipType = nType;
    }
}
