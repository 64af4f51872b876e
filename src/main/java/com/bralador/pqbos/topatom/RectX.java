package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * An atom with a place on the form.
 * Archive (load only), after Atom's values: int left, int top, int width, int height in model units.
 */
public class RectX extends Atom {

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            int nLeft = ar.toInt();
            int nTop = ar.toInt();
            m_rc = new Rectangle(nLeft, nTop, ar.toInt(), ar.toInt());
            m_rcOrigin = m_rc.clone();
        }
    }
}
