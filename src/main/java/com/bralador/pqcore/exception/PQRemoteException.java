package com.bralador.pqcore.exception;

/**
 * The application server could not be reached or answered with an error.
 */
public class PQRemoteException extends PQException
{
    private static final long serialVersionUID = 1L;

    private PQRemoteException(String strMessage, String strReason)
    {
        super(strMessage, strReason);
    }

    /** objSource is the object or class that raises it, as the callers pass it. */
    public static PQRemoteException create(Object objSource, String strMessage, String strReason)
    {
        return new PQRemoteException(strMessage, strReason);
    }
}
