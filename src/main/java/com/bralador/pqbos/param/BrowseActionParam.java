package com.bralador.pqbos.param;

/**
 * Settings of a browse action: whether the rows are fetched through a cursor (page by page).
 */
public class BrowseActionParam {
	private boolean m_bCursor = false;

	public boolean isCursor() {
		return m_bCursor;
	}

	public void setCursor(boolean bCursor) {
		m_bCursor = bCursor;
	}
}
