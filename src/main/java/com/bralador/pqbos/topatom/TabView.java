package com.bralador.pqbos.topatom;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.control.TabViewofAtom;
import com.bralador.pqcore.library.lightGdi.Rectangle;
import com.bralador.pqcore.topapp.CVariantX;

/**
 * The tab atom: pages under tab labels (control TabViewofAtom). A change of tab raises script 98
 * with {old tab, new tab} (0-based, -1 none).
 * <p>
 * Script: 203 the current tab, 1-based (set: shows that tab); action 306 with 1154 previous, 1155
 * next tab.
 */
public class TabView extends Look {

	/** The index of this tab view's first page in the document's tab lists. */
	protected int m_nTabStartIndex = 0;
	protected TabViewofAtom m_objTabView = null;

	@Override
	protected View createControl(Context context) {
		m_objTabView = new TabViewofAtom(context, this);
		m_objTabView.setLandStyle(getAttrib());
		return m_objTabView;
	}

	/**
	 * Places the control, then builds its pages at the scaled rectangle; a subclass that makes its
	 * own control builds it itself.
	 */
	@Override
	public void createWindowAtom(Context context, ViewGroup rootLayout) {
		super.createWindowAtom(context, rootLayout);
		m_nTabStartIndex = 0;
		for (TabView objTab : m_objDoc.getTabViewList()) {
			if (objTab == this)
				break;
			m_nTabStartIndex += ((TabViewAttrib) objTab.getAttrib()).getTabPageCount();
		}
		if (m_objTabView != null)
			m_objTabView.createTabViewControl(context, (TabViewAttrib) m_pAttrib, GraphicLib.getScaleRect(getRect()));
	}

	public void tabChangeScript(int nOldTab, int nNewTab) {
		String[] args = {String.valueOf(nOldTab), String.valueOf(nNewTab)};
		if (-1 != m_objDoc.executeScriptAction(m_nScrIndex, 98, args, true))
			m_objDoc.executeScriptAfterAction(m_nScrIndex, 98, args);
	}

	/**
	 * Shows the next (1) or previous (-1) tab.
	 */
	public void setSlidingTab(int nDirection) {
		getControlView().setCurrentTab(getControlView().getCurrentTabId() + nDirection);
	}

	/** The page of the global tab index. */
	public RelativeLayout getTabLayout(int nIndex) {
		return getControlView().getTabLayout(nIndex - m_nTabStartIndex);
	}

	/** The rectangle moved by the tab strip's offsets (pixels, turned into model units). */
	public Rectangle getTabDrawRect() {
		Rectangle tabRect = getRect().clone();
		tabRect.offset(Math.round(getControlView().getTabLeftMost() / GraphicLib.s_fScale), Math.round(getControlView().getTabTopMost() / GraphicLib.s_fScaleY));
		return tabRect;
	}

	/** The pages' area in pixels: the scaled rectangle less the tab strip. */
	public Rect getTabRect() {
		Rect tabRect = GraphicLib.getScaleRect(getRect());
		int nLeft = getControlView().getTabLeftMost(), nTop = getControlView().getTabTopMost();
		tabRect.set(tabRect.left + Math.max(0, nLeft), tabRect.top + Math.max(0, nTop),
				tabRect.right + Math.min(0, nLeft), tabRect.bottom + Math.min(0, nTop));
		return tabRect;
	}

	/** The global index of the current tab. */
	public int getCurrentTabId() {
		return getControlView().getCurrentTabId() + m_nTabStartIndex;
	}

	public TabViewofAtom getControlView() {
		return m_objTabView;
	}

	@Override
	public void resetLayout(boolean bShowControl) {
		super.resetLayout(bShowControl);
		if (m_objTabView != null)
			m_objTabView.resetLayout((TabViewAttrib) m_pAttrib, GraphicLib.getScaleRect(getRect()));
	}

	@Override
	public void onDestroyProc() {
		super.onDestroyProc();
		if (m_objTabView != null)
			m_objTabView.onDestroyProc();
	}

	@Override
	public int getProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pRetVal) {
		if (wNameID == 203) {
			pRetVal.setValue(getRealReturnIndex(getControlView().getCurrentTabId()));
			return 0;
		}
		return get_GdiProperty(wNameID, pvaArgs, pRetVal);
	}

	@Override
	public int setProperty(int wNameID, CVariantX[] pvaArgs, CVariantX pValue) {
		if (wNameID == 203) {
			getControlView().setCurrentTab(getRealIndex(pValue.toInt()));
			return 0;
		}
		return set_GdiProperty(wNameID, pvaArgs, pValue);
	}

	@Override
	public int action(int wPropID, CVariantX[] pvaArgs, CVariantX pRetVal) {
		if (wPropID == 306 && pvaArgs != null && 1 < pvaArgs.length) {
			if (pvaArgs[1].toInt() == 1154)
				setSlidingTab(-1);
			else if (pvaArgs[1].toInt() == 1155)
				setSlidingTab(1);
			else
				return 9;
			return 0;
		}
		return getProperty(wPropID, pvaArgs, pRetVal);
	}
}
