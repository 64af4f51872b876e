package com.bralador.pqcore.topapp.gdi;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.library.lightGdi.Font;
import com.bralador.pqcore.topapp.CArchiveX;
import com.bralador.pqcore.topapp.ISerializeX;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The document's fonts, pens and brushes by key. In the archive, for fonts, then pens, then
 * brushes: the count, then for each the key and the object's values.
 */
public class GDIMgrBase implements ISerializeX
{
    protected HashMap<Integer, ObjectFont> m_mapFont = new HashMap<>();
    protected HashMap<Integer, ObjectPen> m_mapPen = new HashMap<>();
    protected HashMap<Integer, ObjectBrush> m_mapBrush = new HashMap<>();

    public HashMap<Integer, ObjectFont> getGDIFontMap() { return m_mapFont; }

    /** null for a key not in the table. */
    public ObjectFont getFont(int nKey) { return m_mapFont.get(nKey); }

    public ObjectPen getPen(int nKey) { return m_mapPen.get(nKey); }

    public ObjectBrush getBrush(int nKey) { return m_mapBrush.get(nKey); }

    /**
     * The key of a font with the same face, style, size and colour (nKind 0 is the font table),
     * the font being added under a new key when there is none.
     */
    public int getKeyFromGDIObj(ObjectFont objFont, int nKind)
    {
        for( Map.Entry<Integer, ObjectFont> entry : m_mapFont.entrySet() )
        {
            if( isSameFont(entry.getValue(), objFont) ) return entry.getKey();
        }

        int nKey = m_mapFont.size();
        while( m_mapFont.containsKey(nKey) ) nKey++;
        m_mapFont.put(nKey, objFont);
        return nKey;
    }

    private static boolean isSameFont(ObjectFont objA, ObjectFont objB)
    {
        Font fontA = objA.getFont(), fontB = objB.getFont();
        if( fontA == null || fontB == null ) return fontA == fontB;
        return Objects.equals(fontA.getName(), fontB.getName()) && fontA.getStyle() == fontB.getStyle()
                && fontA.getSize() == fontB.getSize()
                && (objA.getColor() == null ? objB.getColor() == null
                    : objB.getColor() != null && objA.getColor().getARGB() == objB.getColor().getARGB());
    }

    /** Reads count, then key and values of each object, into the map (emptied first). */
    protected static <T extends ISerializeX> void readTable(CArchiveX ar, HashMap<Integer, T> map, Class<T> cls) throws PQSerializeException
    {
        map.clear();
        int nCount = ar.toInt();
        while( nCount-- > 0 )
        {
            int nKey = ar.toInt();
            T obj;
            try {
                obj = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new PQSerializeException(cls.getName() + ": " + e, e);
            }
            obj.serialize(ar);
            map.put(nKey, obj);
        }
    }

    @Override
    public void serialize(CArchiveX ar) throws PQSerializeException
    {
        if( !ar.isStored() )
        {
            readTable(ar, m_mapFont, ObjectFont.class);
            readTable(ar, m_mapPen, ObjectPen.class);
            readTable(ar, m_mapBrush, ObjectBrush.class);
        }
    }
}
