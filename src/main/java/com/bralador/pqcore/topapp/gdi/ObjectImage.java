package com.bralador.pqcore.topapp.gdi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

/**
 * An image of the GDI table: its original file path and its bytes. In the archive: path, bytes.
 */
public class ObjectImage implements ISerializeX
{
    private String m_strImagePath = "";
    private byte[] m_arImage = null;
    private Bitmap m_objBitmap = null;

    public String getImagePath() { return m_strImagePath; }

    public byte[] getByteImage() { return m_arImage; }

    /** The decoded image, made on first use; null when there are no bytes or they are no image. */
    public Bitmap getImage()
    {
        if( m_objBitmap == null && m_arImage != null && m_arImage.length > 0 )
            m_objBitmap = BitmapFactory.decodeByteArray(m_arImage, 0, m_arImage.length);
        return m_objBitmap;
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException
    {
        if( !ar.isStored() )
        {
            m_strImagePath = ar.toStringX();
            m_arImage = ar.toBytes();
            m_objBitmap = null;
        }
    }
}
