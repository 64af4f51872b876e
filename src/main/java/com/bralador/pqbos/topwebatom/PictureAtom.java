package com.bralador.pqbos.topwebatom;

import android.content.Context;
import android.view.View;

import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.topatom.Touch;
import com.bralador.pqbos.topwebatom.control.PictureofAtom;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.lightGdi.Rectangle;

import java.util.HashMap;

/**
 * The picture atom: an image from a file, a URL or the server shown in a PictureofAtom. The user
 * gives it another through ImageViewActivity, whose answer (request 70) the form's activity hands
 * to the control.
 */
public class PictureAtom extends Touch {

    private PictureofAtom m_wndPicture;
    /**
     * The height change of the picture per row (the script index outside a scroll), kept as the
     * height of a Rectangle.
     */
    private HashMap<Integer, Rectangle> m_hmBoundsRect = new HashMap<Integer, Rectangle>();

    @Override
    protected View createControl(Context context) {
        m_wndPicture = new PictureofAtom(context, getVarName(), this);
        m_wndPicture.setLandStyle(getAttrib());
        return m_wndPicture;
    }

    public PictureofAtom getControl() {
        return m_wndPicture;
    }

    /**
     * A local path, a URL or a file name on the server; "" clears to the placeholder.
     */
    @Override
    public void setValue(String strValue) {
        if (StringLib.isEmpty(strValue))
            m_wndPicture.clearEmptyImage();
        else
            m_wndPicture.setValue(strValue);
    }

    @Override
    public String getValue() {
        return m_wndPicture != null ? m_wndPicture.getValue() : "";
    }

    public void setValue(byte[] arData) {
        m_wndPicture.setImage(arData, true);
    }

    /**
     * The image of the row: from the row data in an extension scroll, else the control's.
     */
    public byte[] getImageValue(int nRow) {
        if (getScrollAtom() instanceof ExtensionScrollAtom)
            return ((ExtensionScrollAtom) getScrollAtom()).getImgValue(nRow, getVarName());
        return m_wndPicture.getImage();
    }

    public HashMap<Integer, Rectangle> getBoundsRect() {
        return m_hmBoundsRect;
    }

    /**
     * @param nKind the kind of change; the picture reports its height (0)
     */
    public void addBoundsRect(int nRow, Rectangle rcBounds, int nKind) {
        m_hmBoundsRect.put(nRow, rcBounds);
    }

    public void moveNextAtom(int nRow) {
        moveNextTabAtom(nRow);
    }
}
