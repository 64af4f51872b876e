/*
 * Turns the tab-view atom into an expandable panel backed by an ExpandViewofAtom control.
 * createControl builds the control and applies the land style, and createWindowAtom then builds
 * its tabs inside the scaled atom rectangle. The other overrides forward layout, destroy, tab
 * lookup and the expand or collapse actions to that control. Tab indices are shifted by
 * m_nTabStartIndex between atom and control, and rectangles are converted between model units and
 * pixels with GraphicLib's scale factors.
 */
package com.bralador.pqbos.topsmartatom;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.TabView;
import com.bralador.pqbos.topsmartatom.control.ExpandViewofAtom;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.CVariantX;

/**
 * ExpandView  아톰
 *
 */
public class ExpandView extends TabView {
    /**
     * Null until createControl runs, and every other method here dereferences it.
     */
    private ExpandViewofAtom			m_objTabView = null;


    // ------------------------------
    // Methods
    // ------------------------------
    @Override
    protected View createControl(Context context) {
        m_objTabView = new ExpandViewofAtom(context, this);

        m_objTabView.setLandStyle(getAttrib());
        return m_objTabView;
    } // createControl

    @Override
    public void createWindowAtom(Context context, ViewGroup rootLayout) {
        super.createWindowAtom(context, rootLayout);

        Rect scaleRect = GraphicLib.getScaleRect(getRect());
        // The attribute object must be an ExpandViewAttrib, or this cast throws
        // ClassCastException.
        m_objTabView.createTabViewControl(context, (ExpandViewAttrib)m_pAttrib, scaleRect);
    } // createWindowAtom


    @Override
    public void setSlidingTab(int nDirection) {
        // ExpandView는 Sliding을 지원하지 않음
    } // setSlidingTab

    @Override
    public RelativeLayout getTabLayout(int nIndex) {
        // The atom counts tabs from m_nTabStartIndex and the control counts from 0, so with a
        // start index of 5, tab 7 is control tab 2. getCurrentTabId adds the offset back.
        return m_objTabView.getTabLayout(nIndex-m_nTabStartIndex);
    } // getTabLayout

    @Override
    public Rectangle getTabDrawRect() {
        // For example, a leftmost tab offset of 30 pixels at a scale of 1.5 moves the rectangle 20
        // units right.
        Rectangle tabRect = getRect().clone();

        // The tab offsets are pixels; the rectangle is in model units.
        tabRect.offset(Math.round(m_objTabView.getTabLeftMost() / GraphicLib.s_fScale), Math.round(m_objTabView.getTabTopMost() / GraphicLib.s_fScaleY));

        return tabRect;
    }

    @Override
    public Rect getTabRect() {
        // Works in pixels: the atom rectangle is scaled, trimmed by the scaled tab height on the
        // side given by the alignment, then shifted by the control's leftmost and topmost tab
        // offsets.
        Rect tabRect = GraphicLib.getScaleRect(getRect());

        int nTabHeight = (int)(((ExpandViewAttrib)m_pAttrib).getTabHeight() * GraphicLib.s_fScale);
        int nAlignment = ((ExpandViewAttrib)m_pAttrib).getTabAlignment();

        // 탭 정렬 위치만큼 영역을 줄인다.
        switch (nAlignment) {
        // Alignment 0 trims the bottom, 1 the top, 3 the left and 2 the right, and any other value
        // leaves the rectangle whole. For example, a tab height of 40 at scale 2 with alignment 1
        // moves the top down by 80 pixels.
        case 0:
            tabRect.set(tabRect.left, tabRect.top, tabRect.right, tabRect.bottom - nTabHeight);
            break;
        case 1:
            tabRect.set(tabRect.left, tabRect.top + nTabHeight, tabRect.right, tabRect.bottom);
            break;
        case 3:
            tabRect.set(tabRect.left + nTabHeight, tabRect.top, tabRect.right, tabRect.bottom);
            break;
        case 2:
            tabRect.set(tabRect.left, tabRect.top, tabRect.right - nTabHeight, tabRect.bottom);
            break;
        }

        tabRect.offset(m_objTabView.getTabLeftMost(), m_objTabView.getTabTopMost());

        return tabRect;
    }

    @Override
    public int getCurrentTabId() {
        return m_objTabView.getCurrentTabId() + m_nTabStartIndex;
    }

    @Override
    public void onDestroyProc() {
        // The base class is torn down before the control.
        super.onDestroyProc();

        m_objTabView.onDestroyProc();
    }

    @Override
    public void resetLayout(boolean bShowControl) {
        // m_wndView is the inherited view and is moved only when it exists; the control's tabs are
        // laid out again either way.
        if (m_wndView != null)
            moveControl(m_wndView, getRect());

        // TabView Reset Layout
        m_objTabView.resetLayout();
    } // resetLayout


    // ------------------------------
    // virtual functions
    // ------------------------------
    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
    }

    @Override
    public int action(int wPropID, CVariantX[] pvaArgs, CVariantX pRetValue) {
        // Ids 25 or 582 expand and 26 or 583 collapse; any other id is answered as a property
        // read.
        switch (wPropID) {
            case 25:
            case 582:
                m_objTabView.expandView();
                return 0;
            case 583:
            case 26:
                m_objTabView.collapseView();
                return 0;

            default:
                return getProperty(wPropID, pvaArgs, pRetValue);
        }
    }

    @Override
    public ExpandViewofAtom getControlView() {		return m_objTabView;		}
} // end-of-class
