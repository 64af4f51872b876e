package com.bralador.pqcore.exception;

/**
 * A statement on the device database failed; the query is kept for the error report.
 */
public class PQLocalDBException extends PQException
{
    private static final long serialVersionUID = 1L;

    private final String m_strQuery;

    private PQLocalDBException(String strMessage, String strReason, String strQuery)
    {
        super(strMessage, strReason);
        m_strQuery = strQuery;
    }

    /** objSource is the object or class that raises it. */
    public static PQLocalDBException create(Object objSource, String strMessage, String strReason, String strQuery)
    {
        return new PQLocalDBException(strMessage, strReason, strQuery);
    }

    public String getQuery()
    {
        return m_strQuery;
    }
}
