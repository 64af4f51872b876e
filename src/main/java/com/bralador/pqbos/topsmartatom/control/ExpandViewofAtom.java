package com.bralador.pqbos.topsmartatom.control;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.TabViewAttrib;
import com.bralador.pqbos.topatom.control.TabViewofAtom;
import com.bralador.pqbos.topsmartatom.ExpandView;
import com.bralador.pqbos.topsmartatom.ExpandViewAttrib;

/**
 * The control of the expand view: a tab control that collapses to its tab strip and expands back
 * to its pages.
 */
public class ExpandViewofAtom extends TabViewofAtom {

	private ExpandView m_objExpandView;
	private Rect m_rcPixel = new Rect();
	private boolean m_bExpanded = true;

	public ExpandViewofAtom(Context context, ExpandView objAtom) {
		super(context, objAtom);
		m_objExpandView = objAtom;
	}

	@Override
	public void createTabViewControl(Context contextObject, TabViewAttrib objAttrib, Rect rcPixel) {
		m_rcPixel = rcPixel;
		super.createTabViewControl(contextObject, objAttrib, rcPixel);
	}

	/** Lays the tabs out again at the atom's rectangle, keeping the collapsed state. */
	public void resetLayout() {
		m_rcPixel = GraphicLib.getScaleRect(m_objExpandView.getRect());
		resetLayout((ExpandViewAttrib) m_objExpandView.getAttrib(), m_rcPixel);
		if (m_bExpanded)
			expandView();
		else
			collapseView();
	}

	/** The whole rectangle: tabs and pages. */
	public void expandView() {
		m_bExpanded = true;
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = m_rcPixel.width();
		params.height = m_rcPixel.height();
		setLayoutParams(params);
		scrollTo(0, 0);
	}

	/** Only the tab strip, on its side of the rectangle. */
	public void collapseView() {
		m_bExpanded = false;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (getTabTopMost() != 0) {
			params.height = Math.abs(getTabTopMost());
			scrollTo(0, getTabTopMost() < 0 ? m_rcPixel.height() - params.height : 0);
		} else {
			params.width = Math.abs(getTabLeftMost());
			scrollTo(getTabLeftMost() < 0 ? m_rcPixel.width() - params.width : 0, 0);
		}
		setLayoutParams(params);
	}
}
