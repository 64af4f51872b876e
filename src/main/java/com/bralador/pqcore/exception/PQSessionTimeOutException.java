package com.bralador.pqcore.exception;

/**
 * The login session on the application server has expired.
 */
public class PQSessionTimeOutException extends PQException
{
    private static final long serialVersionUID = 1L;

    private PQSessionTimeOutException(String strMessage, String strReason)
    {
        super(strMessage, strReason);
    }

    /** objSource is the object or class that raises it, as the callers pass it. */
    public static PQSessionTimeOutException create(Object objSource, String strMessage, String strReason)
    {
        return new PQSessionTimeOutException(strMessage, strReason);
    }
}
