package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Settings of a look atom: its title and the vertical alignment of the title.
 * <p>
 * Archive (load only), after LandAttrib's values: String title, int line align.
 */
public class LookAttrib extends LandAttrib {

    protected String m_strTitle = "";
    protected int m_nLineAlign = 0;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_strTitle = ar.toStringX();
            m_nLineAlign = ar.toInt();
        }
    }

    public String getTitle() {
        return m_strTitle;
    }

    public int getLineAlign() {
        return m_nLineAlign;
    }
}
