package com.bralador.pqbos.toplight.StructDataMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Tree;
import com.bralador.pqbos.topatom.control.TreeofAtom;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A grid XML that the script hands the tree of the start form (its value): its columns and its nodes. */
@RunWith(RobolectricTestRunner.class)
public class XmlTreeServiceTest {

	private static final String GRID = "<rows>\n"
			+ "  <head>\n"
			+ "    <column width=\"120\" align=\"left\">Name</column>\n"
			+ "    <column width=\"60\" align=\"right\">Staff</column>\n"
			+ "    <beforeInit>\n"
			+ "      <call command=\"attachHeader\">(dept),(count),(more)</call>\n"
			+ "    </beforeInit>\n"
			+ "  </head>\n"
			+ "  <row><cell>HQ</cell><cell>12</cell>\n"
			+ "    <row><cell style=\"font-weight:bold;text-align:right;\">Sales</cell><cell>5</cell></row>\n"
			+ "  </row>\n"
			+ "  <row><cell>Plant</cell><cell>30</cell></row>\n"
			+ "</rows>";

	private Tree m_objTree;

	@Before
	public void startForm() {
		m_objTree = (Tree) Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument().getAtomByVarName("ORG");
	}

	private void bind() {
		assertEquals(0, m_objTree.setProperty(203, new CVariantX[]{new CVariantX("ORG")}, new CVariantX(GRID)));
	}

	@Test
	public void gridXmlGivesTheColumnsAndTheNodes() {
		bind();
		TreeofAtom view = m_objTree.getWndTree();
		ViewGroup header = view.getColumnHeader().getFirstHeaderControl();
		assertEquals(2, header.getChildCount());
		// the header pieces past the last column are left out
		assertEquals("Name (dept)", ((TextView) header.getChildAt(0)).getText().toString());
		assertEquals("Staff (count)", ((TextView) header.getChildAt(1)).getText().toString());
		// the first column is 280 wide, the others as the XML says (indented XML included)
		assertEquals((int) (280 * GraphicLib.s_fScale), header.getChildAt(0).getLayoutParams().width);
		assertEquals((int) (60 * GraphicLib.s_fScale), header.getChildAt(1).getLayoutParams().width);

		ViewGroup body = (ViewGroup) ((ViewGroup) view.getChildAt(1)).getChildAt(0);
		assertEquals(3, body.getChildCount());
		assertEquals("HQ", cell(body, 0, 0).getText().toString());
		assertEquals("30", cell(body, 2, 1).getText().toString());
		// the child row comes under its parent, indented, in the cell's style
		TextView sales = cell(body, 1, 0);
		assertEquals("Sales", sales.getText().toString());
		assertTrue(sales.getPaddingLeft() > cell(body, 0, 0).getPaddingLeft());
		assertEquals(Typeface.BOLD, sales.getTypeface().getStyle());
		// a tap on a node folds and unfolds its children
		body.getChildAt(0).performClick();
		assertEquals(View.GONE, body.getChildAt(1).getVisibility());
		body.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, body.getChildAt(1).getVisibility());

		// a second grid replaces the columns and the nodes
		bind();
		assertEquals(2, header.getChildCount());
		assertEquals(3, body.getChildCount());
		// what is no XML changes nothing
		assertEquals(9, m_objTree.setProperty(203, new CVariantX[]{new CVariantX("ORG")}, new CVariantX("<rows><row>")));
		assertEquals(3, body.getChildCount());
	}

	private static TextView cell(ViewGroup body, int nRow, int nCol) {
		return (TextView) ((ViewGroup) body.getChildAt(nRow)).getChildAt(nCol);
	}
}
