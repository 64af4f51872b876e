/*
 * Holds the settings of an autocomplete atom: its kind, popup DB index and DSN, field descriptors
 * and memory text, plus matching and sort flags. serialize fills them when loading, and
 * AutoCompleteAtom reads the field descriptors through getFieldInfo and the memory entries through
 * getMemoryHelpArray.
 */
package com.bralador.pqbos.topatom;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

/**
 * 描    述：自动完成Atom属性
 */
public class AutoCompleteAttrib extends LookAttrib {

    protected int m_nKind ;
    protected int m_nPopupDBIndex;
    protected String m_strPopDSN;
    protected CStringArray m_saFieldInfo;
    protected  String m_strMemory;
    protected String m_strOrgPopDSN;
    protected boolean m_bSorted;
    protected boolean m_bIgnoreCase;
    protected boolean m_bStartContains;
    protected boolean m_bAutoFill;


    /**
     * Defaults are popup DB index 1 and case-insensitive matching; m_bSorted keeps Java's default
     * false here, and serialize does not read it.
     */
    public AutoCompleteAttrib() {
        m_nKind = 0;
        m_nPopupDBIndex = 1;
        m_strPopDSN = "";
        m_saFieldInfo = new CStringArray();
        m_strMemory = "";
        m_strOrgPopDSN = "";
        m_bIgnoreCase = true;
        m_bStartContains = false;
        m_bAutoFill = false;


    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        ar.getVersion("__CAttrib");

        // Loading only: the fields are read in this fixed order, then one unsigned flag word where
        // bit 1 means ignore case, bit 2 start-contains and bit 4 auto fill. Example: flags 5 set
        // ignore case and auto fill and clear start-contains.
        if ( !ar.isStored() ) {
            m_nKind         		= ar.toInt();
            m_nPopupDBIndex 		= ar.toInt();
            m_strOrgPopDSN   		= ar.toStringX();
            m_strMemory      		= ar.toStringX();
            m_saFieldInfo.serialize(ar);
            int nFlag = ar.toUInt();
            m_bIgnoreCase           = (nFlag & 1) != 0;
            m_bStartContains        = (nFlag & 2) != 0;
            m_bAutoFill             = (nFlag & 4) != 0;
            // The working DSN starts as a copy of the loaded one, and m_strOrgPopDSN stays as
            // loaded.
            m_strPopDSN      = m_strOrgPopDSN;
        }
    }

    public int getKind() {
        return m_nKind;
    }

    public void setKind(int m_nKind) {
        this.m_nKind = m_nKind;
    }

    public int getPopupDBIndex() {
        return m_nPopupDBIndex;
    }

    public void setPopupDBIndex(int m_nPopupDBIndex) {
        this.m_nPopupDBIndex = m_nPopupDBIndex;
    }

    public String getstrPopDSN() {
        return m_strPopDSN;
    }

    public void setstrPopDSN(String m_strPopDSN) {
        this.m_strPopDSN = m_strPopDSN;
    }

    public CStringArray getsaFieldInfo() {
        return m_saFieldInfo;
    }

    public void setsaFieldInfo(CStringArray m_saFieldInfo) {
        this.m_saFieldInfo = m_saFieldInfo;
    }

    public String getstrMemory() {
        return m_strMemory;
    }

    public void setstrMemory(String m_strMemory) {
        this.m_strMemory = m_strMemory;
    }

    public String getstrOrgPopDSN() {
        return m_strOrgPopDSN;
    }

    public void setstrOrgPopDSN(String m_strOrgPopDSN) {
        this.m_strOrgPopDSN = m_strOrgPopDSN;
    }

    public boolean isbSorted() {
        return m_bSorted;
    }

    public void setbSorted(boolean m_bSorted) {
        this.m_bSorted = m_bSorted;
    }


    public boolean isbIgnoreCase() {
        return m_bIgnoreCase;
    }

    public void setbIgnoreCase(boolean m_bIgnoreCase) {
        this.m_bIgnoreCase = m_bIgnoreCase;
    }

    public boolean isbStartContains() {
        return m_bStartContains;
    }

    public void setbStartContains(boolean m_bStartContains) {
        this.m_bStartContains = m_bStartContains;
    }

    public boolean isbAutoFill() {
        return m_bAutoFill;
    }

    public void setbAutoFill(boolean m_bAutoFill) {
        this.m_bAutoFill = m_bAutoFill;
    }

    /**
     * Clears the caller's array and copies each descriptor into it, so the caller can change that
     * array without touching m_saFieldInfo.
     */
    public void getFieldInfo(CStringArray fieldInfo) {
        fieldInfo.clear();
        for(int i=0;i<m_saFieldInfo.size();i++) {
            String strAry = (String) m_saFieldInfo.get(i);
            fieldInfo.add(strAry);
        }
    }
    /**
     * Splits the memory text into entries at each '\r', dropping one '\n' at the start of the next
     * entry, after first removing everything up to and including the last \v. Example:
     * 1\vA=B\r\nC=D gives "A=B" and "C=D"; empty memory gives no entries, and a trailing '\r' adds
     * no empty one.
     */
    public void getMemoryHelpArray(CStringArray strHelp){
        String strHelpList = null;
        strHelp.removeAll();
        StringBuilder strBuild = new StringBuilder(m_strMemory);
        if ( strBuild.toString().contains("\\v") ) {
            strBuild=strBuild.delete(0,strBuild.lastIndexOf("\\v")+2);
        }


        int nPos = 0;
        // The loop ends after the piece with no '\r' has been added, or once the text is used up.
        while ( -1 != nPos && strBuild.length() > 0 ) {
            nPos = strBuild.indexOf(String.valueOf('\r'));
            if ( -1 == nPos )
                strHelpList = strBuild.toString();
            else
                strHelpList = strBuild.substring(0, nPos);
            strHelp.add(strHelpList);
            // the next entry starts after the '\r' (and the '\n' of a "\r\n")
            strBuild = new StringBuilder(strBuild.substring(nPos + 1).replaceFirst("^\n", ""));
        }

    }

    @Override
    public String getTitle() {
        // Returns no title here, and 0 for alignment, line alignment and font key below.
        return null;
    }

    @Override
    public int getAlign() {
        return 0;
    }

    @Override
    public int getLineAlign() {
        return 0;
    }

    @Override
    public int getFontKey() {
        return 0;
    }
}
