package com.bralador.pqcore.exception;

/**
 * The data service could not be called (no address, connection or protocol error).
 */
public class PQDataServiceException extends PQException
{
    private static final long serialVersionUID = 1L;

    private PQDataServiceException(String strMessage, String strReason)
    {
        super(strMessage, strReason);
    }

    /** objSource is the object or class that raises it, as the callers pass it. */
    public static PQDataServiceException create(Object objSource, String strMessage, String strReason)
    {
        return new PQDataServiceException(strMessage, strReason);
    }
}
