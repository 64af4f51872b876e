package com.bralador.pqcore.library;

import java.math.BigDecimal;

/**
 * Conversions between script, model and text values.
 */
public class TypeX
{
    /** The number in the text; a decimal is cut toward zero, bad or empty text gives 0. */
    public static int toInt(String str)
    {
        if( str == null ) return 0;
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return (int) toDouble(str);
        }
    }

    public static int toInt(boolean bValue)
    {
        return bValue ? 1 : 0;
    }

    public static int toInt(float fValue)
    {
        return (int) fValue;
    }

    /** The number in the text; bad or empty text gives 0. */
    public static double toDouble(String str)
    {
        if( str == null ) return 0;
        try {
            return Double.parseDouble(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Throws NumberFormatException for text that is not a number. */
    public static BigDecimal toBigDecimal(String str)
    {
        return new BigDecimal(str.trim());
    }

    public static String toString(int nValue)
    {
        return String.valueOf(nValue);
    }

    public static String toString(long lValue)
    {
        return String.valueOf(lValue);
    }

    /** A whole number has no fraction: 3.0 gives "3", 2.5 gives "2.5". */
    public static String toString(double dValue)
    {
        if( dValue == Math.rint(dValue) && !Double.isInfinite(dValue) && Math.abs(dValue) < 1e15 )
            return String.valueOf((long) dValue);
        return String.valueOf(dValue);
    }

    public static String toString(float fValue)
    {
        if( fValue == Math.rint(fValue) && Math.abs(fValue) < 1e15 )
            return String.valueOf((long) fValue);
        return String.valueOf(fValue);
    }

    /** null gives "". */
    public static String toString(Object objValue)
    {
        return objValue == null ? "" : objValue.toString();
    }
}
