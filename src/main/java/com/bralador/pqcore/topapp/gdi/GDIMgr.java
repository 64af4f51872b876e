package com.bralador.pqcore.topapp.gdi;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.CArchiveX;

import java.util.HashMap;

/**
 * The document's GDI table on the device: fonts, pens and brushes, and the images. In the archive
 * the images follow the brushes, in the same way (count, then key and values of each).
 */
public class GDIMgr extends GDIMgrBase
{
    protected HashMap<Integer, ObjectImage> m_mapImage = new HashMap<>();

    public ObjectImage getImage(int nKey) { return m_mapImage.get(nKey); }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException
    {
        super.serialize(ar);
        if( !ar.isStored() )
            readTable(ar, m_mapImage, ObjectImage.class);
    }
}
