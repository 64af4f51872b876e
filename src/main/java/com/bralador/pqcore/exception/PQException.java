package com.bralador.pqcore.exception;

/**
 * Base of the service exceptions: the message is the text shown to the user, the reason is the
 * error text from the server or the database.
 */
public class PQException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String m_strReason;

    protected PQException(String strMessage, String strReason)
    {
        super(strMessage);
        m_strReason = strReason == null ? "" : strReason;
    }

    public String getReason()
    {
        return m_strReason;
    }
}
