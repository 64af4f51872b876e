/*
 * Backs an image-input field with a ScanofAtom view, either on its own or as a cell in a scroll
 * list, and serves the script calls that read, set and act on its image. getProperty, setProperty
 * and action accept each ID in a short and a long form, map both to the long one and pass it to a
 * typed handler; the row-indexed forms first find the row's view in the list. In an
 * ExtensionScrollAtom list, images live in the list's row data, so setters write there and mark
 * the row as updated instead of painting a view. Other paths crop, resize, save as PNG, JPEG or
 * 1-bit BMP, rename the backing file and play animations. createControl(Context) must run first,
 * because most methods read m_wndImage directly.
 */
package com.bralador.pqbos.topatom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.common.util.Base64Utils;
import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.R;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.script.server.CImageServer;
import com.bralador.pqbos.topatom.control.ExtensionScrollofAtom;
import com.bralador.pqbos.topatom.control.ScanofAtom;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.BitmapLib;
import com.bralador.pqcore.library.StringLib;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registered as the view's OnAtomExcuteListenr in both createControl overloads, so taps on any of
 * its views end in onAtomExcute.
 */
public class Scan extends Touch implements ScrollType, ScanofAtom.OnAtomExcuteListenr {
    /**
     * The standalone view, set only by createControl(Context) and null until then. Row views made
     * by the other overload are never stored here, yet several row paths still read this field
     * (file name, animations, clearing).
     */
    protected ScanofAtom m_wndImage = null;
    /**
     * Last non-empty query passed to the row setValue, or any value given to setScrollQuery, which
     * may also be empty.
     */
    public String m_strQuery = "";

    /**
     * Writes nothing beyond the base class's fields, so image bytes are not part of the archive.
     */
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
    }

    /**
     * Builds the single view this atom owns and keeps it in m_wndImage. The activity context from
     * the document is used, not the context argument.
     */
    protected View createControl(Context context) {
        this.m_wndImage = new ScanofAtom(this.m_objDoc.getActivityCtx(), this.getVarName(), this);
        this.m_wndImage.setLandStyle(this.getAttrib());
        return this.m_wndImage;
    }

    /**
     * Makes a fresh, unstored view for one list cell, marked as scrolling and placed at the given
     * row and column. It shares this atom's attribute object with every other cell and with
     * m_wndImage.
     */
    protected View createControl(Context context, int nRow, int nCol) {
        ScanofAtom wnd = new ScanofAtom(this.m_objDoc.getActivityCtx(), this.getVarName(), this);
        wnd.setIsScroll(true);
        wnd.setLandStyle(this.getAttrib());
        wnd.setScrollPosition(nRow, nCol);
        return wnd;
    }

    public void setDualViewLayout(View wndChild) {
        super.setDualViewLayout(wndChild);
    }

    /**
     * Makes the child visible again, resets the layout and detaches the owner activity, so the
     * view drops its link to the activity once it is back in normal layout.
     */
    public void restoreLayout(View wndChild) {
        wndChild.setVisibility(View.VISIBLE);
        this.resetLayout(false);
        ((ScanofAtom)wndChild).setOwnerActivity(null);
    }

    /**
     * The base class is torn down before the view. A call before createControl(Context) has set
     * m_wndImage fails on the null field.
     */
    public void onDestroyProc() {
        super.onDestroyProc();
        this.m_wndImage.onDestroyProc();
    }

    public View getAlterView() {
        return this.m_wndImage;
    }

    /**
     * Report drawing paints the base item, then the stored image scaled into the atom's rectangle.
     * A hidden atom, an atom inside a list, or one with no image bytes gets only the base item.
     */
    public void drawItemReport(Paint paint, Canvas canvas) {
        super.drawItem(paint, canvas);
        if (!this.m_pAttrib.isHidden()) {
            if (this.getScrollAtom() == null) {
                Rect rc = GraphicLib.getScaleRect(this.getRect());
                byte[] abyteImage = this.m_wndImage.getImage();
                if (abyteImage != null && 0 < abyteImage.length) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(abyteImage, 0, abyteImage.length);
                    GraphicLib.drawImageRect(paint, canvas, bmp, rc);
                }
            }

        }
    }

    public void setFocusAtom() {
        this.m_wndImage.setFocusControl();
    }

    /**
     * Inside an ExtensionScrollAtom list, the clear is posted to the main looper, so it runs on
     * the UI thread after this method returns. Otherwise it runs at once, on the calling thread.
     */
    public void clearEmptyImage() {
        if (this.getScrollAtom() != null && this.getScrollAtom() instanceof ExtensionScrollAtom) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Scan.this.m_wndImage.clearEmptyImage();
                }
            });
        } else {
            this.m_wndImage.clearEmptyImage();
        }

    }

    public void moveNextAtom(int nRowIndex) {
        this.moveNextTabAtom(nRowIndex);
    }

    /**
     * Null clears the view instead of being stored, so setValue(null) is the way to empty the
     * field.
     */
    public void setValue(byte[] aydata) {
        if (aydata != null) {
            this.m_wndImage.setImage(aydata);
        } else {
            this.m_wndImage.clearEmptyImage();
        }

    }

    /**
     * Only does anything inside a scroll list, and null data is ignored instead of clearing,
     * unlike the single-argument form. The query is replaced only by a non-empty string, so an
     * empty one keeps the previous query.
     */
    public void setValue(byte[] aydata, int nRowIndex, String strQuery) {
        if (!StringLib.isEmpty(strQuery)) {
            this.m_strQuery = strQuery;
        }

        if (aydata != null) {
            Scrollable pListCtrl = this.getScrollAtom();
            if (pListCtrl != null) {
                ScanofAtom wnd;
                // The extension list is asked for the row's view with the flag false; if the row
                // has no view, the bytes are dropped here.
                if (pListCtrl instanceof ExtensionScrollAtom) {
                    wnd = (ScanofAtom)((ExtensionScrollAtom)pListCtrl).getAtomView(this, nRowIndex, false);
                    if (wnd != null) {
                        // The cleared flag is reset before the image is set, so the view no longer
                        // counts as cleared.
                        wnd.m_bisCleared = false;
                        // -1 means no row; any other index repositions the reused view to that row
                        // with no column before the image is applied.
                        if (nRowIndex != -1) {
                            wnd.setScrollPosition(nRowIndex, -1);
                        }

                        wnd.setImage(aydata);
                    }
                } else {
                    // Plain scroll lists return their row view directly, with no row
                    // repositioning.
                    wnd = (ScanofAtom)pListCtrl.getAtomView(this, nRowIndex);
                    if (wnd != null) {
                        wnd.m_bisCleared = false;
                        wnd.setImage(aydata);
                    }
                }
            }
        }

    }

    public String getScrollQuery() {
        return this.m_strQuery;
    }

    public void setScrollQuery(String strQuery) {
        this.m_strQuery = strQuery;
    }

    /**
     * An empty path goes to the view unchanged, while other paths are first resolved against the
     * project by getFilePath; -1 tells the view there is no row.
     */
    public void setValue(String strFilePath) {
        if (StringLib.isEmpty(strFilePath)) {
            this.m_wndImage.setImage(strFilePath, -1);
        } else {
            this.m_wndImage.setImage(this.getFilePath(strFilePath), -1);
        }

    }

    /**
     * getValue and getPathValue both return the view's path string, and an empty string when the
     * view has not been created.
     */
    public String getValue() {
        return this.m_wndImage != null ? this.m_wndImage.getValue() : "";
    }

    public String getPathValue() {
        return this.m_wndImage != null ? this.m_wndImage.getValue() : "";
    }

    /**
     * Encodes the image bytes as Base64; no image encodes an empty array. Any exception is printed
     * and leaves the result as an empty string.
     */
    public String getBase64Data() {
        String strResult = "";

        try {
            byte[] abyteData = new byte[0];
            if (this.getImageValue() != null) {
                abyteData = this.getImageValue();
            }

            strResult = Base64Utils.encode(abyteData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strResult;
    }

    /**
     * Raw bytes held by the standalone view, or null when the view does not exist or holds no
     * image.
     */
    public byte[] getImageValue() {
        return this.m_wndImage != null ? this.m_wndImage.getImage() : null;
    }

    /**
     * Where the bytes come from depends on the container: an extension list looks them up in its
     * row data by row and variable name, a plain list reads its row view, and a standalone atom
     * reads m_wndImage.
     */
    public byte[] getImageValue(int nRow) {
        Scrollable pListCtrl = this.getScrollAtom();
        if (pListCtrl != null) {
            if (pListCtrl instanceof ExtensionScrollAtom) {
                return ((ExtensionScrollAtom)pListCtrl).getImgValue(nRow, this.getVarName());
            } else {
                // The row view is used as returned; a row without a view makes getImage fail.
                ScanofAtom wnd = (ScanofAtom)pListCtrl.getAtomView(this, nRow);
                return wnd.getImage();
            }
        } else {
            return this.m_wndImage != null ? this.m_wndImage.getImage() : null;
        }
    }

    /**
     * Produces a 1x1 PNG of a freshly created ARGB_8888 bitmap, whose pixels start fully
     * transparent. PNG is lossless, so the quality value 60 has no effect.
     */
    public byte[] getDumpImageValue() {
        Bitmap dumpImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream outDumpData = new ByteArrayOutputStream();
        dumpImage.compress(Bitmap.CompressFormat.PNG, 60, outDumpData);
        return outDumpData.toByteArray();
    }

    /**
     * Always returns true. The image is cleared only when bScreen is true and bInputOnly is false;
     * in the other cases nothing changes.
     */
    public boolean clearContent(boolean bLoadfield, boolean bScreen, boolean bInputOnly) {
        if (bInputOnly) {
            return true;
        } else if (!bScreen) {
            return true;
        } else {
            this.clearEmptyImage();
            return true;
        }
    }

    /**
     * Passes bScreen true and bInputOnly false, so a refresh always clears the image.
     */
    public boolean refresh() {
        return this.clearContent(false, true, false);
    }

    public String getImagePath() {
        return this.m_wndImage.getReadImageFile();
    }

    public void openActionImageView() {
        this.m_wndImage.openActionImageView();
    }

    /**
     * Forwarded only when the view exists; the attribute's disable flag is not changed here,
     * unlike set_ImageProperty with 253.
     */
    public void setEnabled(boolean enable) {
        if (this.m_wndImage != null) {
            this.m_wndImage.setEnabledScan(enable);
        }

    }

    /**
     * Each case pair maps a short index and its long ID to the long ID, so 0 and 203 both read the
     * image. IDs not listed return 3 and leave pvRetValue untouched.
     */
    public int getProperty(int wNameID, CVariantX[] pvaArgList, CVariantX pvRetValue) {
        switch (wNameID) {
            case 0:
            case 203:
                return this.get_ImageProperty(203, pvaArgList, pvRetValue);
            case 1:
            case 307:
                return this.get_FieldProperty(307, pvaArgList, pvRetValue);
            case 2:
            case 308:
                return this.get_FieldProperty(308, pvaArgList, pvRetValue);
            case 3:
            case 309:
                return this.get_FieldProperty(309, pvaArgList, pvRetValue);
            case 4:
            case 342:
                return this.get_FieldProperty(342, pvaArgList, pvRetValue);
            case 10:
            case 286:
                return this.get_GdiProperty(286, pvaArgList, pvRetValue);
            case 11:
            case 287:
                return this.get_GdiProperty(287, pvaArgList, pvRetValue);
            case 12:
            case 253:
                return this.get_GdiProperty(253, pvaArgList, pvRetValue);
            case 14:
            case 302:
                return this.get_RefProperty(302, pvaArgList, pvRetValue);
            case 15:
            case 303:
                return this.get_RefProperty(303, pvaArgList, pvRetValue);
            case 16:
            case 304:
                return this.get_RefProperty(304, pvaArgList, pvRetValue);
            case 17:
            case 251:
                return this.get_AtomProperty(251, pvaArgList, pvRetValue);
            case 18:
            case 300:
                return this.get_AtomProperty(300, pvaArgList, pvRetValue);
            case 19:
            case 301:
                return this.get_AtomProperty(301, pvaArgList, pvRetValue);
            case 24:
            case 325:
                return this.get_EtcProperty(325, pvaArgList, pvRetValue);
            case 25:
            case 549:
                return this.get_ImageProperty(549, pvaArgList, pvRetValue);
            case 26:
            case 851:
                return this.get_ImageProperty(851, pvaArgList, pvRetValue);
            default:
                return 3;
        }
    }

    /**
     * Uses the same two-form IDs as getProperty, but the set lists differ: 286 goes to
     * set_ImageProperty here (which forwards some values to the GDI setter), while getProperty
     * reads it through get_GdiProperty. Unknown IDs return 3.
     */
    public int setProperty(int wNameID, CVariantX[] pvaArgList, CVariantX pvNewValue) {
        switch (wNameID) {
            case 0:
            case 203:
                return this.set_ImageProperty(203, pvaArgList, pvNewValue);
            case 5:
            case 282:
                return this.set_ImageProperty(282, pvaArgList, pvNewValue);
            case 6:
            case 266:
                return this.set_ImageProperty(266, pvaArgList, pvNewValue);
            case 7:
            case 283:
                return this.set_ImageProperty(283, pvaArgList, pvNewValue);
            case 8:
            case 284:
                return this.set_ImageProperty(284, pvaArgList, pvNewValue);
            case 10:
            case 286:
                return this.set_ImageProperty(286, pvaArgList, pvNewValue);
            case 11:
            case 287:
                return this.set_GdiProperty(287, pvaArgList, pvNewValue);
            case 12:
            case 253:
                return this.set_GdiProperty(253, pvaArgList, pvNewValue);
            case 15:
            case 303:
                return this.set_RefProperty(303, pvaArgList, pvNewValue);
            case 16:
            case 304:
                return this.set_RefProperty(304, pvaArgList, pvNewValue);
            case 17:
            case 251:
                return this.set_AtomProperty(251, pvaArgList, pvNewValue);
            case 18:
            case 300:
                return this.set_AtomProperty(300, pvaArgList, pvNewValue);
            case 19:
            case 301:
                return this.set_AtomProperty(301, pvaArgList, pvNewValue);
            case 20:
            case 245:
                return this.set_AtomProperty(245, pvaArgList, pvNewValue);
            case 24:
            case 325:
                return this.set_EtcProperty(325, pvaArgList, pvNewValue);
            case 25:
            case 549:
                return this.set_ImageProperty(549, pvaArgList, pvNewValue);
            case 26:
            case 851:
                return this.set_ImageProperty(851, pvaArgList, pvNewValue);
            default:
                return 3;
        }
    }

    /**
     * Sets a property on one list row. Outside a list it returns 0 without doing anything, and
     * only IDs 203, 286, 253 and 851 (or their short forms) are handled; the rest return 3.
     */
    public int setProperty(int wNameID, CVariantX[] pvaArgList, CVariantX pvNewValue, int nRowIndex) throws PQScriptException {
        Scrollable plistCtrl = this.getScrollAtom();
        if (plistCtrl != null) {
            ScanofAtom wnd = null;
            if (plistCtrl instanceof ExtensionScrollAtom) {
                // Registers the row view with the list under the variable name (the view's tag)
                // as having changed properties. A row without a view registers nothing.
                wnd = (ScanofAtom)((ExtensionScrollAtom)plistCtrl).getAtomView(this, nRowIndex, false);
                ((ExtensionScrollAtom)plistCtrl).addChangedPropertyView(nRowIndex, this.getVarName(), wnd);
            } else {
                wnd = (ScanofAtom)plistCtrl.getAtomView(this, nRowIndex);
            }

            // wnd may be null when the row has no view. Only ID 203 checks for this (returning 7);
            // the others use wnd directly.
            switch (wNameID) {
                case 0:
                case 203:
                    return this.set_ImageProperty(wnd, 203, pvaArgList, pvNewValue, nRowIndex);
                case 10:
                case 286:
                    return this.set_ImageProperty(wnd, 286, pvaArgList, pvNewValue, nRowIndex);
                case 12:
                case 253:
                    return this.set_ImageProperty(wnd, 253, pvaArgList, pvNewValue, nRowIndex);
                case 26:
                case 851:
                    return this.set_ImageProperty(wnd, 851, pvaArgList, pvNewValue, nRowIndex);
                default:
                    return 3;
            }
        } else {
            // Without a list there is no row to address, so the call succeeds with no effect.
            return 0;
        }
    }

    /**
     * Reads image data, file name or input type for one row. Outside a list it returns 0 and
     * leaves pvRetValue unset.
     */
    public int getProperty(int wNameID, CVariantX[] pvaArgList, CVariantX pvRetValue, int nRowIndex) throws PQScriptException {
        Scrollable plistCtrl = this.getScrollAtom();
        if (plistCtrl != null) {
            ScanofAtom wnd = null;
            if (plistCtrl instanceof ExtensionScrollAtom) {
                wnd = (ScanofAtom)((ExtensionScrollAtom)plistCtrl).getAtomView(this, nRowIndex, false);
            } else {
                wnd = (ScanofAtom)plistCtrl.getAtomView(this, nRowIndex);
            }

            switch (wNameID) {
                case 0:
                case 203:
                    return this.get_ImageProperty(wnd, 203, pvaArgList, pvRetValue, nRowIndex);
                case 25:
                case 549:
                    return this.get_ImageProperty(wnd, 549, pvaArgList, pvRetValue, nRowIndex);
                case 26:
                case 851:
                    return this.get_ImageProperty(wnd, 851, pvaArgList, pvRetValue, nRowIndex);
                default:
                    return 3;
            }
        } else {
            return 0;
        }
    }

    /**
     * Handles only 325: a true value hides the view's toolbar and marks the attribute read-only,
     * and false does the reverse. It returns 7 when the atom has no attribute.
     */
    public int set_EtcProperty(int wPropID, CVariantX[] pvaArgList, CVariantX pvNewValue) {
        ScanAttrib pAttrib = (ScanAttrib)this.getAttrib();
        if (pAttrib == null) {
            return 7;
        } else {
            switch (wPropID) {
                case 325:
                    // The toolbar is shown exactly when the field is writable, so the two settings
                    // stay paired.
                    boolean bData = pvNewValue.toBoolean();
                    this.m_wndImage.setVisibleToolBar(!bData);
                    pAttrib.setReadOnly(bData);
                    return 0;
                default:
                    return 3;
            }
        }
    }

    /**
     * Reports the read-only flag as 1 or 0 instead of a boolean.
     */
    private int get_EtcProperty(int wPropID, CVariantX[] pvaArgList, CVariantX pvRetValue) {
        switch (wPropID) {
            case 325:
                pvRetValue.setValue(((ScanAttrib)this.getAttrib()).getReadOnly() ? 1 : 0);
                return 0;
            default:
                return 3;
        }
    }

    /**
     * The standalone forms pass m_wndImage and row -1, so the shared handlers treat the call as
     * not tied to any list row.
     */
    public int set_ImageProperty(int nPropID, CVariantX[] pvaArgList, CVariantX pvNewValue) {
        return this.set_ImageProperty(this.m_wndImage, nPropID, pvaArgList, pvNewValue, -1);
    }

    public int get_ImageProperty(int wPropID, CVariantX[] pvaArgList, CVariantX pvRetValue) {
        return this.get_ImageProperty(this.m_wndImage, wPropID, pvaArgList, pvRetValue, -1);
    }

    /**
     * Movement, land actions and image actions are dispatched first. Any other ID falls back to
     * getProperty, so readable IDs also work as actions and fill pRetValue.
     */
    public int action(int wPropID, CVariantX[] pvaArgList, CVariantX pRetValue) {
        switch (wPropID) {
            case 21:
            case 306:
                return this.raw_MoveAtom(pvaArgList, pRetValue);
            case 22:
            case 344:
                return this.raw_LandAction(344, pvaArgList, pRetValue);
            case 23:
            case 345:
                return this.raw_LandAction(345, pvaArgList, pRetValue);
            case 20:
            case 245:
                return this.raw_ImageAction(pvaArgList, pRetValue);
            default:
                return this.getProperty(wPropID, pvaArgList, pRetValue);
        }
    }

    /**
     * Runs one image action picked by argument 1, with its operands from argument 2 on; argument 0
     * is not read. Fewer than three arguments return 9, and a missing attribute or argument list
     * returns 7.
     */
    public int raw_ImageAction(CVariantX[] pvaArgList, CVariantX pRetValue) {
        ScanAttrib pAttrib = (ScanAttrib)this.getAttrib();
        if (pAttrib != null && pvaArgList != null) {
            if (3 > pvaArgList.length) {
                return 9;
            } else {
                // The context is filled in lazily from the document, because the capture branch
                // needs it for the scoped-storage checks.
                if (this.mContext == null) {
                    this.mContext = this.getDocument().getContext();
                }

                int nAction = pvaArgList[1].toInt();
                switch (nAction) {
                    // 1009 loads the image from a path. An empty path returns 9 and keeps the
                    // current image.
                    case 1009:
                        String strFilePath = pvaArgList[2].toStringX();
                        if (StringLib.isEmpty(strFilePath)) {
                            return 9;
                        }

                        this.setValue(strFilePath);
                        return 0;
                    // 1134 saves the current image to a path resolved inside the project; the file
                    // format follows the path's extension (see captureScan).
                    case 1134:
                        String strSavePath = pvaArgList[2].toStringX();
                        if (StringLib.isEmpty(strSavePath)) {
                            return 9;
                        }

                        String strRealPath = FileLib.getRealFilepath(strSavePath, this.m_objDoc.getEnvironmentInfo().getProjectName());
                        this.saveProc(strRealPath);
                        return 0;
                    // 1147 crops a region of the current image and returns it as a CImageServer in
                    // pRetValue. It needs at least six arguments; with fewer, it returns 0 and
                    // sets no return value.
                    case 1147:
                        if (5 < pvaArgList.length) {
                            Bitmap bp = null;
                            // Script coordinates are converted to image pixels with the horizontal
                            // scale for left and width and the vertical scale for top and height.
                            double left = pvaArgList[2].toDouble() * GraphicLib.s_fScale;
                            double top = pvaArgList[3].toDouble() * GraphicLib.s_fScaleY;
                            double width = pvaArgList[4].toDouble() * GraphicLib.s_fScale;
                            double height = pvaArgList[5].toDouble() * GraphicLib.s_fScaleY;

                            try {
                                bp = BitmapFactory.decodeByteArray(this.m_wndImage.getImage(), 0, this.m_wndImage.getImage().length);
                                if (bp != null) {
                                    SimpleDateFormat fm = new SimpleDateFormat("yyyyMMddHHmmss");
                                    Date curTime = new Date();
                                    Bitmap bpCrop = null;
                                    // Right and bottom edges are truncated to int before the
                                    // bounds tests. For example, left 700.6 with width 200 gives
                                    // 900.
                                    int nRight = (int)(left + width);
                                    int nBottom = (int)(top + height);
                                    // Clip the capture area to the image bounds
                                    if (bp.getWidth() >= nRight && bp.getHeight() >= nBottom) {
                                        // The region fits inside the bitmap, so it is cut exactly
                                        // as requested.
                                        bpCrop = Bitmap.createBitmap(bp, (int)left, (int)top, (int)width, (int)height);
                                    } else if (bp.getWidth() > nRight && bp.getHeight() < nBottom) {
                                        // Only the bottom overflows: the height is shortened to
                                        // the image height minus top. For a 800x600 image with top
                                        // 500 and height 300, the height becomes 100.
                                        bpCrop = Bitmap.createBitmap(bp, (int)left, (int)top, (int)width, (int)(bp.getHeight() - top));
                                    } else if (bp.getWidth() < nRight && bp.getHeight() > nBottom) {
                                        // Only the right edge overflows: the width becomes the
                                        // image width minus left. For a 800-wide image with left
                                        // 700, the width is 100.
                                        bpCrop = Bitmap.createBitmap(bp, (int)left, (int)top, bp.getWidth() - (int)left, (int)height);
                                    } else {
                                        // Reached when both edges overflow, or when an edge lands
                                        // exactly on the border, so both width and height are cut
                                        // to the image. A left or top beyond the image makes
                                        // createBitmap throw, which the catch below turns into a
                                        // toast.
                                        bpCrop = Bitmap.createBitmap(bp, (int)left, (int)top, bp.getWidth() - (int)left, (int)(bp.getHeight() - top));
                                    }

                                    // The crop goes to a temporary file in the project folder,
                                    // named with a timestamp to the second, so two captures within
                                    // the same second use the same name.
                                    File ctfile = new File(FileLib.getProjectPath(this.m_objDoc.getProjectName()) + "/" + "captureimage" + fm.format(curTime) + ".png");
                                    FileOutputStream os = null;
                                    // Scoped-storage locations are opened through FileLib instead
                                    // of a plain FileOutputStream; the same check is made again
                                    // when reading back and deleting.
                                    if (FileLib.isScopedStorage(this.mContext, ctfile)) {
                                        os = (FileOutputStream)FileLib.openOutputStream(this.mContext, ctfile);
                                    } else {
                                        os = new FileOutputStream(ctfile);
                                    }

                                    // The crop is written as JPEG at quality 100 even though the
                                    // file name ends in .png.
                                    bpCrop.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                    CImageServer exvPtr = new CImageServer(this.m_objDoc);
                                    os.flush();
                                    os.close();
                                    // The file is read back in 1024-byte chunks into memory, then
                                    // deleted after the last read. Read errors are only printed,
                                    // so the returned bytes may be partial or empty.
                                    byte[] buf = new byte[1024];
                                    ByteArrayOutputStream resultOutPutStream = new ByteArrayOutputStream();

                                    try {
                                        FileInputStream ins = null;
                                        if (FileLib.isScopedStorage(this.mContext, ctfile)) {
                                            ins = (FileInputStream)FileLib.openInputStream(this.mContext, ctfile);
                                        } else {
                                            ins = new FileInputStream(ctfile);
                                        }

                                        while(true) {
                                            int len;
                                            if ((len = ins.read(buf)) == -1) {
                                                ins.close();
                                                if (ctfile.exists()) {
                                                    if (FileLib.isScopedStorage(this.mContext, ctfile)) {
                                                        FileLib.getDocumentFile(this.mContext, ctfile, true).delete();
                                                    } else {
                                                        ctfile.delete();
                                                    }
                                                }
                                                break;
                                            }

                                            resultOutPutStream.write(buf, 0, len);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The crop is returned as an image-server object holding the
                                    // read-back bytes, not as a path; the temporary file no longer
                                    // exists at this point.
                                    exvPtr.setLongBinary(resultOutPutStream.toByteArray());
                                    pRetValue.setValue(exvPtr);
                                    return 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The toast depends on the exception text. Messages with "<=" or
                                // ">=" get the out-of-range message. Others containing "null" get
                                // the nothing-to-capture message; a NullPointerException always
                                // does, because its class name contains "null". Any other error
                                // shows no toast.
                                if (!e.toString().contains("<=") && !e.toString().contains(">=")) {
                                    String errorMessage = e.toString();
                                    if (errorMessage.toLowerCase().contains("null")) {
                                        Toast.makeText(this.m_objDoc.getActivityCtx(), "캡쳐할 대상이 없습니다.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this.m_objDoc.getActivityCtx(), "캡쳐할 대상의 범위를 벗어났습니다.", Toast.LENGTH_SHORT).show();
                                }

                                // Every failure sets -1 in pRetValue but still returns 0, so
                                // callers must check the value, not the status.
                                pRetValue.setValue(-1);
                                return 0;
                            }

                            // Reached when decoding yields no bitmap, for example when the stored
                            // bytes are not an image.
                            pRetValue.setValue(-1);
                            return 0;
                        }

                        return 0;
                    // 1197 resizes the stored image to the given size, using the horizontal scale
                    // for both sides, and stores it back as PNG. With no image it returns 7.
                    case 1197: {
                        int nNewWidth = (int)(pvaArgList[2].toInt() * GraphicLib.s_fScale);
                        int nNewHeight = (int)(pvaArgList[3].toInt() * GraphicLib.s_fScale);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        byte[] abyteImage = this.getImageValue();
                        if (abyteImage == null) {
                            return 7;
                        }

                        int nBitmapWidth = BitmapLib.getBitmapOfWidth(abyteImage, 0, abyteImage.length);
                        // Downsample large images while decoding
                        if (4000 < nBitmapWidth) {
                            // Example: a 3000-pixel-wide source resized to 500 gets sample size 2
                            // (over 2000 pixels), so it decodes at 1500 wide before the final
                            // scale.
                            options.inSampleSize = 4;
                        } else if (2000 < nBitmapWidth || nNewWidth * 2 < nBitmapWidth) {
                            options.inSampleSize = 2;
                        }

                        Bitmap bpSource = BitmapFactory.decodeByteArray(abyteImage, 0, abyteImage.length, options);
                        // getResizedBitmap recycles bpSource unless it returns it.
                        Bitmap bpResized = this.getResizedBitmap(bpSource, nNewWidth, nNewHeight);
                        ByteArrayOutputStream resizedOutData = new ByteArrayOutputStream();
                        bpResized.compress(Bitmap.CompressFormat.PNG, 100, resizedOutData);
                        byte[] abyteResized = resizedOutData.toByteArray();
                        try {
                            resizedOutData.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // bpSource has already been recycled by getResizedBitmap unless that
                        // returned it, and recycling it again has no effect. Both bitmaps are
                        // released once the PNG bytes exist.
                        bpSource.recycle();
                        bpResized.recycle();
                        // The byte[] form of setValue replaces the view's image with the resized
                        // PNG.
                        this.setValue(abyteResized);
                        return 0;
                    }
                    default:
                        return 3;
                }
            }
        } else {
            return 7;
        }
    }

    /**
     * Scales width and height independently, so the aspect ratio is not kept. For example,
     * 1000x500 to 200x200 gives factors 0.2 and 0.4. The input bitmap is recycled, so callers must
     * not use it afterwards, unless it is returned itself (an immutable bitmap at its own size).
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float)newWidth) / (float)width;
        float scaleHeight = ((float)newHeight) / (float)height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is off, so scaling samples the nearest pixel without smoothing.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        if (resizedBitmap != bm)
            bm.recycle();
        return resizedBitmap;
    }

    /**
     * Encodes the current image for a given target path and returns the bytes, or null. Null comes
     * back both when there is no image and for BMP targets, which create1Bitmap writes directly to
     * the path instead.
     */
    public byte[] captureScan(String strFilePath) {
        byte[] abyteImage = this.m_wndImage.getImage();
        Bitmap bpInput;
        // With no bytes in the view but a path set, the file is decoded and re-encoded as JPEG at
        // quality 100. A failure shows a toast and leaves abyteImage null.
        if (abyteImage == null && !this.m_wndImage.getValue().isEmpty()) {
            try {
                FileInputStream fis = new FileInputStream(this.m_wndImage.getValue());
                bpInput = BitmapFactory.decodeStream(fis);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bpInput.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                abyteImage = baos.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this.mContext, "이미지 저장에 실패했습니다.", Toast.LENGTH_SHORT).show();
            }
        }

        if (abyteImage != null && 0 < abyteImage.length) {
            bpInput = BitmapFactory.decodeByteArray(abyteImage, 0, abyteImage.length);
            int nOutputWidth;
            int nOutputHeight;
            // Only paths ending exactly in "bmp" or "BMP" get the fixed 300x240 size; other
            // targets keep the image's own size. A path ending in "Bmp" keeps its size but is
            // still written as BMP below, because that later test is case-insensitive.
            if (!strFilePath.endsWith("bmp") && !strFilePath.endsWith("BMP")) {
                nOutputWidth = bpInput.getWidth();
                nOutputHeight = bpInput.getHeight();
            } else {
                nOutputWidth = 300;
                nOutputHeight = 240;
            }

            // The image is scaled onto a white canvas, so transparent areas come out white in
            // every format, which matters for the 1-bit BMP conversion.
            Bitmap bpOutput = Bitmap.createBitmap(nOutputWidth, nOutputHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bpOutput);
            Bitmap bpScaled = Bitmap.createScaledBitmap(bpInput, nOutputWidth, nOutputHeight, false);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bpScaled, 0.0F, 0.0F, null);
            ByteArrayOutputStream pngOutData = new ByteArrayOutputStream();
            // PNG ignores the quality value, while JPEG uses 60. An extension that is none of png,
            // jpg, jpeg or bmp leaves the stream empty and returns a zero-length array.
            if (strFilePath.toLowerCase().endsWith("png")) {
                bpOutput.compress(Bitmap.CompressFormat.PNG, 60, pngOutData);
            } else if (!strFilePath.toLowerCase().endsWith("jpg") && !strFilePath.toLowerCase().endsWith("jpeg")) {
                if (strFilePath.toLowerCase().endsWith("bmp") || strFilePath.endsWith("BMP")) {
                    this.create1Bitmap(bpOutput, strFilePath);
                    return null;
                }
            } else {
                bpOutput.compress(Bitmap.CompressFormat.JPEG, 60, pngOutData);
            }

            return pngOutData.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Writes the bytes from captureScan to the path. A null result (no image, or a BMP already
     * written) skips the write, and a write failure shows a toast from the view's resources.
     */
    public void saveProc(String strFilePath) {
        byte[] pbyteData = this.captureScan(strFilePath);
        if (pbyteData != null) {
            File file = new File(strFilePath);
            try {
                FileLib.writeFile(file, pbyteData);
            } catch (IOException e) {
                Toast.makeText(this.m_wndImage.getContext(), this.m_wndImage.getContext().getText(R.string.msg_scan_1).toString(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Reads one image property for wnd. 203 returns a CImageServer, or a null value when wnd is
     * null. 549 returns a file name, and 851 returns the input type. 266 and 282–284 return 0
     * without setting any value; other IDs return 3.
     */
    public int get_ImageProperty(ScanofAtom wnd, int wPropID, CVariantX[] pvaArgList, CVariantX pvRetValue, int nRowIndex) {
        CImageServer exvPtr;
        switch (wPropID) {
            case 203:
                exvPtr = null;
                if (wnd != null) {
                    byte[] imgData = wnd.getImage();
                    // For a real row of an extension list, the bytes come from the list's stored
                    // row data instead of the view, so the result follows the list's data, not
                    // what the view holds.
                    if (this.getScrollAtom() != null && this.getScrollAtom() instanceof ExtensionScrollAtom && nRowIndex != -1) {
                        imgData = ((ExtensionScrollAtom)this.getScrollAtom()).getImgValue(nRowIndex, this.getVarName());
                    }

                    exvPtr = new CImageServer(this.m_objDoc);
                    // A server object is returned even with no image; it simply holds no binary
                    // data.
                    if (imgData != null) {
                        exvPtr.setLongBinary(imgData);
                    }
                }

                pvRetValue.setValue(exvPtr);
                return 0;
            case 266:
                return 0;
            case 282:
            case 283:
            case 284:
                return 0;
            // Always reads the path of m_wndImage, even when called for a row. It returns the
            // file's bare name, or an empty string when no such file exists.
            case 549:
                String strFile = this.m_wndImage.getValue();
                File file = new File(strFile);
                // On Android Q and later, paths under scoped storage are checked through
                // DocumentFile, since plain File access may not see them; older versions always
                // use File.
                if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                    if (FileLib.isScopedStorage(this.m_objDoc.getActivityCtx(), file)) {
                        DocumentFile documentFile = FileLib.getDocumentFile(this.m_objDoc.getActivityCtx(), file, true);
                        if (documentFile != null && documentFile.isFile() && documentFile.exists()) {
                            pvRetValue.setValue(documentFile.getName());
                        } else {
                            pvRetValue.setValue("");
                        }
                    } else if (file.isFile() && file.exists()) {
                        pvRetValue.setValue(file.getName());
                    } else {
                        pvRetValue.setValue("");
                    }
                } else if (file.isFile() && file.exists()) {
                    pvRetValue.setValue(file.getName());
                } else {
                    pvRetValue.setValue("");
                }

                return 0;
            case 851:
                // The input type is read from the attribute of the atom behind wnd, not from this
                // atom.
                pvRetValue.setValue(((ScanAttrib)wnd.getAtom().getAttrib()).getDefaultInputType());
                return 0;
            default:
                return 3;
        }
    }

    /**
     * Applies one image property to wnd, which is m_wndImage for standalone calls or a row view
     * for row calls, with nRowIndex -1 meaning no row. 203, 266 and 286 can return early; the
     * cases that break out return 0, and unknown IDs return 3.
     */
    public int set_ImageProperty(ScanofAtom wnd, int wPropID, CVariantX[] pvaArgList, CVariantX pvNewValue, int nRowIndex) {
        ScanAttrib pAttrib = (ScanAttrib)this.m_pAttrib;
        switch (wPropID) {
            case 203:
                if (wnd == null) {
                    return 7;
                } else {
                    byte[] ayRecData = null;
                    // The new value's type decides the path. Type 4 values are read as a
                    // CImageServer, type 3 values as a path or URL string, and any other type as a
                    // raw byte array.
                    if (4 == pvNewValue.getType()) {
                        CImageServer exvPtr = (CImageServer)pvNewValue.toExeServer();
                        if (exvPtr != null) {
                            Scrollable pAtom = this.getScrollAtom();
                            // In an extension list the row data is updated instead of the view,
                            // and the row is marked for an image update so the list can apply it.
                            // The row index comes from the view's position, or from nRowIndex when
                            // the view is not placed.
                            if (pAtom instanceof ExtensionScrollAtom) {
                                ExtensionScrollofAtom pPropExScroll = (ExtensionScrollofAtom)pAtom.getAtomView();
                                ExtensionScrollAtom exAtom = (ExtensionScrollAtom)pAtom;
                                int nCurRowIndex = exAtom.getViewPosition(wnd);
                                if (nCurRowIndex == -1) {
                                    nCurRowIndex = nRowIndex;
                                }

                                String strVarname = this.getVarName();
                                byte[] ayDataValue = exvPtr.getLongBinary();
                                boolean bSame = false;
                                // The data is compared with what the row already holds, so setting
                                // the same bytes again neither stores nor flags the row.
                                if (0 <= nCurRowIndex) {
                                    bSame = pPropExScroll.getContainsByteValue(nCurRowIndex, exvPtr.getLongBinary(), strVarname);
                                }

                                if (0 <= nCurRowIndex && !bSame) {
                                    exAtom.setValue(nCurRowIndex, strVarname, ayDataValue);
                                    exAtom.addImgUpdateRow(nCurRowIndex);
                                }
                            } else {
                                ayRecData = exvPtr.getLongBinary();
                                wnd.setImage(ayRecData);
                            }
                        } else if (this.getScrollAtom() != null && this.getScrollAtom() instanceof ExtensionScrollAtom) {
                            ExtensionScrollofAtom pPropExScroll = ((ExtensionScrollAtom)this.getScrollAtom()).getControl();

                            try {
                                // The entry is set to null rather than removed, so the row keeps a
                                // key for this variable with no image.
                                pPropExScroll.getAlImageDatas().get(nRowIndex).put(this.getVarName(), null);
                            } catch (Exception e) {
                                Log.e("ExtensionScroll", "Does not Have Image Data Array");
                            }
                        }
                    } else if (3 != pvNewValue.getType()) {
                        Scrollable pAtom = this.getScrollAtom();
                        if (pAtom instanceof ExtensionScrollAtom) {
                            ExtensionScrollofAtom pPropExScroll = (ExtensionScrollofAtom)pAtom.getAtomView();
                            ExtensionScrollAtom exAtom = (ExtensionScrollAtom)pAtom;
                            int nCurRowIndex = exAtom.getViewPosition(wnd);
                            if (nCurRowIndex == -1) {
                                nCurRowIndex = nRowIndex;
                            }

                            String strVarname = this.getVarName();

                            try {
                                // In the list branch a failed cast stores null as the row's data,
                                // unless the row already holds null.
                                ayRecData = (byte[])pvNewValue.toObject();
                            } catch (Exception e) {
                            }

                            boolean bSame = false;
                            if (0 <= nCurRowIndex) {
                                bSame = pPropExScroll.getContainsByteValue(nCurRowIndex, ayRecData, strVarname);
                            }

                            if (0 <= nCurRowIndex && !bSame) {
                                exAtom.setValue(nCurRowIndex, strVarname, ayRecData);
                                exAtom.addImgUpdateRow(nCurRowIndex);
                            }
                        } else {
                            try {
                                ayRecData = (byte[])pvNewValue.toObject();
                            } catch (Exception e) {
                            }

                            // Outside an extension list the bytes go straight to the view, and
                            // null reaches setImage unchanged.
                            wnd.setImage(ayRecData);
                        }
                    } else {
                        // URLs starting with "http" are passed on unchanged, while other strings
                        // are resolved to project file paths; the row index goes along so the view
                        // can place the result.
                        if (!StringLib.isEmpty(pvNewValue.toStringX())) {
                            if (pvNewValue.toStringX().startsWith("http")) {
                                wnd.setImage(pvNewValue.toStringX(), nRowIndex);
                            } else {
                                wnd.setImage(this.getFilePath(pvNewValue.toStringX()), nRowIndex);
                            }
                        } else {
                            // An empty string clears the row's stored entry when inside an
                            // extension list, then clears the standalone view through
                            // setValue(null).
                            if (this.getScrollAtom() != null && this.getScrollAtom() instanceof ExtensionScrollAtom) {
                                ExtensionScrollofAtom pPropExScroll = ((ExtensionScrollAtom)this.getScrollAtom()).getControl();

                                try {
                                    pPropExScroll.getAlImageDatas().get(nRowIndex).put(this.getVarName(), null);
                                } catch (Exception e) {
                                    Log.e("ExtensionScroll", "Does not Have Image Data Array");
                                }
                            }

                            this.setValue((byte[])null);
                        }

                    }
                }
                return 0;
            case 253:
                // 253 enables or disables the view. The shared attribute's disable flag changes
                // only for a standalone atom, so in a list the call affects just one row view.
                boolean bDisable = pvNewValue.toBoolean();
                if (this.getScrollAtom() == null) {
                    this.getAttrib().setDisable(bDisable);
                }

                if (bDisable) {
                    wnd.setEnabledScan(false);
                } else {
                    wnd.setEnabledScan(true);
                }
                break;
            case 266:
                // Script values 1097–1099 and 1363–1365 map to label display types 0–5. Any other
                // value leaves the type unchanged, but the image is still set again below.
                switch (pvNewValue.toInt()) {
                    case 1097:
                        pAttrib.setLabelDisplayType(0);
                        break;
                    case 1098:
                        pAttrib.setLabelDisplayType(1);
                        break;
                    case 1099:
                        pAttrib.setLabelDisplayType(2);
                        break;
                    case 1363:
                        pAttrib.setLabelDisplayType(3);
                        break;
                    case 1364:
                        pAttrib.setLabelDisplayType(4);
                        break;
                    case 1365:
                        pAttrib.setLabelDisplayType(5);
                }

                // The view's current image is passed back to the view after the attribute change.
                wnd.setImage(wnd.getImage());
                return 0;
            case 282:
                // Values 1110–1118 map to alignment bit values 1, 2, 4, 16, 32, 64, 256, 512 and
                // 1024; any other value leaves the alignment unchanged.
                switch (pvNewValue.toInt()) {
                    case 1110:
                        pAttrib.setimageAlign(1);
                        break;
                    case 1111:
                        pAttrib.setimageAlign(2);
                        break;
                    case 1112:
                        pAttrib.setimageAlign(4);
                        break;
                    case 1113:
                        pAttrib.setimageAlign(16);
                        break;
                    case 1114:
                        pAttrib.setimageAlign(32);
                        break;
                    case 1115:
                        pAttrib.setimageAlign(64);
                        break;
                    case 1116:
                        pAttrib.setimageAlign(256);
                        break;
                    case 1117:
                        pAttrib.setimageAlign(512);
                        break;
                    case 1118:
                        pAttrib.setimageAlign(1024);
                }
                break;
            case 283:
                // The rotation type is the value minus 1137, so 1138 gives 1. There is no range
                // check.
                pAttrib.setRotateType(pvNewValue.toInt() - 1137);
                break;
            case 284:
                // The flip type is the value minus 1119, so 1120 gives 1. There is no range check.
                pAttrib.setFlipType(pvNewValue.toInt() - 1119);
                break;
            case 286:
                switch (pvNewValue.toInt()) {
                    // Values -1, 0 and 1 are not animations; they go to the GDI setter, in its row
                    // form when a row is given.
                    case -1:
                    case 0:
                    case 1:
                        if (nRowIndex == -1) {
                            return this.set_GdiProperty(286, pvaArgList, pvNewValue);
                        } else {
                            return this.set_GdiProperty(286, pvaArgList, pvNewValue, nRowIndex);
                        }
                    case 2:
                        // Value 2 fades wnd in from transparent over two seconds, after a 300 ms
                        // delay.
                        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
                        alpha.setDuration(2000L);
                        alpha.setStartOffset(300L);
                        wnd.startAnimation(alpha);
                        break;
                    case 3:
                        // Values 3 through 10 go to getAni, which always animates m_wndImage, even
                        // for a row call. getAni has no resource for 10, so that value starts
                        // nothing.
                        this.getAni(3);
                        break;
                    case 4:
                        this.getAni(4);
                        break;
                    case 5:
                        this.getAni(5);
                        break;
                    case 6:
                        this.getAni(6);
                        break;
                    case 7:
                        this.getAni(7);
                        break;
                    case 8:
                        this.getAni(8);
                        break;
                    case 9:
                        this.getAni(9);
                        break;
                    case 10:
                        this.getAni(10);
                }
                break;
            case 549:
                String strFileName = pvNewValue.toStringX();
                String strFile = wnd.getValue();
                File file = new File(strFile);
                // Renames the current file in place and points the view at the new path. Under
                // scoped storage the path is rebuilt from the renamed document's URI.
                if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                    if (FileLib.isScopedStorage(this.m_objDoc.getActivityCtx(), file)) {
                        DocumentFile documentFile = FileLib.getDocumentFile(this.m_objDoc.getActivityCtx(), file, true);
                        if (documentFile != null && documentFile.isFile() && documentFile.exists()) {
                            documentFile.renameTo(strFileName);
                            Uri uInMediaStore = documentFile.getUri();
                            Uri uTree = DocumentsContract.buildDocumentUriUsingTree(uInMediaStore, DocumentsContract.getDocumentId(uInMediaStore));
                            wnd.setValue(FileLib.getPathFromURI(this.m_objDoc.getActivityCtx(), uTree));
                        } else {
                            // When the scoped document cannot be found, the incoming value is set
                            // to an empty string and the view keeps its path.
                            pvNewValue.setValue("");
                        }
                    } else if (file.isFile() && file.exists()) {
                        // The new file stays in the old file's folder. The view is pointed at the
                        // new path even when the rename fails, which is only logged.
                        File newFile = new File(file.getParentFile(), strFileName);
                        if (!file.renameTo(newFile)) {
                            Log.e("Scan", "Failed rename");
                        }

                        wnd.setValue(newFile.getPath());
                    } else {
                        // With no existing file, a new file with the given name is created in the
                        // project directory and becomes the view's path.
                        File projectFile = new File(FileLib.getProjectDir(this.m_objDoc.getProjectName()), strFileName);
                        FileLib.createFile(projectFile);
                        wnd.setValue(projectFile.getPath());
                    }
                } else if (file.isFile() && file.exists()) {
                    File newFile = new File(file.getParentFile(), strFileName);
                    if (!file.renameTo(newFile)) {
                        Log.e("Scan", "Failed rename");
                    }

                    wnd.setValue(newFile.getPath());
                } else {
                    File projectFile = new File(FileLib.getProjectDir(this.m_objDoc.getProjectName()), strFileName);
                    FileLib.createFile(projectFile);
                    wnd.setValue(projectFile.getPath());
                }
                break;
            case 851:
                // Sets the input type on the attribute of the atom behind wnd. Script values 7,
                // 1009, 1360, 1361, 1368 and 1369 map to types 7, 3, 2, 6, 4 and 5; every other
                // value gives 1.
                ScanAttrib pAttrib2 = (ScanAttrib)wnd.getAtom().getAttrib();
                int nType = pvNewValue.toInt();
                byte nInputType;
                switch (nType) {
                    case 7:
                        nInputType = 7;
                        break;
                    case 1009:
                        nInputType = 3;
                        break;
                    case 1360:
                        nInputType = 2;
                        break;
                    case 1361:
                        nInputType = 6;
                        break;
                    case 1368:
                        nInputType = 4;
                        break;
                    case 1369:
                        nInputType = 5;
                        // Type 5 clears the view's image before the type is stored, so the
                        // empty-image handling below always runs for it.
                        wnd.setClearImg();
                        break;
                    default:
                        nInputType = 1;
                }

                pAttrib2.setDefaultInputType(nInputType);
                // A view with no image, or with zero bytes, is reset to its empty state after the
                // type changes.
                if (wnd.getImage() == null || 1 > wnd.getImage().length) {
                    wnd.clearEmptyImage();
                }

                // The type is read back from the attribute, so the signature view is created only
                // once type 5 is stored.
                if (5 == pAttrib2.getDefaultInputType()) {
                    wnd.createSignatureView();
                }
                break;
            default:
                return 3;
        }

        return 0;
    }

    /**
     * Plays a resource animation on m_wndImage for IDs 3–9, overriding its duration to 1 s and its
     * start offset to 300 ms. Other IDs leave aniID at 0 and do nothing.
     */
    public void getAni(int nID) {
        int aniID = 0;
        switch (nID) {
            case 3:
                aniID = R.anim.form_fade_in;
                break;
            case 4:
                aniID = R.anim.form_rotate_in;
                break;
            case 5:
                aniID = R.anim.form_zoom_enter;
                break;
            case 6:
                aniID = R.anim.form_slide_left_in;
                break;
            case 7:
                aniID = R.anim.form_slide_right_in;
                break;
            case 8:
                aniID = R.anim.form_push_up_in;
                break;
            case 9:
                aniID = R.anim.form_push_down_in;
        }

        if (0 != aniID) {
            Animation ani = AnimationUtils.loadAnimation(this.m_wndImage.getContext(), aniID);
            ani.setDuration(1000L);
            ani.setStartOffset(300L);
            this.m_wndImage.startAnimation(ani);
        }

    }

    // Writes the bitmap as a 1-bit monochrome BMP file
    private String create1Bitmap(Bitmap objBitmap, String strOutputFile) {
        // Returns the output path after writing. An empty string means no bitmap, an empty path or
        // an IO error while writing; a file that cannot be opened is only printed and still
        // returns the path.
        String strResult = "";
        if (objBitmap != null) {
            if (!StringLib.isEmpty(strOutputFile)) {
                File maskFile = new File(strOutputFile);
                int nSRCHeight = objBitmap.getHeight();
                int nSRCWidth = objBitmap.getWidth();
                // All pixels are read at once as ARGB ints in row-major order, so the row loop
                // below can walk from bottom to top.
                int[] pixels = new int[nSRCWidth * nSRCHeight];
                objBitmap.getPixels(pixels, 0, nSRCWidth, 0, 0, nSRCWidth, nSRCHeight);

                try {
                    FileOutputStream fos = new FileOutputStream(maskFile);
                    FileChannel fc = fos.getChannel();
                    // Capacity is 4 bytes per pixel, far more than the header plus 1-bit rows
                    // need. The flip before writing trims the output to what was actually put.
                    int pixelSize = pixels.length * 4;

                    try {
                        ByteBuffer buffer = ByteBuffer.allocate(pixelSize);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        int nPadding = (4 - nSRCWidth % 4) % 4;
                        int nImageSize = (nSRCWidth * 3 + nPadding) * nSRCHeight;
                        // The file-size value passed to the header is worked out here from a
                        // 3-bytes-per-pixel row plus the 62 header and palette bytes.
                        int nFileLength = nImageSize + 54 + 8;
                        encode1BMPHeader(buffer, nSRCWidth, nSRCHeight, nFileLength);
                        byte nData = 0;

                        // Rows are stored bottom-up, 8 pixels per byte
                        for(int y = nSRCHeight - 1; y >= 0; --y) {
                            int x = 0;

                            while(true) {
                                if (x < nSRCWidth) {
                                    // Pixel x fills bit 7 - (x % 8) of the current byte, so the
                                    // leftmost pixel of each group of eight lands in the high bit.
                                    int nMod = x % 8;
                                    int nIndex = y * nSRCWidth + x;
                                    int nPixel = pixels[nIndex];
                                    if (x == 0 || nMod == 0) {
                                        nData = 0;
                                    }

                                    // Only ARGB values below -1 set a bit, meaning palette index 1
                                    // (black). Opaque black 0xFF000000 is negative and sets it.
                                    // Opaque white 0xFFFFFFFF equals -1, and any pixel with alpha
                                    // under 0x80 is non-negative, so both stay 0 (white).
                                    if (nPixel < -1) {
                                        switch (nMod) {
                                            case 0:
                                                nData |= -128;
                                                break;
                                            case 1:
                                                nData |= 64;
                                                break;
                                            case 2:
                                                nData |= 32;
                                                break;
                                            case 3:
                                                nData |= 16;
                                                break;
                                            case 4:
                                                nData |= 8;
                                                break;
                                            case 5:
                                                nData |= 4;
                                                break;
                                            case 6:
                                                nData |= 2;
                                                break;
                                            case 7:
                                                nData |= 1;
                                        }
                                    }

                                    // A full byte is written after every eighth pixel.
                                    if (nMod == 7) {
                                        buffer.put(nData);
                                    }

                                    if (++x != nSRCWidth) {
                                        continue;
                                    }

                                    // A row whose width is not a multiple of 8 writes its last,
                                    // partly filled byte here, with the unused low bits left 0.
                                    if (nMod != 7) {
                                        buffer.put(nData);
                                    }

                                    // Zero bytes follow the row according to width % 32: over 24
                                    // adds none, 17–24 adds one, 9–16 adds two, and otherwise
                                    // three (for widths of at least 32). For width 300: 300 % 32 =
                                    // 12, so 38 data bytes plus 2 give 40.
                                    if (nSRCWidth / 32 == 0 || nSRCWidth % 32 > 24) {
                                        break;
                                    }

                                    if (nSRCWidth % 32 > 16) {
                                        buffer.put((byte)0);
                                        break;
                                    }

                                    if (nSRCWidth % 32 > 8) {
                                        buffer.putShort((short)0);
                                        break;
                                    }

                                    buffer.putShort((short)0);
                                    buffer.put((byte)0);
                                    break;
                                }

                                break;
                            }
                        }

                        ((Buffer)buffer).flip();
                        // After the flip, the buffer runs from zero to the last byte put, so only
                        // the header, palette and rows reach the file.
                        fc.write(buffer);
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return strResult;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Reached also after a FileNotFoundException, which is only printed, so a returned
                // path does not prove a file was written.
                strResult = strOutputFile;
                return strResult;
            } else {
                return strResult;
            }
        } else {
            return strResult;
        }
    }

    /**
     * Writes the 54-byte BMP file and info headers followed by an 8-byte two-colour palette. The
     * buffer is already little-endian, as the format requires.
     */
    private static void encode1BMPHeader(ByteBuffer buffer, int width, int height, int nLength) throws IOException {
        buffer.put((byte)66);
        buffer.put((byte)77);
        // The file size comes from the caller's nLength as given, followed by the four reserved
        // bytes as zero.
        buffer.putInt(nLength);
        buffer.putInt(0);
        // Pixel data starts at 62, which is 14 file-header bytes, 40 info-header bytes and the
        // 8-byte palette.
        int nOffBits = 54 + 8;
        buffer.putInt(nOffBits);
        byte bitCount = 1;
        int nBitSize = 40;
        buffer.putInt(nBitSize);
        buffer.putInt(width);
        buffer.putInt(height);
        buffer.putShort((short)1);
        buffer.putShort(bitCount);
        int biCompression = 0;
        buffer.putInt(biCompression);
        // The bits per row are rounded up to a multiple of 32, then shifted down to bytes. For
        // width 300: (300 + 31) & -32 = 320 bits = 40 bytes, and with height 240 the image size is
        // 9600.
        int sizeimage = width * bitCount + 31 & -32;
        int bfSizeImage = (sizeimage >> 3) * height;
        int bi_x_pels = 2834;
        int bi_y_pels = 2834;
        buffer.putInt(bfSizeImage);
        buffer.putInt(bi_x_pels);
        buffer.putInt(bi_y_pels);
        int bi_clr_used = 0;
        int bi_clr_important = 0;
        buffer.putInt(bi_clr_used);
        buffer.putInt(bi_clr_important);
        // Two-entry color palette
        buffer.putShort((short)-1);
        // In little-endian order, the -1 short above and this 255 give bytes FF FF FF 00, so
        // palette index 0 is white; the int 0 below makes index 1 black.
        buffer.putShort((short)255);
        buffer.putInt(0);
    }

    /**
     * Loads a file into one row's view, but only inside a list, and only when that row has a view.
     * The string is always resolved as a project path, with no special case for http URLs.
     */
    public void setValue(String value, int nRowIndex) {
        Scrollable pListCtrl = this.getScrollAtom();
        if (pListCtrl != null) {
            ScanofAtom wnd;
            if (pListCtrl instanceof ExtensionScrollAtom) {
                wnd = (ScanofAtom)((ExtensionScrollAtom)pListCtrl).getAtomView(this, nRowIndex, false);
            } else {
                wnd = (ScanofAtom)pListCtrl.getAtomView(this, nRowIndex);
            }

            if (wnd != null) {
                wnd.setImage(this.getFilePath(value), nRowIndex);
            }
        }

    }

    /**
     * Turns a script path into a real path using this atom's project name.
     */
    private String getFilePath(String strSrc) {
        return FileLib.getRealFilepath(strSrc, this.getProjectName());
    }

    public void startAnimation(Animation ani) {
        this.m_wndImage.startAnimation(ani);
    }

    /**
     * A touch counts when the point lies inside the view's rectangle; the right and bottom edges
     * are excluded, as Rect.contains does.
     */
    public boolean getScrollTypeRect(Rect rcView, int nX, int nY) {
        return rcView.contains(nX, nY);
    }

    public ScanofAtom getControl() {
        return this.m_wndImage;
    }

    /**
     * Called back by the view. The input screen opens only when the field is neither read-only nor
     * disabled, and any exception is only logged.
     */
    public void onAtomExcute() {
        if (this.m_wndImage != null) {
            ScanAttrib pAttrib = (ScanAttrib)this.getAttrib();

            try {
                if (!pAttrib.getReadOnly() && !pAttrib.isDisable()) {
                    this.m_wndImage.openImageView(pAttrib.getDefaultInputType(), pAttrib.getReadOnly());
                }
            } catch (Exception e) {
                Log.e("Action", "Error on Atom Execute");
            }
        }

    }

    /**
     * Returns the centre pixel as {red, green, blue}, or null when there is no image. The image
     * bytes are fetched again for each use and decoded once.
     */
    public int[] getPixelColor() {
        int[] PixelRGB = null;
        if (this.getImageValue() != null) {
            PixelRGB = new int[3];
            Bitmap bitmap = BitmapFactory.decodeByteArray(this.getImageValue(), 0, this.getImageValue().length);
            // Integer halving picks the centre, so a 101x51 image samples pixel (50, 25).
            int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            int redValue = Color.red(pixel);
            int blueValue = Color.blue(pixel);
            int greenValue = Color.green(pixel);
            PixelRGB[0] = redValue;
            PixelRGB[1] = greenValue;
            PixelRGB[2] = blueValue;
        }

        return PixelRGB;
    }
}
