package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Settings of a scroll atom (an atom that repeats its bound atoms in rows).
 * <p>
 * Archive (load only), after LandAttrib's values: boolean update serial number (a save also
 * renumbers the rows' serial numbers).
 */
public class ScrollAttrib extends LandAttrib {

    protected boolean m_bUpdateSerialNum = false;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored())
            m_bUpdateSerialNum = ar.toBoolean();
    }

    public boolean getIsUpdateSerialNum() {
        return m_bUpdateSerialNum;
    }

    public void setIsUpdateSerialNum(boolean bUpdate) {
        m_bUpdateSerialNum = bUpdate;
    }
}
