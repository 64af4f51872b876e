/*
 * Builds the start form, feeds the SALES browse rows through setRowDatas, and reads them back from
 * its BrowseofAtom. In that view, child 0 is the header and child 1 holds the row views.
 */
package com.bralador.pqbos.topatom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.topatom.control.BrowseofAtom;
import com.bralador.pqbos.toplight.LightJDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The browse of the start form (columns Kind, Item, Qty; subtotal by kind and a total of Qty). */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Groups the cells three at a time into Kind, Item and Qty. A count that is not a multiple of
	 * three throws ArrayIndexOutOfBoundsException.
	 */
	private static ArrayList<ArrayList<String>> rows(String... strCells) {
		ArrayList<ArrayList<String>> alRows = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < strCells.length; i += 3)
			alRows.add(new ArrayList<String>(Arrays.asList(strCells[i], strCells[i + 1], strCells[i + 2])));
		return alRows;
	}

	@Test
	public void eachGroupIsFollowedByItsSubtotalAndTheTotalComesLast() {
		LightJDoc doc = Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument();
		Browse browse = (Browse) doc.getAtomByVarName("SALES");
		assertTrue(doc.getBrowseAtomList().contains(browse));
		BrowseofAtom view = browse.getBrowseofAtom();
		assertEquals("Qty", ((TextView) ((ViewGroup) view.getChildAt(0)).getChildAt(2)).getText().toString());

		browse.setRowDatas(rows("A", "apple", "2", "A", "apricot", "3", "B", "banana", "4"));
		// Three data rows, a subtotal for A, a subtotal for B and the total make 6 rows.
		assertEquals(6, view.getRowSize());
		// each group's subtotal after its last row, the total last
		assertArrayEquals(new String[]{"A", "apricot", "3"}, view.getRowValue(1));
		// Group A's Qty is 2 + 3 = 5; the total below is 2 + 3 + 4 = 9.
		assertArrayEquals(new String[]{"Subtotal", "", "5"}, view.getRowValue(2));
		assertArrayEquals(new String[]{"B", "banana", "4"}, view.getRowValue(3));
		assertArrayEquals(new String[]{"Subtotal", "", "4"}, view.getRowValue(4));
		assertArrayEquals(new String[]{"Total", "", "9"}, view.getRowValue(5));
		ViewGroup rowViews = (ViewGroup) ((ViewGroup) view.getChildAt(1)).getChildAt(0);
		TextView totalCell = (TextView) ((ViewGroup) rowViews.getChildAt(5)).getChildAt(2);
		assertEquals("9", totalCell.getText().toString());
		// The total's Qty cell is checked by its ARGB text colour as well as by its text.
		assertEquals(0xFF00B400, totalCell.getCurrentTextColor());

		// new rows replace the old, and the sums start over
		browse.setRowDatas(rows("C", "cherry", "1.5"));
		// One data row, its subtotal and the total make 3 rows, and the total 1.5 keeps its
		// decimal.
		assertEquals(3, view.getRowSize());
		assertArrayEquals(new String[]{"Total", "", "1.5"}, view.getRowValue(2));
	}
}
