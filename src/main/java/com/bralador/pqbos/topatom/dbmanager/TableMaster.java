/*
 * Holds the field entries of one database table as an indexed array of FieldMaster objects and
 * turns tagged SQL templates into statements for that table. parsingSQLStmt splits a template at
 * its first WHERE, replaces #TABLE(n) tags with owner-prefixed table names looked up through the
 * DBMaster, and passes each part to parsingValue. parsingValue replaces #VALUE tags with bracketed
 * field variables and records each field's description in m_saDBAtom. setDBMaster must be called
 * before any method that resolves tables, documents or filters, because those calls go through it.
 * serialize fills the table's identity fields when loading.
 */
package com.bralador.pqbos.topatom.dbmanager;

import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.Attrib;
import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.ShiftLib;
import com.bralador.pqcore.library.TypeX;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.carrayx.CObArray;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

public class TableMaster extends CObArray {
    private static final long serialVersionUID = 1L;

    /**
     * m_nDBIndex is -1 until it is set or loaded, and it is written into every _OWNER_(n) prefix
     * this class builds; m_nInsertMode is only stored and returned here.
     */
    private int m_nDBIndex, m_nInsertMode;
    /**
     * The Org copies receive the DSN and table read by serialize, and no other code here changes
     * them.
     */
    private String m_strDSN, m_strOrgDSN, m_strOwner, m_strTable, m_strOrgTable;
    private DBMaster m_pDBMaster;
    /**
     * Created on first use by parsingValue, so it stays null until a #VALUE tag is parsed; each
     * entry reads var$fieldName$fieldType$Y or N, where Y marks a load field.
     */
    private CStringArray m_saDBAtom;

    public TableMaster() {
        m_nDBIndex = -1;
        m_strDSN = "";
        m_strOrgDSN = "";
        m_strOwner = "";
        // The placeholder name means no table is set, and getTableName reports it as an empty
        // string.
        m_strTable = "__PROPERVAR_TABLE__";
        m_strOrgTable = "__PROPERVAR_TABLE__";
        m_pDBMaster = null;
        m_saDBAtom = null;
    }

    public void setDBMaster(DBMaster pDBMaster) {
        m_pDBMaster = pDBMaster;
    }

    public int getDBIndex() {
        return m_nDBIndex;
    }

    public void setDBIndex(int nDBIndex) {
        m_nDBIndex = nDBIndex;
    }

    public String getAlias(int nTableIndex) {
        return getAliasStringByIndex(nTableIndex);
    }

    public String getDSN() {
        return m_strDSN;
    }

    public String getOwner() {
        return m_strOwner;
    }

    public String getTableName() {
        if (m_strTable.equals("__PROPERVAR_TABLE__"))
            return "";
        return m_strTable;
    }

    public CStringArray getDBAtom() {
        return m_saDBAtom;
    }

    /**
     * Returns null for an index below zero or at or beyond the count.
     */
    public FieldMaster getFieldMaster(int nFieldIndex) {
        if (nFieldIndex < 0 || nFieldIndex >= this.getCount())
            return null;
        return (FieldMaster) this.getAt(nFieldIndex);
    }

    /**
     * Yields an empty string both for an out-of-range index and for an empty slot.
     */
    public String getFieldProperVar(int nFieldIndex) {
        if (nFieldIndex < 0 || nFieldIndex >= this.getCount())
            return "";

        FieldMaster pFieldMaster = (FieldMaster) this.getAt(nFieldIndex);
        if (pFieldMaster != null) {
            return pFieldMaster.getFieldProperVar();
        } else
            return "";
    }

    /**
     * Example with DB index 0 and table info dbo.EMP: the template SELECT * FROM #TABLE(1) WHERE
     * a=#VALUE(3) becomes SELECT * FROM _OWNER_(0)EMP followed by WHERE a=[var]. #SCROLL_COND{...}
     * blocks in the WHERE part are dropped when bDelete is true and unwrapped to their contents
     * otherwise.
     */
    public String parsingSQLStmt(String strFormatSQL, boolean bDelete) {
        String strSQL = "", strScrollCon = "";

        if (strFormatSQL.length() == 0) {
            return "";
        }

        boolean bAutoUpdate = false;
        // The auto-update marker and everything after it are cut off here, and only a flag
        // remembers that the marker was present.
        int nCaret = strFormatSQL.indexOf("#_AUTO_UPDATE_#");
        if (-1 < nCaret) {
            bAutoUpdate = true;
            strFormatSQL = strFormatSQL.substring(0, nCaret);
        }

        nCaret = strFormatSQL.toUpperCase().indexOf(" WHERE ");
        if (-1 != nCaret) {
            int nLength = strFormatSQL.length();
            // The expression reduces to nCaret + 1, so the condition part starts at the WHERE
            // keyword and the head keeps the space before it. A where of any letter case is found
            // because the search runs on an upper-cased copy.
            strScrollCon = strFormatSQL.substring(nLength - (nLength - (nCaret + 1)));
            strFormatSQL = strFormatSQL.substring(0, nCaret + 1);
        }

        nCaret = strFormatSQL.indexOf("#TABLE(");
        while (-1 != nCaret) {
            int nStartTagIndex = nCaret + 7;
            // A closing parenthesis must follow the tag; otherwise substring gets an end of 0 and
            // throws.
            int nEndTagIndex = strFormatSQL.indexOf(")", nCaret + 1);

            String strOrigTag = strFormatSQL.substring(nCaret, nEndTagIndex + 1);
            int nTableIndex = TypeX.toInt(strFormatSQL.substring(nStartTagIndex, nEndTagIndex));

            String strTableName = this.m_pDBMaster.getDBInfo(7, nTableIndex, false);
            // Only the part after the last dot is kept, so dbo.EMP becomes EMP before the
            // _OWNER_(n) prefix is added.
            int nDotIndex = strTableName.lastIndexOf(".");
            if (-1 < nDotIndex)
                strTableName = strTableName.substring(nDotIndex + 1);
            String strDBString = "_OWNER_(" + this.getDBIndex() + ")" + strTableName;
            // replace swaps every identical tag at once. The next search can restart from the same
            // position because the replacement no longer begins with #TABLE(.
            strSQL = strFormatSQL.replace(strOrigTag, strDBString);
            strFormatSQL = strSQL;
            nCaret = strFormatSQL.indexOf("#TABLE(", nCaret);
        }

        strSQL = strFormatSQL;
        if (bAutoUpdate)
            strSQL += "#_AUTO_UPDATE_#";
        // parsingValue strips the marker that was appended just above, so the head part comes back
        // without it.
        strSQL = this.parsingValue(strSQL);

        strFormatSQL = strScrollCon;
        if (strScrollCon.length() > 0) {
            String strStartTag = "#SCROLL_COND{";

            nCaret = strFormatSQL.indexOf(strStartTag);
            while (-1 != nCaret) {
                int nStartTagIndex = nCaret, nEndTagIndex = strFormatSQL.indexOf("}", nStartTagIndex + 1);
                // An unclosed #SCROLL_COND{ block makes the whole statement empty.
                if (-1 == nEndTagIndex) {
                    // 오류
                    return "";
                }
                String strKey = strFormatSQL.substring(nStartTagIndex, nEndTagIndex + 1);
                // Each pass rewrites the first remaining block until none is left. For WHERE a=1
                // #SCROLL_COND{AND b=2}, deleting gives WHERE a=1, and keeping gives WHERE a=1 AND
                // b=2.
                if (bDelete)
                    strScrollCon = strFormatSQL.substring(0, nStartTagIndex) + strFormatSQL.substring(nEndTagIndex + 1);
                else
                    strScrollCon = strFormatSQL.replace(strKey,
                            strFormatSQL.substring(nStartTagIndex + strStartTag.length(), nEndTagIndex));
                strFormatSQL = strScrollCon;
                nCaret = strFormatSQL.indexOf(strStartTag);
            }

            if (bAutoUpdate)
                strScrollCon += "#_AUTO_UPDATE_#";
            strScrollCon = this.parsingValue(strScrollCon);
            // If the condition part parses to nothing, the caller gets an empty statement rather
            // than a head without its condition.
            if (strScrollCon.length() == 0)
                return "";
        }

        strSQL += strScrollCon;
        return strSQL;
    }

    // #VALUE(INDEX) -> [PROPERVAR]로 변환
    protected String parsingValue(String strFormatSQL) {
        if (strFormatSQL.length() == 0) {
            return "";
        }
        // Everything from the auto-update marker onward is dropped, so the result never carries
        // the marker.
        int nCaret = strFormatSQL.indexOf("#_AUTO_UPDATE_#");
        if (-1 < nCaret) {
            strFormatSQL = strFormatSQL.substring(0, nCaret);
        }

        nCaret = strFormatSQL.indexOf("#VALUE");
        while (-1 != nCaret) {
            int nStartTagIndex = nCaret, nEndTagIndex = strFormatSQL.indexOf(")", nStartTagIndex);

            String strOrigTag = strFormatSQL.substring(nStartTagIndex, nEndTagIndex + 1);

            int nFieldIndex = 7;
            // Characters 6 and 7 of the tag separate the plain form from the -S and -V forms.
            // #VALUE(12) reads its number from position 7 and #VALUE-S(12) reads it from position
            // 9, and both give 12.
            String strVar = strOrigTag.substring(6, 8);
            if (strVar.compareTo("-S") == 0 || strVar.compareTo("-V") == 0)
                nFieldIndex = 9;
            // The parsed number passes through ShiftLib.FIELD before it is used as an array index.
            FieldMaster pFieldMaster = (FieldMaster) this.getAt(
                    ShiftLib.FIELD(TypeX.toInt(strOrigTag.substring(nFieldIndex, strOrigTag.length() - 1))));
            String strVarName = pFieldMaster.getFieldProperVar(), strProperty;

            strVar = '[' + strVarName + "]";
            strFormatSQL = strFormatSQL.replace(strOrigTag, strVar);
            // The search restarts from the beginning, and the loop still ends because every copy
            // of the tag was just replaced.
            nCaret = strFormatSQL.indexOf("#VALUE");

            if (this.m_saDBAtom == null)
                this.m_saDBAtom = new CStringArray();

            Attrib pAttrib = pFieldMaster.getAttrib();
            strProperty = strVarName + "$";
            strProperty += (pAttrib.getFieldName()) + "$";
            strProperty += (pAttrib.getFieldTypeString()) + "$";
            strProperty += pAttrib.isLoadField() ? "Y" : "N";
            // Each description is kept only once, even when the same field appears in several tags
            // or calls.
            if (!this.m_saDBAtom.contains(strProperty))
                this.m_saDBAtom.add(strProperty);
        }

        return strFormatSQL;
    }

    /**
     * Collects the distinct owner-prefixed table names from the part before WHERE, using info kind
     * 6 where parsingSQLStmt uses 7. It returns null for an empty template, for a template without
     * #TABLE( tags, or when any step throws, in which case the stack trace is printed.
     */
    public CStringArray getTableToSQLStmt(String strFormatSQL) {
        int nLength = strFormatSQL.length();
        if (nLength == 0)
            return null;

        CStringArray strArray = null;
        String strCompare;

        try {
            strCompare = strFormatSQL;

            int nCaret = strCompare.indexOf("#_AUTO_UPDATE_#");
            if (-1 < nCaret) {
                strCompare = strCompare.substring(0, nCaret);
            }

            nCaret = strCompare.toUpperCase().indexOf(" WHERE ");
            if (-1 != nCaret) {
                strCompare = strCompare.substring(0, nCaret + 1);
            }

            String strTag, strTemp, strDBString;
            CStringArray strTableArray = null;
            nCaret = strCompare.indexOf("#TABLE(");
            int nStartTagIndex, nEndTagIndex, nTableIndex, nIndex;

            while (-1 != nCaret) {
                nStartTagIndex = nCaret;
                nEndTagIndex = strCompare.indexOf(")", nStartTagIndex + 1);
                strTag = strCompare.substring(nStartTagIndex, nEndTagIndex + 1);
                nTableIndex = TypeX.toInt(strCompare.substring(nStartTagIndex + 7, nEndTagIndex));
                strTemp = this.m_pDBMaster.getDBInfo(6, nTableIndex, false);
                nIndex = strTemp.lastIndexOf(".");
                if (-1 < nIndex)
                    strTemp = strTemp.substring(nIndex + 1);
                strDBString = "_OWNER_(" + this.getDBIndex() + ")" + strTemp;

                if (strTableArray == null)
                    strTableArray = new CStringArray();
                if (!strTableArray.contains(strDBString))
                    strTableArray.add(strDBString);

                strCompare = strCompare.replace(strTag, strDBString);
                nCaret = strCompare.indexOf("#TABLE(", nCaret);
            }

            strArray = strTableArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strArray;
    }

    /**
     * The base array handles its elements first. When loading, this method then reads DB index,
     * insert mode, owner, DSN and table in that fixed order and copies DSN and table into the Org
     * fields. When storing, nothing beyond the base class is written here.
     */
    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException {
        super.serialize(ar);
        if (!ar.isStored()) {
            this.m_nDBIndex = ar.toInt();
            this.m_nInsertMode = ar.toInt();
            this.m_strOwner = ar.toStringX();
            this.m_strDSN = ar.toStringX();
            this.m_strOrgDSN = m_strDSN;
            this.m_strTable = ar.toStringX();
            this.m_strOrgTable = m_strTable;
        }
    }

    /**
     * Builds a lowercase alias from a 1-based number by repeated division by 26, placing each new
     * letter in front. 1 gives a and 26 gives z; 27 gives nMod 0 and then nMod 1, so ba.
     */
    public static String getAliasStringByIndex(int nNumber) {
        // 영문자는 26개가 있으므로 nNumber가 26까지는 한자리 문자만 필요함
        int nCurrent = nNumber - 1;
        String strAlias = "";
        do {
            int nMod = nCurrent % 26;
            nCurrent = nCurrent / 26;
            if (strAlias.length() == 0)
                strAlias += (char) (nMod + 'a');
            else {
                char cTemp = (char) (nMod + 'a');
                strAlias = cTemp + strAlias;
            }
        } while (nCurrent != 0 && nCurrent > 0);

        return strAlias;
    }

    /**
     * Uses the same bounds and null rules as getFieldProperVar and passes the prefix flag through
     * to the field.
     */
    public String getFieldValue(int nFieldIndex, boolean bAddPrefix) {
        if (nFieldIndex < 0 || nFieldIndex >= this.getCount())
            return "";
        FieldMaster pFieldMaster = (FieldMaster) this.getAt(nFieldIndex);
        if (pFieldMaster != null) {
            return pFieldMaster.getFieldValue(bAddPrefix);
        } else
            return "";
    }

    /**
     * Before building the condition through the field with the DBMaster's default DB kind, the
     * field's value is refreshed from the document atom named by its filter variable. The operator
     * == is sent as = with no table prefix. Any other operator is sent unchanged, and the
     * condition gets the table name and a dot in front, such as EMP. for table EMP.
     */
    public String getFilter(int nIndex, String strOperate) {
        if (nIndex < 0 || this.size() <= nIndex)
            return "";

        FieldMaster pFieldMaster = (FieldMaster) this.getAt(nIndex);
        if (pFieldMaster == null || m_strTable.length() <= 0)
            return "";

        Atom objSubAtom = m_pDBMaster.getDocument().getAtomByVarName(pFieldMaster.getFilterVarName());
        // Without a matching atom, the field keeps its previous value.
        if (objSubAtom != null) {
            pFieldMaster.setFieldValue(objSubAtom.getValue());
        }
        String strTable = m_strTable + ".";
        if (strOperate.equals("==")) {
            strOperate = "=";
            strTable = "";
        }

        return strTable + pFieldMaster.getFilter(strOperate, m_pDBMaster.getDefaultDBKind()).trim();
    }

    public int getInsertMode() {
        return m_nInsertMode;
    }

    public void setInsertMode(int m_nInsertMode) {
        this.m_nInsertMode = m_nInsertMode;
    }
}
