package com.bralador.pqcore.library;

/**
 * String helpers for model values, SQL results and server addresses.
 */
public class StringLib
{
    /** true for null or "". */
    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    /** Drops trailing spaces (fixed-width DB columns are padded); null stays null. */
    public static String trimEnd(String str)
    {
        if( str == null ) return null;

        int nEnd = str.length();
        while( nEnd > 0 && str.charAt(nEnd - 1) == ' ' )
            nEnd--;
        return str.substring(0, nEnd);
    }

    /** trimEnd on every String cell of a result table, in place. */
    public static void trimEndTwoDimArray(Object[][] arData)
    {
        if( arData == null ) return;

        for( Object[] arRow : arData )
        {
            if( arRow == null ) continue;
            for( int i = 0; i < arRow.length; i++ )
            {
                if( arRow[i] instanceof String )
                    arRow[i] = trimEnd((String) arRow[i]);
            }
        }
    }

    /** true when the address or protocol name is https ("https://host/" or "https"). */
    public static boolean isHttpSecure(String strUrl)
    {
        return strUrl != null && strUrl.trim().toLowerCase().startsWith("https");
    }

    /** The prefix of an input atom: a text in double quotes is unwrapped, null gives "". */
    public static String getPrefix(String strPrefix)
    {
        if( strPrefix == null ) return "";
        if( strPrefix.length() > 1 && strPrefix.startsWith("\"") && strPrefix.endsWith("\"") )
            return strPrefix.substring(1, strPrefix.length() - 1);
        return strPrefix;
    }

    /** Inserts thousands separators into the integer part: "-1234567.5" gives "-1,234,567.5". */
    public static String insertComma(String strValue)
    {
        if( isEmpty(strValue) ) return strValue;

        int nStart = ( strValue.charAt(0) == '-' || strValue.charAt(0) == '+' ) ? 1 : 0;
        int nEnd = strValue.indexOf('.');
        if( nEnd < 0 ) nEnd = strValue.length();

        StringBuilder sb = new StringBuilder(strValue);
        for( int nPos = nEnd - 3; nPos > nStart; nPos -= 3 )
            sb.insert(nPos, ',');
        return sb.toString();
    }

    /** Keeps only the digits of a date or time text: "2024-03-05 12:30" gives "202403051230". */
    public static String removeDateFormat(String strValue)
    {
        if( strValue == null ) return "";
        return strValue.replaceAll("[^0-9]", "");
    }

    /** Drops the project path marker "PQ:" (any case) in front of a file name in the model. */
    public static String removePQPath(String strPath)
    {
        if( strPath != null && strPath.regionMatches(true, 0, "PQ:", 0, 3) )
            return strPath.substring(3);
        return strPath;
    }

    /** The last part of a Windows path: "img\\tab\\a.png" gives "a.png". */
    public static String getPathString(String strPath)
    {
        if( strPath == null ) return null;
        return strPath.substring(strPath.lastIndexOf('\\') + 1);
    }
}
