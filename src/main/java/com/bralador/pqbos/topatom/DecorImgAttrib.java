package com.bralador.pqbos.topatom;

import android.graphics.Bitmap;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

/**
 * Settings of a DecorImage. The image is the file at the image path (relative to the project
 * folder; a name ending in "gif" plays as an animation) or, when there is no such file, the GDI
 * image of the image key.
 * <p>
 * Archive (load only), after LookAttrib's values: String image path, int display type (see
 * DecorImageofAtom.getScaleType; 100 also opens the image enlarged on a tap), int image align (as
 * ScanAttrib), int rotate type (1..3 by 90, 180, 270 degrees), int flip type (1 left-right,
 * 2 upside down, 3 both), boolean check web.
 */
public class DecorImgAttrib extends LookAttrib {

    protected String m_strImagePath = "";
    protected int m_nDisplayType = 1;
    protected int m_nImageAlign = 0;
    protected int m_nRotateType = 0;
    protected int m_nFlipType = 0;
    protected boolean m_bCheckWeb = false;
    /**
     * The decoded image of the path, kept for report drawing.
     */
    protected Bitmap m_objBitmap = null;

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            m_strImagePath = ar.toStringX();
            m_nDisplayType = ar.toInt();
            m_nImageAlign = ar.toInt();
            m_nRotateType = ar.toInt();
            m_nFlipType = ar.toInt();
            m_bCheckWeb = ar.toBoolean();
        }
    }

    public String getImagePath() {
        return m_strImagePath;
    }

    public void setImagePath(String strPath) {
        m_strImagePath = strPath;
    }

    public Bitmap getBitmapImage() {
        return m_objBitmap;
    }

    public void setBitmapImage(Bitmap objBitmap) {
        m_objBitmap = objBitmap;
    }

    public int getDisplayType() {
        return m_nDisplayType;
    }

    public void setDisplayType(int nType) {
        m_nDisplayType = nType;
    }

    public int getImageAlign() {
        return m_nImageAlign;
    }

    public int getRotateType() {
        return m_nRotateType;
    }

    public int getFlipType() {
        return m_nFlipType;
    }

    public boolean isCheckWeb() {
        return m_bCheckWeb;
    }
}
