package com.bralador.pqcore.exception;

/**
 * A model archive could not be read or written.
 */
public class PQSerializeException extends Exception
{
    private static final long serialVersionUID = 1L;

    public PQSerializeException(String strMessage)
    {
        super(strMessage);
    }

    public PQSerializeException(String strMessage, Throwable cause)
    {
        super(strMessage, cause);
    }
}
