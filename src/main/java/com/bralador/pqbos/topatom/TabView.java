package com.bralador.pqbos.topatom;

/**
 * The tab atom: pages of atoms under tab labels. It is written with the other atoms; these are the
 * members its control and its document use.
 */
public abstract class TabView extends Look {

    /** The index of this tab view's first page in the document's tab lists. */
    protected int m_nTabStartIndex = 0;

    /** Tells the script that the tab changed. */
    public abstract void tabChangeScript(int nOldTab, int nNewTab);
}
