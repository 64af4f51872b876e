package com.bralador.pqbos.topwebatom.data;

import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topwebatom.PictureAtom;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

/**
 * An atom below a picture that grows with its image (picture type 5): it moves down by the
 * picture's height change.
 * <p>
 * Archive (load only): String variable name of the atom.
 */
public class BoundsStatus implements ISerializeX {

    private String m_strVarName = "";

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        if (!ar.isStored())
            m_strVarName = ar.toStringX();
    }

    /**
     * Puts the atom at its place as loaded, nHeight (model units, the whole change so far) lower.
     */
    public void setBoundStatus(LightJDoc objDoc, PictureAtom objPicture, int nHeight, int nRow) {
        Atom objAtom = objDoc.getAtomByVarName(m_strVarName);
        if (objAtom == null || objAtom == objPicture || objAtom.getOriginRect() == null)
            return;
        Rectangle rc = objAtom.getOriginRect().clone();
        rc.offset(0, nHeight);
        objAtom.moveControl(rc);
    }
}
