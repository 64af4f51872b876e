package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

/**
 * One column of a browse or a tree: its label, the field it shows, its width and alignment.
 * <p>
 * Archive (load only): String label, String field name, int width (model units), int align type
 * (0 left, 1 right, 2 centre).
 */
public class BrowseAtom implements ISerializeX {

    protected String m_strColumnLabel = "";
    protected String m_strFieldName = "";
    protected int m_nColumnWidth = 100;
    protected int m_nRealLen = 100;
    protected int m_nFieldLength = 100;
    protected int m_nAlignType = 0;

    public BrowseAtom() {
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        if (!ar.isStored()) {
            m_strColumnLabel = ar.toStringX();
            m_strFieldName = ar.toStringX();
            m_nColumnWidth = ar.toInt();
            m_nRealLen = m_nColumnWidth;
            m_nFieldLength = m_nColumnWidth;
            m_nAlignType = ar.toInt();
        }
    }

    public String getColumLabel() {
        return m_strColumnLabel;
    }

    public void setColumnLabel(String strLabel) {
        m_strColumnLabel = strLabel;
    }

    public String getFieldName() {
        return m_strFieldName;
    }

    public int getColumnWidth() {
        return m_nColumnWidth;
    }

    public void setColumnWidth(int nWidth) {
        m_nColumnWidth = nWidth;
    }

    /** The width the data of the column takes. */
    public void setRealLen(int nLen) {
        m_nRealLen = nLen;
    }

    public void setFieldLength(int nLength) {
        m_nFieldLength = nLength;
    }

    public int getAlignType() {
        return m_nAlignType;
    }

    public void setAlignType(int nAlignType) {
        m_nAlignType = nAlignType;
    }
}
