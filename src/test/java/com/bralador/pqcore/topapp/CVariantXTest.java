/*
 * Tests CVariantX conversions among numbers, text, booleans, dates, string arrays and a data-table
 * server, plus copying and the output-parameter flag. These are plain JUnit tests, and each one
 * builds its own values.
 */
package com.bralador.pqcore.topapp;

import static org.junit.Assert.*;

import com.bralador.apserver.common.db.data.JBinDataTable;
import com.bralador.pqbos.script.server.CDataTableServer;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

import org.apache.james.mime4j.field.datetime.DateTime;
import org.junit.Test;

public class CVariantXTest
{
    @Test
    public void scriptValuesConvert()
    {
        CVariantX objInt = new CVariantX(5);
        assertEquals("5", objInt.toStringX());
        assertEquals(5.0, objInt.toDouble(), 0);
        assertTrue(objInt.toBoolean());

        CVariantX objDouble = new CVariantX(2.5);
        // 2.5 is expected to become 2. The next line expects a whole double such as 3.0 to print
        // without ".0".
        assertEquals(2, objDouble.toInt());
        assertEquals("2.5", objDouble.toStringX());
        assertEquals("3", new CVariantX(3.0).toStringX());

        // text goes through double and is cut toward zero; bad text is 0
        assertEquals(3, new CVariantX("3.9").toInt());
        assertEquals(-2, new CVariantX("-2.5").toInt());
        assertEquals(0, new CVariantX("abc").toInt());
        assertEquals(0.0, new CVariantX("").toDouble(), 0);

        // only "" and "0" are false
        assertTrue(new CVariantX("false").toBoolean());
        assertFalse(new CVariantX("0").toBoolean());
        CVariantX objBool = new CVariantX(true);
        // The test expects type 1 and integer 1 for true.
        assertEquals(1, objBool.getType());
        assertEquals(1, objBool.toInt());

        CVariantX objDecimal = new CVariantX();
        // A value beyond the int range; the test expects type 9, and the same long back from
        // getValue.
        objDecimal.setValue(12345678901L);
        assertEquals(9, objDecimal.getType());
        assertEquals("12345678901", objDecimal.toStringX());
        assertEquals(12345678901L, objDecimal.getValue());
        // a decimal converts and copies as the other number types do
        objDecimal.setValue(42L);
        assertEquals(42, objDecimal.toInt());
        assertEquals(42.0, objDecimal.toDouble(), 0);
        assertEquals("42", new CVariantX(objDecimal).toStringX());
    }

    @Test
    public void datesAreZeroPadded()
    {
        CVariantX objDate = new CVariantX();
        // Month 3 and day 5 print as 03 and 05. The date alone prints 8 digits; after ToDateTime
        // and the constructor, 090702 for 9:07:02 is added.
        objDate.setValueDate(new DateTime("2024", 3, 5, 9, 7, 2, 0));
        assertEquals("20240305", objDate.toStringX());
        assertEquals("20240305090702", new CVariantX(objDate.ToDateTime()).toStringX());
    }

    @Test
    public void arrayTakesStringsAndCopiesDeep()
    {
        CStringArray saValue = new CStringArray();
        saValue.add("a");
        saValue.add("b");
        CVariantX objArray = new CVariantX(saValue);
        assertTrue(objArray.isVarArray());
        assertEquals("a", objArray.toStringX());

        CStringArray saOut = new CStringArray();
        // "stale" must be replaced by the array's elements, not kept in front of them.
        saOut.add("stale");
        objArray.toStringArray(saOut);
        assertArrayEquals(new String[]{"a", "b"}, saOut.toStringArray());

        // a copy owns its elements: changing the source later leaves it as it was
        CVariantX objCopy = new CVariantX(objArray);
        ((CVariantX) objArray.toArray().get(0)).setValue("changed");
        assertEquals("a", objCopy.toStringX());
        assertEquals(2, objCopy.toArray().size());

        // copying onto itself keeps the elements
        objCopy.copy(objCopy);
        assertEquals(2, objCopy.toArray().size());

        assertEquals("", new CVariantX(new CStringArray()).toStringX());
    }

    @Test
    public void outputParamFlagKeptOnlyWhileTypeStays()
    {
        CVariantX objParam = new CVariantX(1);
        objParam.setOutputParam(true);
        objParam.setValue(2);
        // Setting a value of the same type keeps the flag; setting a string clears it.
        assertTrue(objParam.isOutputParam());
        objParam.setValue("x");
        assertFalse(objParam.isOutputParam());

        CVariantX objSource = new CVariantX(7);
        objSource.setOutputParam(true);
        CVariantX objTarget = new CVariantX();
        objTarget.copy(objSource);
        assertEquals(7, objTarget.toInt());
        // copy takes the value but not the output-parameter flag.
        assertFalse(objTarget.isOutputParam());
    }

    @Test
    public void exeServerGivesFirstCellAsText()
    {
        JBinDataTable objTable = new JBinDataTable();
        // The 1×1 table is filled in by hand; its one cell is the text expected back.
        objTable.rowCount = 1;
        objTable.colCount = 1;
        objTable.rowData = new Object[][]{{"cell"}};
        CVariantX objServer = new CVariantX(new CDataTableServer(objTable));
        assertTrue(objServer.isExeServer());
        assertEquals("cell", objServer.toStringX());
    }
}
