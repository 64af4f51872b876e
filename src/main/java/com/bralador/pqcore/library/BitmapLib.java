package com.bralador.pqcore.library;

import android.graphics.BitmapFactory;

/**
 * Bitmap helpers.
 */
public class BitmapLib
{
    /** The pixel width of the encoded image in arImage[nOffset..nOffset+nLength), -1 if it is no image. */
    public static int getBitmapOfWidth(byte[] arImage, int nOffset, int nLength)
    {
        BitmapFactory.Options objOptions = new BitmapFactory.Options();
        objOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(arImage, nOffset, nLength, objOptions);
        return objOptions.outWidth;
    }
}
