package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * The required-input settings of an input; InputAttrib adds the rest.
 * <p>
 * Archive (load only), after LandAttrib's values: boolean required, boolean required in a scroll row.
 */
public class InputScndAttrib extends LandAttrib {

    protected boolean m_bSureInput = false;
    protected boolean m_bSureInputScroll = false;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_bSureInput = ar.toBoolean();
            m_bSureInputScroll = ar.toBoolean();
        }
    }

    public boolean getIsSureInput() {
        return m_bSureInput;
    }

    public void setIsSureInput(boolean bSureInput) {
        m_bSureInput = bSureInput;
    }

    public void setIsSureInputScroll(boolean bSureInput) {
        m_bSureInputScroll = bSureInput;
    }
}
