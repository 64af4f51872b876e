package com.bralador.pqbos.topwebatom;

import com.bralador.pqbos.topatom.LandAttrib;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.carrayx.CObArray;

/**
 * Settings of a picture.
 * <p>
 * Archive (load only), after LandAttrib's values: int picture type (0 centre, 1 stretch, 3 fit,
 * 4 zoomable, 5 fit to the width and grow with the image), int input type (1 a menu of the ways,
 * 3 gallery, others camera), boolean read only, int click effect (0 none, else a ripple), then the
 * atoms that move with the picture's height: int count and each BoundsStatus as an object.
 */
public class PictureAttrib extends LandAttrib {

    private int m_nPictureType = 0;
    private int m_nDefaultInputType = 0;
    private boolean m_bReadOnly = false;
    private int m_nClickEffect = 0;
    private CObArray m_oaBoundsStatus = new CObArray();

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_nPictureType = ar.toInt();
            m_nDefaultInputType = ar.toInt();
            m_bReadOnly = ar.toBoolean();
            m_nClickEffect = ar.toInt();
            m_oaBoundsStatus.serialize(ar);
        }
    }

    public int getPictureType() {
        return m_nPictureType;
    }

    public int getDefaultInputType() {
        return m_nDefaultInputType;
    }

    public boolean getReadOnly() {
        return m_bReadOnly;
    }

    public int getClickEffect() {
        return m_nClickEffect;
    }

    public CObArray getBoundsStatus() {
        return m_oaBoundsStatus;
    }
}
