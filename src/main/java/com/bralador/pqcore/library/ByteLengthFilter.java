package com.bralador.pqcore.library;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;

/**
 * Limits an input to a number of bytes in the given charset (a DB column of n bytes), cutting
 * the typed or pasted text at the last character that still fits.
 */
public class ByteLengthFilter implements InputFilter
{
    private int m_nMaxByte;
    private Charset m_objCharset;

    public ByteLengthFilter(int nMaxByte, String strCharset)
    {
        m_nMaxByte = nMaxByte;
        m_objCharset = Charset.forName(strCharset);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        String strKeep = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        int nFree = m_nMaxByte - strKeep.getBytes(m_objCharset).length;

        String strNew = source.subSequence(start, end).toString();
        if( strNew.getBytes(m_objCharset).length <= nFree )
            return null;                                    // all of it fits

        int nEnd = 0;
        while( nEnd < strNew.length() )
        {
            int nNext = strNew.offsetByCodePoints(nEnd, 1);
            if( strNew.substring(0, nNext).getBytes(m_objCharset).length > nFree ) break;
            nEnd = nNext;
        }
        return strNew.substring(0, nEnd);
    }
}
