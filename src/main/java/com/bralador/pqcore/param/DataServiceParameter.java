/*
 * Carries one data service call both ways. The constructors fill the core request: event name, a
 * query or a batch of queries, unique ID, DB index and module key. Setters add the cursor, blob,
 * transaction-key and procedure details. The service then writes its answer into the same object:
 * the exception flag and message, and the result field that fits the event. A caller checks
 * getIsOccurException before it reads a result.
 */
package com.bralador.pqcore.param;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.apserver.cursor.data.JCursorDBTable;
import com.bralador.pqcore.db.dbmanager.BlobInfo;
import com.bralador.pqcore.db.dbmanager.CursorInfo;

import java.io.Serializable;

/**
 * One request to the data service (DataService.do or the device database) and, filled in by the
 * service, its answer. The event name says what to run: "Scalar", "DataRow", "DataTable",
 * "Cursor", "OpenBlob", "executeBlob", "Transaction", "TransactionEx", "TransactionKey",
 * "TransactionBegin", "TransactionCommit", "TransactionRollback", "TranactionFinally",
 * "Procedure", "SetCanTransaction", "GetCanTransaction".
 */
public class DataServiceParameter implements Serializable
{
    /**
     * Fixed at 1, so Java serialization matches instances by this id rather than by a hash
     * computed from the class.
     */
    private static final long serialVersionUID = 1L;

    // request
    private String m_strEventName;
    private String m_strQuery;
    /**
     * Stays null unless the array constructor is used.
     */
    private String[] m_arQuery = null;
    private String m_strUniqueID;
    /**
     * Stays 0 when the three-argument constructor is used.
     */
    private int m_nDBIndex = 0;
    /**
     * Starts as "" so getModuleKey returns "" rather than null when no constructor sets a key.
     */
    private String m_strModuleKey = "";
    private CursorInfo m_objCursorInfo = null;
    private BlobInfo m_objBlobInfo = null;
    private String m_strRealValue = null;
    /**
     * This class only writes this field through its setter and has no getter. Its value is part of
     * the object's serialized state.
     */
    private boolean m_bContinueTransaction = false;
    private boolean m_bCanTransaction = false;
    private String[][] m_arProcedureParams = null;

    // answer
    private boolean m_bIsOccurException = false;
    /**
     * Starts as "" so getExceptionMessage returns null only if a caller sets null.
     */
    private String m_strExceptionMessage = "";
    /**
     * Every result field starts null. The reader picks the one that matches the event name it
     * sent.
     */
    private String m_strResultScalar = null;
    private Object m_objResultBlob = null;
    private Object[] m_arResultDataRow = null;
    private JBinDataTable m_objResultDataTable = null;
    private JCursorDBTable m_objResultCursorTable = null;

    /**
     * Chains to the four-argument form and then sets the module key. Every chain ends at the
     * three-argument form, which sets the event, query and ID.
     */
    public DataServiceParameter(String strEventName, String strQuery, String strUniqueID, int nDBIndex, String strModuleKey)
    {
        this(strEventName, strQuery, strUniqueID, nDBIndex);
        m_strModuleKey = strModuleKey;
    }

    /**
     * Batch form: the single query becomes "" so getQuery is not null. The array is stored as
     * given, so later changes to the caller's array show through getQueryArray.
     */
    public DataServiceParameter(String strEventName, String[] arQuery, String strUniqueID, int nDBIndex, String strModuleKey)
    {
        this(strEventName, "", strUniqueID, nDBIndex, strModuleKey);
        m_arQuery = arQuery;
    }

    /**
     * Leaves the module key at "".
     */
    public DataServiceParameter(String strEventName, String strQuery, String strUniqueID, int nDBIndex)
    {
        this(strEventName, strQuery, strUniqueID);
        m_nDBIndex = nDBIndex;
    }

    /**
     * The end of the constructor chain: the DB index stays 0 and the module key stays "".
     */
    public DataServiceParameter(String strEventName, String strQuery, String strUniqueID)
    {
        m_strEventName = strEventName;
        m_strQuery = strQuery;
        m_strUniqueID = strUniqueID;
    }

    public String getEventName() { return m_strEventName; }

    public String getQuery() { return m_strQuery; }
    public void setQuery(String strQuery) { m_strQuery = strQuery; }

    public String[] getQueryArray() { return m_arQuery; }

    public String getUniqueID() { return m_strUniqueID; }

    public String getModuleKey() { return m_strModuleKey; }
    public void setModuleKey(String strModuleKey) { m_strModuleKey = strModuleKey; }

    public CursorInfo getCursorInfo() { return m_objCursorInfo; }
    /**
     * The setter is named setCursor, while its getter is getCursorInfo.
     */
    public void setCursor(CursorInfo objCursorInfo) { m_objCursorInfo = objCursorInfo; }

    public BlobInfo getBlobInfo() { return m_objBlobInfo; }
    public void setBlobInfo(BlobInfo objBlobInfo) { m_objBlobInfo = objBlobInfo; }

    /** The key value of "TransactionKey" (sent, and answered with the value used). */
    public String getRealValue() { return m_strRealValue; }
    public void setRealValue(String strRealValue) { m_strRealValue = strRealValue; }

    public void setContinueTransaction(boolean bContinueTransaction) { m_bContinueTransaction = bContinueTransaction; }

    public boolean getCanTransaction() { return m_bCanTransaction; }
    public void setCanTransaction(boolean bCanTransaction) { m_bCanTransaction = bCanTransaction; }

    /** Procedure parameters, one {name, value, ...} row each. */
    public String[][] getProcedureParams() { return m_arProcedureParams; }
    public void setProcedureParams(String[][] arProcedureParams) { m_arProcedureParams = arProcedureParams; }

    /**
     * Read this first: when it is true, getExceptionMessage holds the service's message.
     */
    public boolean getIsOccurException() { return m_bIsOccurException; }
    public void setIsOccurException(boolean bIsOccurException) { m_bIsOccurException = bIsOccurException; }

    public String getExceptionMessage() { return m_strExceptionMessage; }
    public void setExceptionMessage(String strExceptionMessage) { m_strExceptionMessage = strExceptionMessage; }

    public String getResultScalar() { return m_strResultScalar; }
    public void setResultScalar(String strResultScalar) { m_strResultScalar = strResultScalar; }

    public Object getResultBlob() { return m_objResultBlob; }
    public void setResultBlob(Object objResultBlob) { m_objResultBlob = objResultBlob; }

    public Object[] getResultDataRow() { return m_arResultDataRow; }
    public void setResultDataRow(Object[] arResultDataRow) { m_arResultDataRow = arResultDataRow; }

    public JBinDataTable getResultDataTable() { return m_objResultDataTable; }
    public void setResultDataTable(JBinDataTable objResultDataTable) { m_objResultDataTable = objResultDataTable; }

    public JCursorDBTable getResultCursorTable() { return m_objResultCursorTable; }
    public void setResultCursorTable(JCursorDBTable objResultCursorTable) { m_objResultCursorTable = objResultCursorTable; }
}
