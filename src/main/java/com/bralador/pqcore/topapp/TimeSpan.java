package com.bralador.pqcore.topapp;

import java.util.Locale;

/**
 * A length of time in whole seconds, as a script time span value.
 */
public class TimeSpan
{
    private long m_lSeconds;

    public TimeSpan(long lSeconds)
    {
        m_lSeconds = lSeconds;
    }

    /** "HH:mm:ss", with "d." in front when a day or more: 93784 seconds give "1.02:03:04". */
    @Override
    public String toString()
    {
        long lAbs = Math.abs(m_lSeconds);
        String strTime = String.format(Locale.ROOT, "%02d:%02d:%02d", lAbs / 3600 % 24, lAbs / 60 % 60, lAbs % 60);
        if( lAbs >= 86400 ) strTime = (lAbs / 86400) + "." + strTime;
        return m_lSeconds < 0 ? "-" + strTime : strTime;
    }
}
