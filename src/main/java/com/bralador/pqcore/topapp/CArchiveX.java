package com.bralador.pqcore.topapp;

import android.util.Base64;

import com.bralador.pqcore.exception.PQSerializeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Model archive in a plain text encoding that a person can write and read (UTF-8).
 * <pre>
 * line 1      the model version (decimal; from 2 each atom names its tab page, see Atom), see getVersion
 * line 2      the script version (decimal), see getScriptVersion
 * then one value per line, in the order the serialize methods read them:
 *   int, uint   decimal ("12", "-3"; a uint may also be written "4294967295")
 *   double      decimal ("1.5")
 *   boolean     1 or 0
 *   string      the line itself, with "\" written as "\\", a line break as "\n", a CR as "\r"
 *   bytes       base64 on one line (an empty line is no bytes)
 *   object      a line with the fully qualified Java class name, then the object's own values:
 *               it is made with its no-arg constructor and its serialize(CArchiveX) reads them;
 *               an empty line is null
 * </pre>
 * Lines end with "\n"; a "\r" before it is dropped.
 */
public class CArchiveX
{
    private BufferedReader m_objReader = null;
    private int m_nVersion = 0;
    private int m_nScriptVersion = 0;
    private int m_nLine = 0;

    /** Loads from the stream: reads the two header lines. */
    public CArchiveX(InputStream objInput) throws PQSerializeException
    {
        m_objReader = new BufferedReader(new InputStreamReader(objInput, StandardCharsets.UTF_8));
        m_nVersion = toInt();
        m_nScriptVersion = toInt();
    }

    /** false: the archive only loads. */
    public boolean isStored()
    {
        return false;
    }

    /** The model version; every schema (named as in the model, e.g. "__CAttrib") shares it. */
    public int getVersion(String strSchema)
    {
        return m_nVersion;
    }

    public int getScriptVersion()
    {
        return m_nScriptVersion;
    }

    private String readLine() throws PQSerializeException
    {
        String strLine;
        try {
            strLine = m_objReader.readLine();
        } catch (IOException e) {
            throw new PQSerializeException("archive line " + (m_nLine + 1) + ": " + e.getMessage(), e);
        }
        if( strLine == null )
            throw new PQSerializeException("archive ends at line " + m_nLine);
        m_nLine++;
        return strLine;
    }

    private PQSerializeException badValue(String strType, String strLine)
    {
        return new PQSerializeException("archive line " + m_nLine + ": not " + strType + ": \"" + strLine + "\"");
    }

    public int toInt() throws PQSerializeException
    {
        String strLine = readLine();
        try {
            return Integer.parseInt(strLine.trim());
        } catch (NumberFormatException e) {
            throw badValue("an int", strLine);
        }
    }

    /** An unsigned 32-bit value (flags, colours) in an int. */
    public int toUInt() throws PQSerializeException
    {
        String strLine = readLine();
        try {
            long lValue = Long.parseLong(strLine.trim());
            if( lValue < Integer.MIN_VALUE || lValue > 0xFFFFFFFFL ) throw badValue("a uint", strLine);
            return (int) lValue;
        } catch (NumberFormatException e) {
            throw badValue("a uint", strLine);
        }
    }

    public boolean toBoolean() throws PQSerializeException
    {
        String strLine = readLine().trim();
        if( "1".equals(strLine) ) return true;
        if( "0".equals(strLine) ) return false;
        throw badValue("a boolean", strLine);
    }

    public double toDouble() throws PQSerializeException
    {
        String strLine = readLine();
        try {
            return Double.parseDouble(strLine.trim());
        } catch (NumberFormatException e) {
            throw badValue("a double", strLine);
        }
    }

    public String toStringX() throws PQSerializeException
    {
        String strLine = readLine();
        if( strLine.indexOf('\\') < 0 ) return strLine;

        StringBuilder sb = new StringBuilder(strLine.length());
        for( int i = 0; i < strLine.length(); i++ )
        {
            char ch = strLine.charAt(i);
            if( ch == '\\' && i + 1 < strLine.length() )
            {
                char chNext = strLine.charAt(++i);
                if( chNext == 'n' ) ch = '\n';
                else if( chNext == 'r' ) ch = '\r';
                else if( chNext == '\\' ) ch = '\\';
                else throw badValue("a string (unknown escape)", strLine);
            }
            else if( ch == '\\' )
                throw badValue("a string (lone \\ at the end)", strLine);
            sb.append(ch);
        }
        return sb.toString();
    }

    public byte[] toBytes() throws PQSerializeException
    {
        String strLine = readLine().trim();
        try {
            return Base64.decode(strLine, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw badValue("base64", strLine);
        }
    }

    /** Makes the object named on the next line and lets it read its own values; null for an empty line. */
    public Object readObject() throws PQSerializeException
    {
        String strClass = readLine().trim();
        if( strClass.length() == 0 ) return null;

        Object obj;
        try {
            obj = Class.forName(strClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new PQSerializeException("archive line " + m_nLine + ": cannot make " + strClass + ": " + e, e);
        }
        if( obj instanceof ISerializeX )
            ((ISerializeX) obj).serialize(this);
        return obj;
    }
}
