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
}
