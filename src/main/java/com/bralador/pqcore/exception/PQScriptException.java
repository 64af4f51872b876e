package com.bralador.pqcore.exception;

/**
 * A script call on an atom property or function failed.
 */
public class PQScriptException extends Exception
{
    private static final long serialVersionUID = 1L;

    public PQScriptException(String strMessage)
    {
        super(strMessage);
    }
}
