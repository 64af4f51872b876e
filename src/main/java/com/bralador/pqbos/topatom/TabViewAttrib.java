package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.carrayx.CObArray;

/**
 * Settings of a tab view: how the pages slide, where the tabs are and how they look, and the pages.
 * <p>
 * Archive (load only), after LandAttrib's values: int sliding style (0 and 3 no swipe, 1 swipe,
 * 2 cube, 4 fade, 5 cover flow, 6 carousel, 7 vertical carousel), int tab alignment (0 top,
 * 1 bottom, 2 left, 3 right), int page style (0 normal, 1 round, 2 button, 3 no labels), int tab
 * width, int tab height, int tab start (model units), then the pages: int count and each a
 * TabPageItem object.
 */
public class TabViewAttrib extends LandAttrib {

	protected int m_nSlidingStyle = 0;
	protected int m_nTabAlignment = 0;
	protected int m_nPageStyle = 0;
	protected int m_nTabWidth = 0;
	protected int m_nTabHeight = 0;
	protected int m_nTabStart = 0;
	protected CObArray m_oaTabPageItems = new CObArray();

	@Override
	public void serialize(CArchiveX ar) throws PQSerializeException {
		super.serialize(ar);
		if (!ar.isStored()) {
			m_nSlidingStyle = ar.toInt();
			m_nTabAlignment = ar.toInt();
			m_nPageStyle = ar.toInt();
			m_nTabWidth = ar.toInt();
			m_nTabHeight = ar.toInt();
			m_nTabStart = ar.toInt();
			m_oaTabPageItems.serialize(ar);
		}
	}

	public int getSlidingStyle() {
		return m_nSlidingStyle;
	}

	public int getTabAlignment() {
		return m_nTabAlignment;
	}

	public int getPageStyle() {
		return m_nPageStyle;
	}

	public int getTabWidth() {
		return m_nTabWidth;
	}

	public int getTabHeight() {
		return m_nTabHeight;
	}

	public int getTabStart() {
		return m_nTabStart;
	}

	public CObArray getTabPageItemArray() {
		return m_oaTabPageItems;
	}

	public int getTabPageCount() {
		return m_oaTabPageItems.getCount();
	}
}
