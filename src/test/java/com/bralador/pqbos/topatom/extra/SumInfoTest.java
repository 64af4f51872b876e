/*
 * Unit tests of SumInfo and SumInfoManager that need no Android: rows are lists of strings in the
 * order of the field list each SumInfo is given. The manager takes rows one at a time through
 * getSumData, which answers the subtotal rows a row closes, and getLastSumData is expected to list
 * the subtotals of every group and then the total after the last row.
 */
package com.bralador.pqbos.topatom.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SumInfoTest {
	/**
	 * Wraps the values in a mutable ArrayList, the type the SumInfo API takes.
	 */
	private static ArrayList<String> row(String... values) {
		return new ArrayList<>(Arrays.asList(values));
	}

	@Test
	public void groupedRowsGiveSubtotalRowsAndTheLastOpenGroup() {
		ArrayList<String> alFields = row("DEPT", "NAME", "AMT");
		ArrayList<SumInfo> alSumInfo = new ArrayList<>();
		alSumInfo.add(new SumInfo("Subtotal", "E.DEPT", alFields, row("AMT")));
		alSumInfo.add(new SumInfo("Total", "TOTAL", alFields, row("AMT")));
		SumInfoManager objManager = new SumInfoManager(alSumInfo);

		objManager.getSumData(row("A", "x", "10"));
		objManager.getSumData(row("A", "y", "5.5"));
		// DEPT changing from A to B closes group A: 10 + 5.5 = 15.5.
		assertEquals(Arrays.asList(row("Subtotal", "", "15.5")), objManager.getSumData(row("B", "z", "7")));
		// A null AMT adds nothing, so group B stays at 7 and the total is 15.5 + 7 = 22.5.
		objManager.getSumData(row("B", "w", null));

		List<ArrayList<String>> expected = Arrays.asList(
				row("Subtotal", "", "15.5"),
				row("Subtotal", "", "7"),
				row("Total", "", "22.5"));
		assertEquals(expected, objManager.getLastSumData());

		objManager.clearSumInfo();
		assertEquals(0, objManager.getLastSumData().size());
	}

	@Test
	public void summedFirstColumnIsNamedAfterTheTitle() {
		// Lowercase qty still matches QTY; the summed field is the first column, so the title and
		// the sum share it: 2 + 3 gives Sum - 5.
		SumInfo objSumInfo = new SumInfo("Sum", "TOTAL", row("QTY", "NAME"), row("qty"));
		// Before any row there is no value.
		assertNull(objSumInfo.getLastValue());
		objSumInfo.calculate(row("2", "a"));
		objSumInfo.calculate(row("3", "b"));
		assertEquals(row("Sum - 5", ""), objSumInfo.getLastValue());
	}

	@Test
	public void aCloneGoesOnFromTheRowsTaken() {
		SumInfo objSumInfo = new SumInfo("Subtotal", "E.DEPT", row("DEPT", "AMT"), row("AMT"));
		objSumInfo.calculate(row("A", "10"));
		SumInfo objClone = objSumInfo.cloneSumInfo();
		objClone.calculate(row("A", "5"));
		objClone.calculate(row("B", "7"));
		// The clone keeps the 10 taken before cloning, so 10 + 5 = 15, and the B row does not
		// raise it.
		assertEquals(row("Subtotal", "15"), objClone.getValue());
	}
}
