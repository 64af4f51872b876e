package com.bralador.pqcore.db.dbmanager;

import java.io.Serializable;

/**
 * State of a paged query (cursor) that goes to the data service with each page request and comes
 * back updated. Action 0 opens the cursor (with page size and DB index), others fetch on.
 */
public class CursorInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private boolean m_bCursorRemain = false;
    private int m_nCursorPosition = 0;
    private int m_nCursorAction = 0;
    private int m_nDBKind = 0;
    private String m_strModuleKey = "";
    private String m_strQuery = "";
    private int m_nPageSize = 0;
    private int m_nDBIndex = 0;

    public void setCursorRemain(boolean bCursorRemain) { m_bCursorRemain = bCursorRemain; }

    public int getCursorPosition() { return m_nCursorPosition; }
    public void setCursorPosition(int nCursorPosition) { m_nCursorPosition = nCursorPosition; }

    public int getCursorAction() { return m_nCursorAction; }
    public void setCursorAction(int nCursorAction) { m_nCursorAction = nCursorAction; }

    public void setDBKind(int nDBKind) { m_nDBKind = nDBKind; }

    public void setModuleKey(String strModuleKey) { m_strModuleKey = strModuleKey; }

    public String getQuery() { return m_strQuery; }
    public void setQuery(String strQuery) { m_strQuery = strQuery; }

    public int getPageSize() { return m_nPageSize; }
    public void setPageSize(int nPageSize) { m_nPageSize = nPageSize; }

    public void setDBIndex(int nDBIndex) { m_nDBIndex = nDBIndex; }
}
