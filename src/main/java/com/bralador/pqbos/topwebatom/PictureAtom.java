package com.bralador.pqbos.topwebatom;

import android.content.Context;
import android.view.View;

import com.bralador.pqbos.topatom.ExtensionScrollAtom;
import com.bralador.pqbos.topatom.Touch;
import com.bralador.pqbos.topwebatom.control.PictureofAtom;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.File;
import java.util.HashMap;

/**
 * The picture atom: an image from a file, a URL or the server shown in a PictureofAtom. The user
 * gives it another through ImageViewActivity, whose answer (request 70) the form's activity hands
 * to the control.
 * <p>
 * Script: action 598 uploads the picture shown to the server (its /ups/Upload.do) under the file
 * name of argument 1, which a value then shows from the server; 9 when there is no picture or the
 * upload fails.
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

    @Override
    public int action(int wPropID, CVariantX[] pvaArgs, CVariantX pRetVal) throws PQScriptException {
        if (wPropID != 598)
            return super.action(wPropID, pvaArgs, pRetVal);
        if (m_wndPicture == null)
            return 7;
        String strImageFile = m_wndPicture.getReadImageFile();
        if (pvaArgs == null || pvaArgs.length < 2 || StringLib.isEmpty(strImageFile))
            return 9;
        String strUrl = m_objDoc.getEnvironmentInfo().getServerAddress() + "/ups/Upload.do";
        return m_wndPicture.executeHttpFileAction(strUrl, pvaArgs[1].toStringX(), new File(strImageFile)) ? 0 : 9;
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
