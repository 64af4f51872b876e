/*
 * Holds one department's values, set once by the constructor; no method changes them afterward, so
 * each getter returns exactly what was passed in.
 */
package com.bralador.pqcore.define;

/**
 * A department the user selected at login, with the database it works on.
 */
public class DeptInfo
{
    private String m_strDeptCode;
    private String m_strDepName;
    private String m_strDBName;
    private String m_strModuleKey;
    private int m_nDBKind;

    /**
     * Arguments are stored as given, without checks, so a null string comes back as null from its
     * getter.
     */
    public DeptInfo(String strDeptCode, String strDepName, String strDBName, String strModuleKey, int nDBKind)
    {
        m_strDeptCode = strDeptCode;
        m_strDepName = strDepName;
        m_strDBName = strDBName;
        m_strModuleKey = strModuleKey;
        m_nDBKind = nDBKind;
    }

    public String getDeptCode() { return m_strDeptCode; }

    public String getDepName() { return m_strDepName; }

    public String getDBName() { return m_strDBName; }

    public String getModuleKey() { return m_strModuleKey; }

    public int getDBKind() { return m_nDBKind; }
}
