package com.bralador.pqbos.topatom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.dbmanager.DBMaster;
import com.bralador.pqbos.topatom.extra.Information;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.exception.PQScriptException;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.lightGdi.Color;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.pqcore.topapp.gdi.GDIMgr;
import com.bralador.pqcore.topapp.gdi.ObjectFont;

import java.io.File;

/**
 * Base of every atom of a form. It holds the attribute, the rectangle in model units, the document,
 * the tab order and the script index; it puts the atom's view into the form layout at the scaled
 * rectangle and answers the script properties that all atoms share.
 * <p>
 * Archive (load only): int tab order, int script index, from model version 2 int tab page (the
 * global index over the form's tab views' pages in their order, -1 the form), then the attribute
 * object (readObject). RectX reads the rectangle after these.
 * <p>
 * Shared script properties (return 0 ok, 3 unknown id, 7 no attribute or view, 9 bad value):
 * Gdi 286 visible, 253 enabled, 287 text colour (0xAARRGGBB); Window 263 back colour, 340 border
 * style, 426 opacity 0..100, 272 focus (set only); Ref 302..305 left, top, width, height in model
 * units (302 is read only); Atom 251 variable name (read only), 300 tab order, 301 script index;
 * Field 342 field type name, 446 field length.
 */
public class Atom implements ISerializeX, Cloneable {

    protected Attrib m_pAttrib;
    /**
     * The attribute as loaded; setAttrib may swap in a scroll row's attribute.
     */
    protected Attrib m_pOrgAttrib;
    protected LightJDoc m_objDoc;
    protected DBMaster m_objDBMaster;
    protected GDIMgr m_pGDIMgr;
    protected Information m_pInformation;
    protected Scrollable m_pScrollAtom;
    /**
     * The popup (BindPopup) that fills this atom, or null.
     */
    protected Atom m_pAtomPatchOccur;
    protected Rectangle m_rc;
    protected Rectangle m_rcOrigin;
    protected int m_nOrder = 0;
    protected int m_nScrIndex = -1;
    /**
     * The global index of the tab page the atom sits on; -1: on the form.
     */
    protected int m_nTabIndex = -1;
    protected int groupAtomindex = -1;
    protected Context mContext;
    protected View m_wndView;
    /**
     * Extra room, in pixels, that a shadow wrapper needs on the right and at the bottom.
     */
    protected float m_fShadowedLength = 0;

    public Atom() {
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        if (!ar.isStored()) {
            m_nOrder = ar.toInt();
            m_nScrIndex = ar.toInt();
            if (ar.getVersion("__CAtom") >= 2)
                m_nTabIndex = ar.toInt();
            m_pAttrib = (Attrib) ar.readObject();
            m_pOrgAttrib = m_pAttrib;
            if (m_pAttrib != null)
                m_pAttrib.setTargetAtom(this);
        }
    }

    @Override
    public Atom clone() throws CloneNotSupportedException {
        return (Atom) super.clone();
    }

    public boolean isClassOf(Class<?> objClass) {
        return objClass.isInstance(this);
    }

    public Attrib getAttrib() {
        return m_pAttrib;
    }

    /**
     * @param bOrigin true for the attribute as loaded, false for the current one
     */
    public Attrib getAttrib(boolean bOrigin) {
        return bOrigin ? m_pOrgAttrib : m_pAttrib;
    }

    public void setAttrib(Attrib pAttrib) {
        m_pAttrib = pAttrib;
    }

    public String getVarName() {
        return m_pAttrib != null ? m_pAttrib.getProperVar() : null;
    }

    public int getScriptIndex() {
        return m_nScrIndex;
    }

    public LightJDoc getDocument() {
        return m_objDoc;
    }

    public void setDocument(LightJDoc objDoc) {
        m_objDoc = objDoc;
    }

    public DBMaster getDBMaster() {
        return m_objDBMaster;
    }

    public void setDBMaster(DBMaster objDBMaster) {
        m_objDBMaster = objDBMaster;
    }

    public void setGDIManager(GDIMgr pGDIMgr) {
        m_pGDIMgr = pGDIMgr;
        if (m_pAttrib != null)
            m_pAttrib.setGDIManager(pGDIMgr);
    }

    public void setInformation(Information pInformation) {
        m_pInformation = pInformation;
    }

    public String getProjectName() {
        return m_objDoc.getProjectName();
    }

    public Context getActivityContext() {
        return m_objDoc != null ? m_objDoc.getActivityCtx() : mContext;
    }

    public Scrollable getScrollAtom() {
        return m_pScrollAtom;
    }

    public void setScrollAtom(Scrollable pScrollAtom) {
        m_pScrollAtom = pScrollAtom;
    }

    public Atom getAtomPatchOccur() {
        return m_pAtomPatchOccur;
    }

    public View getAtomView() {
        return m_wndView;
    }

    public int getTabIndex() {
        return m_nTabIndex;
    }

    /**
     * The tab view that holds the atom's tab page, or null when the atom sits on the form.
     */
    public TabView getTabView() {
        int nEnd = 0;
        if (m_nTabIndex < 0 || m_objDoc == null)
            return null;
        for (TabView objTab : m_objDoc.getTabViewList()) {
            nEnd += ((TabViewAttrib) objTab.getAttrib()).getTabPageCount();
            if (m_nTabIndex < nEnd)
                return objTab;
        }
        return null;
    }

    public Rectangle getRect() {
        return m_rc;
    }

    public Rectangle getOriginRect() {
        return m_rcOrigin;
    }

    public void setRect(Rectangle rc) {
        m_rc = rc;
    }

    /**
     * A field-bound atom's order among the fields is its tab order; other atoms come last.
     */
    public int getFieldIndex() {
        if (m_pAttrib != null && !m_pAttrib.getFieldName().isEmpty())
            return m_nOrder;
        return Integer.MAX_VALUE;
    }

    /**
     * Makes the atom's view, places it in the form layout at the scaled rectangle and applies the
     * hidden, disabled and opacity settings of the attribute.
     */
    public void createWindowAtom(Context context, ViewGroup rootLayout) {
        mContext = context;
        m_wndView = createControl(context);
        if (m_wndView == null)
            return;
        moveControl(m_wndView, getRect());
        rootLayout.addView(m_wndView);
        m_wndView.setAlpha(m_pAttrib.getOpacity() / 100.0f);
        if (m_pAttrib.isHidden())
            setVisibility(m_wndView, false);
        if (m_pAttrib.isDisable())
            m_wndView.setEnabled(false);
    }

    protected View createControl(Context context) {
        return null;
    }

    /**
     * The control of one scroll row; the base makes a control as for the form.
     */
    protected View createControl(Context context, int nRow, int nCol) {
        return createControl(context);
    }

    public View createAtomControl(Context context, int nRow, int nCol) {
        return createControl(context, nRow, nCol);
    }

    public View createAlterView(Rectangle rcAtom, Context context) {
        return null;
    }

    public View createAlterView(Rectangle rcAtom, Context context, int nScrollRow) {
        return null;
    }

    /**
     * Hook for the atom's own fitting of the scaled rectangle: editable views use the editable
     * scale for their height.
     */
    public void setNormalizeRect(Rect rcView) {
        if (GraphicLib.s_fScaleEditable > 0 && GraphicLib.s_fScaleEditable != GraphicLib.s_fScale)
            rcView.bottom = rcView.top + (int) (rcView.height() * GraphicLib.s_fScaleEditable / GraphicLib.s_fScale);
    }

    public void moveControl(Rectangle rc) {
        m_rc = rc;
        if (m_wndView != null)
            moveControl(m_wndView, rc);
    }

    /**
     * Lays the view out at the scaled rectangle (plus the shadow room) in the form layout, or, on
     * a tab page, in the page's layout relative to the tab's draw rectangle.
     */
    public void moveControl(View view, Rectangle rc) {
        Rect rcView = GraphicLib.getScaleRect(rc);
        TabView objTab = getTabView();
        if (objTab != null) {
            Rect rcTab = GraphicLib.getScaleRect(objTab.getTabDrawRect());
            rcView.offset(-rcTab.left, -rcTab.top);
        }
        setNormalizeRect(rcView);
        int nWidth = rcView.width() + (int) m_fShadowedLength, nHeight = rcView.height() + (int) m_fShadowedLength;
        ViewGroup.MarginLayoutParams params;
        if (objTab != null)
            params = new RelativeLayout.LayoutParams(nWidth, nHeight);
        else {
            params = new FrameLayout.LayoutParams(nWidth, nHeight);
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP | Gravity.LEFT;
        }
        params.leftMargin = rcView.left;
        params.topMargin = rcView.top;
        view.setLayoutParams(params);
    }

    /**
     * Lays the view out in a row of an extension scroll: the rectangle relative to the scroll's
     * row (the scroll atom's rectangle as loaded), scaled.
     */
    public void moveExtensionScrollControl(View view, Rectangle rc, ExtensionScrollAttrib attrib) {
        Rectangle rcRow = attrib.getTargetAtom().getOriginRect();
        Rectangle rcCell = rc.clone();
        rcCell.offset(-rcRow.getLeft(), -rcRow.getTop());
        Rect rcView = GraphicLib.getScaleRect(rcCell);
        setNormalizeRect(rcView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rcView.width(), rcView.height());
        params.leftMargin = rcView.left;
        params.topMargin = rcView.top;
        view.setLayoutParams(params);
    }

    public void resetLayout(boolean bShowControl) {
        if (m_wndView == null)
            return;
        moveControl(m_wndView, getRect());
        setVisibility(m_wndView, bShowControl && !m_pAttrib.isHidden());
    }

    public void setshadowedlength(float fLength) {
        m_fShadowedLength = fLength;
    }

    public void setVisibility(View view, boolean bVisible) {
        view.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    public void setVisibility(boolean bVisible) {
        m_pAttrib.setHidden(!bVisible);
        if (m_wndView != null)
            setVisibility(m_wndView, bVisible);
    }

    /**
     * Moves the view into an input-row dialog: it fills the width there.
     */
    public void setDualViewLayout(View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts a view back from the input-row dialog at the atom's rectangle.
     */
    public void restoreLayout(View view) {
        view.setVisibility(View.VISIBLE);
        moveControl(view, getRect());
    }

    public void onDestroyProc() {
        if (m_wndView != null && m_wndView.getParent() instanceof ViewGroup)
            ((ViewGroup) m_wndView.getParent()).removeView(m_wndView);
    }

    public void setValue(String strValue) {
        if (m_wndView instanceof TextView)
            ((TextView) m_wndView).setText(strValue);
    }

    public String getValue() {
        if (m_wndView instanceof TextView)
            return ((TextView) m_wndView).getText().toString();
        return "";
    }

    public String getDisplayValue() {
        return getValue();
    }

    public String getTextForVoice() {
        return getValue();
    }

    public boolean refresh() {
        setValue("");
        return true;
    }

    public boolean clearContent(boolean bLoad, boolean bScreen, boolean bInputOnly) {
        return refresh();
    }

    public void setEnabled(boolean bEnable) {
        m_pAttrib.setDisable(!bEnable);
        if (m_wndView != null)
            m_wndView.setEnabled(bEnable);
    }

    /**
     * Shows or hides the atom and gives it the focus.
     */
    public boolean enable(boolean bShow, boolean bFocus) {
        setVisibility(bShow);
        if (bFocus)
            setFocusAtom();
        return true;
    }

    public void setFocusAtom() {
        m_objDoc.setFocusAtom(this);
        if (m_wndView != null)
            m_wndView.requestFocus();
    }

    public void invalidate() {
        if (m_wndView != null)
            m_wndView.invalidate();
    }

    public void fireModelViewInvalidate() {
        invalidate();
    }

    public void startAnimation(Animation animation) {
        if (m_wndView != null)
            m_wndView.startAnimation(animation);
    }

    /**
     * Touch feedback: the view fades in over the given milliseconds.
     */
    public void PlayAnimation(int nMillis) {
        if (m_wndView == null)
            return;
        Animation ani = new AlphaAnimation(0.4f, 1.0f);
        ani.setDuration(nMillis);
        m_wndView.startAnimation(ani);
    }

    /**
     * From objNext on in tab order, the first atom that is not disabled; null when the search
     * comes back to objStart.
     */
    public Atom PreviousAtomDisable(Atom objNext, Atom objStart) {
        Atom objAtom = objNext;
        while (objAtom != null && objAtom.getAttrib().isDisable()) {
            objAtom = (Atom) m_objDoc.getNextOrderAtom(objAtom);
            if (objAtom == objStart)
                return null;
        }
        return objAtom;
    }

    /**
     * Report drawing: the back colour and the border of the atom's rectangle.
     */
    public void drawItem(Paint paint, Canvas canvas) {
        if (!(m_pAttrib instanceof LandAttrib) || m_pAttrib.isHidden())
            return;
        LandAttrib attrib = (LandAttrib) m_pAttrib;
        Rect rc = GraphicLib.getScaleRect(getRect());
        Paint fill = new Paint();
        if (attrib.getBackColor() != null && attrib.getBackColor().getAlpha() != 0) {
            fill.setColor(attrib.getBackColor().getARGB());
            canvas.drawRect(rc, fill);
        }
        if (attrib.getBorderStyle() == 1 && attrib.getColorBorder() != null) {
            fill.setStyle(Paint.Style.STROKE);
            fill.setColor(attrib.getColorBorder().getARGB());
            canvas.drawRect(rc, fill);
        }
    }

    /**
     * Deletes a file or a folder with everything in it.
     */
    public void deleteTempFiles(String strPath) {
        File file = new File(strPath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files)
                deleteTempFiles(child.getPath());
        }
        file.delete();
    }

    /**
     * The key of the font in the GDI table, added when it is not there yet.
     */
    public int getKeyFromGDIObj(ObjectFont objFont, int nKind) {
        if (m_pAttrib.getGDIManager() == null)
            return -1;
        return m_pAttrib.getGDIManager().getKeyFromGDIObj(objFont, nKind);
    }

    /**
     * Script indexes start at 1; row indexes at 0.
     */
    public int getRealIndex(int nIndex) {
        return nIndex - 1;
    }

    public int getRealReturnIndex(int nIndex) {
        return nIndex + 1;
    }

    public void setReturnValue(String strValue, CVariantX pRetVal) {
        pRetVal.setValue(strValue);
    }

    public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        return 3;
    }

    public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) throws PQScriptException {
        return 3;
    }

    public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal, int nScrollRowIndex)
            throws PQScriptException {
        return 3;
    }

    public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue, int nScrollRowIndex)
            throws PQScriptException {
        return 3;
    }

    public int action(int wPropID, CVariantX[] pvaArgs, CVariantX pRetVal) throws PQScriptException {
        return 3;
    }

    public int get_FieldProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        switch (wNameID) {
            case 342:
                pRetVal.setValue(m_pAttrib.getFieldTypeString());
                return 0;
            case 446:
                pRetVal.setValue(m_pAttrib.getFieldLength());
                return 0;
            default:
                return 3;
        }
    }

    public int set_FieldProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        switch (wNameID) {
            case 342:
                m_pAttrib.setFieldTypeString(pValue.toStringX());
                return 0;
            case 446:
                m_pAttrib.setFieldLength(pValue.toInt());
                return 0;
            default:
                return 3;
        }
    }

    public int get_GdiProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        switch (wNameID) {
            case 286:
                pRetVal.setValue(!m_pAttrib.isHidden());
                return 0;
            case 253:
                pRetVal.setValue(!m_pAttrib.isDisable());
                return 0;
            case 287: {
                ObjectFont objFont = m_pAttrib.getFont(m_pAttrib.getFontKey());
                if (objFont == null)
                    return 7;
                pRetVal.setValue(objFont.getColor().getARGB());
                return 0;
            }
            default:
                return 3;
        }
    }

    public int set_GdiProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        switch (wNameID) {
            case 286:
                setVisibility(pValue.toBoolean());
                return 0;
            case 253:
                setEnabled(pValue.toBoolean());
                return 0;
            case 287:
                if (!(m_wndView instanceof TextView))
                    return 7;
                ((TextView) m_wndView).setTextColor(pValue.toInt());
                return 0;
            default:
                return 3;
        }
    }

    /**
     * The Gdi properties of one scroll row's view; 288 with sub-id 1127 sets its text size.
     */
    public int set_GdiProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue, int nScrollRowIndex) {
        View view = getScrollAtom() != null ? getScrollAtom().getAtomView(this, nScrollRowIndex) : null;
        if (view == null)
            return 7;
        switch (wNameID) {
            case 286:
                setVisibility(view, pValue.toBoolean());
                return 0;
            case 253:
                view.setEnabled(pValue.toBoolean());
                return 0;
            case 287:
            case 288:
                if (!(view instanceof TextView))
                    return 7;
                if (wNameID == 287 || (pvaArgs != null && 1 < pvaArgs.length && pvaArgs[1].toInt() == 1133))
                    ((TextView) view).setTextColor(pValue.toInt());
                else if (pvaArgs != null && 1 < pvaArgs.length && pvaArgs[1].toInt() == 1127)
                    ((TextView) view).setTextSize(pValue.toInt() * GraphicLib.s_fScale);
                else
                    return 9;
                return 0;
            default:
                return 3;
        }
    }

    public int get_WindowProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        if (!(m_pAttrib instanceof LandAttrib))
            return 7;
        LandAttrib attrib = (LandAttrib) m_pAttrib;
        switch (wNameID) {
            case 263:
                pRetVal.setValue(attrib.getBackColor().getARGB());
                return 0;
            case 340:
                pRetVal.setValue(attrib.getBorderStyle());
                return 0;
            case 426:
                pRetVal.setValue(m_pAttrib.getOpacity());
                return 0;
            default:
                return 3;
        }
    }

    public int set_WindowProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        switch (wNameID) {
            case 272:
                return enable(true, true) ? 0 : 7;
            case 426:
                m_pAttrib.setOpacity(pValue.toInt());
                if (m_wndView != null)
                    m_wndView.setAlpha(pValue.toInt() / 100.0f);
                return 0;
            default:
                break;
        }
        if (!(m_pAttrib instanceof LandAttrib))
            return 7;
        LandAttrib attrib = (LandAttrib) m_pAttrib;
        switch (wNameID) {
            case 263:
                attrib.setBackColor(new Color(pValue.toInt()));
                if (m_wndView != null)
                    m_wndView.setBackgroundColor(pValue.toInt());
                return 0;
            case 340:
                attrib.setBorderStyle(pValue.toInt());
                invalidate();
                return 0;
            default:
                return 3;
        }
    }

    public int set_WindowProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue, int nScrollRowIndex) {
        View view = getScrollAtom() != null ? getScrollAtom().getAtomView(this, nScrollRowIndex) : null;
        if (view == null)
            return 7;
        switch (wNameID) {
            case 263:
                view.setBackgroundColor(pValue.toInt());
                return 0;
            case 272:
                view.requestFocus();
                return 0;
            case 426:
                view.setAlpha(pValue.toInt() / 100.0f);
                return 0;
            default:
                return 3;
        }
    }

    public int get_RefProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        Rectangle rc = getRect();
        switch (wNameID) {
            case 302:
                pRetVal.setValue(rc.getLeft());
                return 0;
            case 303:
                pRetVal.setValue(rc.getTop());
                return 0;
            case 304:
                pRetVal.setValue(rc.getWidth());
                return 0;
            case 305:
                pRetVal.setValue(rc.getHeight());
                return 0;
            default:
                return 3;
        }
    }

    public int set_RefProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        Rectangle rc = getRect().clone();
        switch (wNameID) {
            case 303:
                rc.setTop(pValue.toInt());
                break;
            case 304:
                rc.setWidth(pValue.toInt());
                break;
            case 305:
                rc.setHeight(pValue.toInt());
                break;
            default:
                return 3;
        }
        moveControl(rc);
        return 0;
    }

    public int get_AtomProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        switch (wNameID) {
            case 251:
                pRetVal.setValue(getVarName());
                return 0;
            case 300:
                pRetVal.setValue(m_nOrder);
                return 0;
            case 301:
                pRetVal.setValue(m_nScrIndex);
                return 0;
            default:
                return 3;
        }
    }

    public int set_AtomProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        switch (wNameID) {
            case 251:
                return 9;
            case 300:
                m_nOrder = pValue.toInt();
                return 0;
            case 301:
                m_nScrIndex = pValue.toInt();
                return 0;
            default:
                return 3;
        }
    }

    /**
     * A read-only property: the value is ignored.
     */
    public int set_NULL_EX(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
        return 0;
    }

    /**
     * Moves the focus: sub-id 1155 to the next atom in tab order, otherwise to this atom.
     */
    public int raw_MoveAtom(CVariantX[] pvaArgs, CVariantX pRetVal) {
        Atom objAtom = this;
        if (pvaArgs != null && 1 < pvaArgs.length && pvaArgs[1].toInt() == 1155)
            objAtom = PreviousAtomDisable((Atom) m_objDoc.getNextOrderAtom(this), this);
        if (objAtom == null)
            return 7;
        pRetVal.setValue(objAtom.enable(true, true));
        return 0;
    }

    /**
     * 344 clears the atom to its default, 345 gives it the focus.
     */
    public int raw_LandAction(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
        switch (wNameID) {
            case 344:
                pRetVal.setValue(refresh());
                return 0;
            case 345:
                pRetVal.setValue(enable(true, true));
                return 0;
            default:
                return 3;
        }
    }

    public int raw_ExecOperate(CVariantX[] pvaArgs, CVariantX pRetVal) {
        m_objDoc.executeAtomOperation(this);
        pRetVal.setValue(true);
        return 0;
    }

    public int raw_ExecDB(CVariantX[] pvaArgs, CVariantX pRetVal) {
        pRetVal.setValue(m_objDoc.getActionManager().executeInquiryAction(0, ""));
        return 0;
    }
}
