package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Settings of an action atom (a button): next to its image (Attrib's image key) the image shown
 * while it is pressed.
 * <p>
 * Archive (load only), after LandAttrib's values: int rollover image key (-1 none).
 */
public class ActionAttrib extends LandAttrib {

    protected int m_nRolloverKey = -1;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored())
            m_nRolloverKey = ar.toInt();
    }

    public int getRolloverKey() {
        return m_nRolloverKey;
    }
}
