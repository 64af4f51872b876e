package com.bralador.pqcore.library.lightGdi;

/**
 * A colour as an ARGB int (the Android colour int).
 */
public class Color
{
    private int m_nARGB;

    /** An opaque colour from 0xRRGGBB (any alpha bits are ignored). */
    public Color(int nRGB)
    {
        this(nRGB, false);
    }

    /** With bHasAlpha the alpha is taken from the top byte, else the colour is opaque. */
    public Color(int nARGB, boolean bHasAlpha)
    {
        m_nARGB = bHasAlpha ? nARGB : 0xFF000000 | nARGB;
    }

    public Color(int nRed, int nGreen, int nBlue)
    {
        this(nRed, nGreen, nBlue, 255);
    }

    /** Each part is 0..255. */
    public Color(int nRed, int nGreen, int nBlue, int nAlpha)
    {
        m_nARGB = (nAlpha & 0xFF) << 24 | (nRed & 0xFF) << 16 | (nGreen & 0xFF) << 8 | (nBlue & 0xFF);
    }

    /**
     * From the text "r,g,b" or "r,g,b,a" (decimal parts); the alpha part counts only with
     * bHasAlpha, else the colour is opaque. Throws NumberFormatException for other text.
     */
    public Color(String strRGB, boolean bHasAlpha)
    {
        String[] arPart = strRGB.split(",");
        if( arPart.length < 3 ) throw new NumberFormatException("not r,g,b: " + strRGB);

        int nAlpha = bHasAlpha && arPart.length > 3 ? Integer.parseInt(arPart[3].trim()) : 255;
        m_nARGB = new Color(Integer.parseInt(arPart[0].trim()), Integer.parseInt(arPart[1].trim()),
                Integer.parseInt(arPart[2].trim()), nAlpha).m_nARGB;
    }

    /** The colour int with its alpha, as Android views take it. */
    public int getRGB()
    {
        return m_nARGB;
    }

    public int getARGB()
    {
        return m_nARGB;
    }

    public int getAlpha() { return m_nARGB >>> 24; }

    public int getRed() { return m_nARGB >> 16 & 0xFF; }

    public int getGreen() { return m_nARGB >> 8 & 0xFF; }

    public int getBlue() { return m_nARGB & 0xFF; }
}
