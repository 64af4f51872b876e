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

    /**
     * objSource is the object or class that raises it; strReason is the server's (or the
     * connection's) text, strMessage the text shown to the user, in the order the callers pass them.
     */
    public static PQRemoteException create(Object objSource, String strReason, String strMessage)
    {
        return new PQRemoteException(strMessage, strReason);
    }
}
