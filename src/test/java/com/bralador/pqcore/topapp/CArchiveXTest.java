package com.bralador.pqcore.topapp;

import static org.junit.Assert.*;

import com.bralador.pqcore.exception.PQSerializeException;
import com.bralador.pqcore.topapp.carrayx.CObArray;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

public class CArchiveXTest
{
    private static CArchiveX load(String strText) throws PQSerializeException
    {
        return new CArchiveX(new ByteArrayInputStream(strText.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void valuesReadBackInOrderWithNestedObjects() throws Exception
    {
        CArchiveX ar = load("7\n4\n"
                + "-12\n4294967295\n1.5\n1\n"
                + "C:\\\\dir\\nline two\n"
                + "com.bralador.pqcore.topapp.carrayx.CObArray\n2\n"
                + "com.bralador.pqcore.topapp.TabPageItem\nFirst\n4278190080\n0\nArial\n1\n12\n"
                + "\n"
                + "2\nx\ny\n");
        assertFalse(ar.isStored());
        assertEquals(7, ar.getVersion("__CAttrib"));
        assertEquals(4, ar.getScriptVersion());
        assertEquals(-12, ar.toInt());
        assertEquals(0xFFFFFFFF, ar.toUInt());
        assertEquals(1.5, ar.toDouble(), 0);
        assertTrue(ar.toBoolean());
        assertEquals("C:\\dir\nline two", ar.toStringX());

        CObArray oaItems = (CObArray) ar.readObject();
        assertEquals(2, oaItems.getCount());
        TabPageItem objItem = (TabPageItem) oaItems.getAt(0);
        assertEquals("First", objItem.getTabName());
        assertEquals(255, objItem.getForeColor().getAlpha());
        assertEquals(0, objItem.getBackColor().getAlpha());
        assertTrue(objItem.getSelectFont().isBold());
        assertNull(oaItems.getAt(1));

        CStringArray saValue = new CStringArray();
        saValue.serialize(ar);
        assertArrayEquals(new String[]{"x", "y"}, saValue.toStringArray());
    }

    @Test
    public void writtenValuesReadBack() throws Exception
    {
        StringWriter objText = new StringWriter();
        CArchiveX arOut = new CArchiveX(objText, 3, 5);
        assertTrue(arOut.isStored());
        arOut.write("back\\slash\r\nend\\n");
        arOut.write(new byte[]{0, -1, 65});
        arOut.write(false);
        arOut.writeObject(null);

        CArchiveX ar = load(objText.toString());
        assertEquals(3, ar.getVersion("x"));
        assertEquals(5, ar.getScriptVersion());
        assertEquals("back\\slash\r\nend\\n", ar.toStringX());
        assertArrayEquals(new byte[]{0, -1, 65}, ar.toBytes());
        assertFalse(ar.toBoolean());
        assertNull(ar.readObject());
    }

    private static void assertFails(String strText, int nReads)
    {
        try {
            CArchiveX ar = load(strText);
            for( int i = 0; i < nReads; i++ ) ar.toInt();
            ar.readObject();
            fail("no PQSerializeException for " + strText);
        } catch (PQSerializeException e) {
            // expected
        }
    }

    @Test
    public void badStreamsThrowSerializeException() throws Exception
    {
        assertFails("1\n", 0);                          // header cut short
        assertFails("1\n1\n", 1);                       // values end early
        assertFails("1\n1\nten\n", 1);                  // not an int
        assertFails("1\n1\ncom.example.NoSuchClass\n", 0);
        assertFails("1\n1\ncom.bralador.pqcore.topapp.carrayx.CObArray\n2\n\n", 0); // one element missing

        CArchiveX ar = load("1\n1\n2\nbad\\q\n");
        try {
            ar.toBoolean();
            fail("2 is no boolean");
        } catch (PQSerializeException e) {
            // expected
        }
        try {
            ar.toStringX();
            fail("\\q is no escape");
        } catch (PQSerializeException e) {
            // expected
        }
    }
}
