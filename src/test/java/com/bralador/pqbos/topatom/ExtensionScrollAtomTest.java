/*
 * Exercises the extension scroll ORDERS on the start form, a RecyclerView list whose rows repeat
 * the form's cell atoms ITEM, QTY, DUE and PIC. Setup fills rows 0 and 1 through setValue and lets
 * the main looper run 100 ms so the list binds them. The tests then read cells per row through
 * getAtomView, edit, pick or tap them, or drive the row adapter by hand. They check the stored
 * values, the per-row update flags and the script calls logged under CFuncExe. Adapter position 0
 * is the input row's bar, so data row n sits at position n + 1.
 */
package com.bralador.pqbos.topatom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.control.DateofAtom;
import com.bralador.pqbos.topatom.control.EditofAtom;
import com.bralador.pqbos.topatom.extra.ExtensionScrollRecyclerAdapter;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The extension scroll ORDERS of the start form: rows of the cells ITEM, QTY (shadowed), DUE and
 * PIC; the list grows with its rows; a tap runs OnOrderTap (its IM53).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtensionScrollAtomTest {

	private LightJDoc m_objDoc;
	private ExtensionScrollAtom m_objScroll;
	private RecyclerView m_wndList;

	@Before
	public void startFormWithTwoRows() {
		// visible() attaches the window, so the list is measured and laid out and creates its row
		// views.
		m_objDoc = Robolectric.buildActivity(MapModelActivity.class).setup().visible().get().getDocument();
		m_objScroll = (ExtensionScrollAtom) m_objDoc.getAtomByVarName("ORDERS");
		m_wndList = m_objScroll.getControl().getRecyclerView();
		// data by script
		m_objScroll.setValue(0, "ITEM", "Apple");
		m_objScroll.setValue(0, "QTY", "3");
		m_objScroll.setValue(1, "ITEM", "Pear");
		layout();
	}

	/**
	 * Advances the main looper clock by 100 ms and runs the layout passes and tasks posted
	 * meanwhile, so the list catches up with setValue.
	 */
	private void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Returns the view standing for the cell atom strVar inside data row nRow.
	 */
	private View cell(int nRow, String strVar) {
		return m_objScroll.getAtomView(m_objDoc.getAtomByVarName(strVar), nRow);
	}

	private ExtensionScrollRecyclerAdapter adapter() {
		return m_objScroll.getControl().get_RecyclerAdapter();
	}

	@Test
	public void rowsShowTheDataOfTheScript() {
		// the input row's bar, then the rows
		assertEquals(3, m_wndList.getChildCount());
		assertEquals("Apple", ((EditofAtom) cell(0, "ITEM")).getText().toString());
		assertEquals("Pear", ((EditofAtom) cell(1, "ITEM")).getText().toString());
		// a shadowed cell is the bare edit as well, bound like the others
		assertEquals("3", ((EditofAtom) cell(0, "QTY")).getText().toString());
		assertTrue(cell(1, "DUE") instanceof DateofAtom);
		// the cells' own form windows are hidden; the list is as high as its lines and its input row
		assertEquals(View.GONE, m_objDoc.getAtomByVarName("ITEM").getAtomView().getVisibility());
		// The list's height is its rows plus the input row. For example, with an original height
		// of 50 it becomes 2 * 50 + 90 = 190.
		assertEquals(2 * m_objScroll.getOriginRect().getHeight() + 90, m_objScroll.getRect().getHeight());
	}

	/**
	 * Converts a view's bounds to window coordinates, so rows inside the scrolled list can be
	 * compared with atoms placed elsewhere on the form.
	 */
	private static Rect windowRect(View view) {
		int[] nAt = new int[2];
		view.getLocationInWindow(nAt);
		return new Rect(nAt[0], nAt[1], nAt[0] + view.getWidth(), nAt[1] + view.getHeight());
	}

	@Test
	public void everyRowLiesClearOfTheOtherAtomsAndTakesItsTapAtTheFormsEnd() {
		// Rows 2 to 5 are added, making six rows in all.
		for (int i = 2; i < 6; i++)
			m_objScroll.setValue(i, "ITEM", "Order " + i);
		// The content view's first child is the form's ScrollView. The cast fails if the form is
		// not wrapped in one.
		ScrollView form = (ScrollView) ((ViewGroup) ((Activity) m_objDoc.getActivityCtx()).findViewById(android.R.id.content)).getChildAt(0);
		layout();
		// ScrollView clamps scrollTo to its range, so scrolling by the content's whole height
		// lands at the form's end.
		form.scrollTo(0, form.getChildAt(0).getHeight());
		layout();
		// the input bar's prompt lies inside the bar
		ViewGroup bar = (ViewGroup) ((ViewGroup) m_wndList.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
		View prompt = bar.getChildAt(bar.getChildCount() - 1);
		assertTrue(prompt.getBottom() <= bar.getHeight());
		for (int nRow = 0; nRow < 6; nRow++) {
			// Each row must end inside the list and overlap no other atom's shown view. The scroll
			// atom itself is skipped because its rows lie inside it.
			Rect row = windowRect(m_objScroll.getControl().getRowView(nRow));
			assertTrue(row.bottom <= windowRect(m_wndList).bottom);
			for (Object objAtom : m_objDoc.getAtomList()) {
				View view = ((Atom) objAtom).getAtomView();
				// Views that are missing or not shown, such as the cells' own form windows set to
				// GONE, are left out of the overlap check.
				if (objAtom != m_objScroll && view != null && view.isShown())
					assertFalse(((Atom) objAtom).getVarName(), Rect.intersects(row, windowRect(view)));
			}
		}
		// the form scrolls down to the last row, and a tap there reaches it
		Rect last = windowRect(m_objScroll.getControl().getRowView(5));
		assertTrue(last.bottom <= windowRect(form).bottom);
		long lNow = SystemClock.uptimeMillis();
		View root = form.getRootView();
		// Sending the touch to the root view makes it take the real path through the form and the
		// list, 10 pixels into the last row at its vertical center.
		root.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, last.left + 10, last.centerY(), 0));
		root.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_UP, last.left + 10, last.centerY(), 0));
		// The tap script gets the data row first, here 5, not the list position.
		assertTrue(ShadowLog.getLogsForTag("CFuncExe").stream().anyMatch(log -> log.msg.startsWith("OnOrderTap(5,")));
	}

	@Test
	public void editedCellUpdatesItsRowAndFlagsIt() {
		EditofAtom edit = (EditofAtom) cell(1, "ITEM");
		edit.requestFocus();
		edit.setText("Pears");
		// Moving the focus to EMAIL makes the edit leave, and leaving writes its text into row 1.
		m_objDoc.getAtomByVarName("EMAIL").getAtomView().requestFocus();
		assertEquals("Pears", m_objScroll.getValue(1, "ITEM"));
		// getUpdateFlag gives a row's changed values by the column's data index. A row with no
		// change gives null, as row 0 shows.
		assertEquals("Pears", m_objScroll.getUpdateFlag(1).get(m_objScroll.getDataRowColIndex("ITEM")));
		assertNull(m_objScroll.getUpdateFlag(0));
	}

	@Test
	public void aTimePickedInACellGoesToItsRowCutToTheField() {
		DateAttrib attrib = (DateAttrib) m_objDoc.getAtomByVarName("DUE").getAttrib();
		// With date kind 1 the cell's click opens an AlertDialog picker. The picked value must be
		// cut to the field length of 4.
		attrib.m_nDateKind = 1;
		attrib.setFieldLength(4);
		cell(0, "DUE").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming writes the value into row 0 and flags that row.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		layout();
		assertEquals(4, m_objScroll.getValue(0, "DUE").length());
		assertEquals(m_objScroll.getValue(0, "DUE"), m_objScroll.getUpdateFlag(0).get(m_objScroll.getDataRowColIndex("DUE")));
	}

	@Test
	public void aDatePickedInARowRunsTheChangeScriptWithThatRowsDate() throws Exception {
		// DUE's change runs OnAmountChange (script index 2) here
		m_objDoc.getAtomByVarName("DUE").setProperty(301, null, new CVariantX(2));
		// Row 0 holds its own date, so the script check below shows that the call takes row 1's
		// date and not row 0's.
		m_objScroll.setValue(0, "DUE", "20240515");
		layout();
		cell(1, "DUE").performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so month 2 is March. The stored value reads
		// 20240310, in the same yyyyMMdd form that row 0 was given.
		dialog.updateDate(2024, 2, 10);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		layout();
		assertEquals("20240310", m_objScroll.getValue(1, "DUE"));
		assertTrue(ShadowLog.getLogsForTag("CFuncExe").stream().anyMatch(log -> log.msg.equals("OnAmountChange(20240310)")));
	}

	@Test
	public void insertedRowComesInThroughTheDiff() {
		final int[] nInserted = {0};
		// Counts the items the adapter reports as inserted. A full notifyDataSetChanged calls
		// onChanged instead and would leave the count at 0.
		adapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int nStart, int nCount) {
				nInserted[0] += nCount;
			}
		});
		m_objScroll.setValue(2, "ITEM", "Plum");
		layout();
		assertTrue(nInserted[0] > 0);
		// The third data row plus the bar makes four children. The row's QTY was never set, so it
		// shows empty.
		assertEquals(4, m_wndList.getChildCount());
		assertEquals("Plum", ((EditofAtom) cell(2, "ITEM")).getText().toString());
		assertEquals("", ((EditofAtom) cell(2, "QTY")).getText().toString());
	}

	@Test
	public void aRowSizedToItsTextBindsAgainForARowNotLaidOutYet() {
		((ExtensionScrollAttrib) m_objScroll.getAttrib()).m_bAutoHoriz = true;
		((InputAttrib) m_objDoc.getAtomByVarName("ITEM").getAttrib()).m_bAutoResizeHorizontal = true;
		// The holder is created and bound by hand at position 1, so no layout pass ever runs on
		// it.
		RecyclerView.ViewHolder holder = adapter().onCreateViewHolder(m_wndList, 1);
		adapter().onBindViewHolder(holder, 1);
		// the holder comes back for a new row before the list lays it out
		m_objScroll.setValue(2, "ITEM", "Plum");
		// Position 3 is data row 2 because the bar takes position 0. Binding again before any
		// layout must still put Plum into the holder's ITEM edit, found by its tag.
		adapter().onBindViewHolder(holder, 3);
		assertEquals("Plum", ((EditofAtom) holder.itemView.findViewWithTag("ITEM")).getText().toString());
	}

	@Test
	public void tapOnARowRunsTheClickScriptWithRowAndCell() {
		View row = m_objScroll.getControl().getRowView(1);
		View item = cell(1, "ITEM");
		// The cell's position is relative to its row, and the row's to the list. Their sum is the
		// ITEM cell's center in the list's own coordinates, which is what dispatchTouchEvent
		// expects.
		float fX = row.getLeft() + item.getLeft() + item.getWidth() / 2f;
		float fY = row.getTop() + item.getTop() + item.getHeight() / 2f;
		long lNow = SystemClock.uptimeMillis();
		m_wndList.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, fX, fY, 0));
		m_wndList.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_UP, fX, fY, 0));
		// the selected row is the list's position: the input row's bar is position 0
		assertEquals(2, m_objScroll.getSelectedRow());
		assertTrue(ShadowLog.getLogsForTag("CFuncExe").stream().anyMatch(log -> log.msg.equals("OnOrderTap(1, ITEM)")));
	}

	@Test
	public void postedInputRowSkipsTheSpacerAndFlagsTheNewRow() {
		// The layout built here holds the cells in child 1 and a button row in child 2. The test
		// fills ITEM and clicks that row's first button to post it.
		LinearLayout dialog = (LinearLayout) adapter().createAtomLayout(true);
		RelativeLayout cells = (RelativeLayout) dialog.getChildAt(1);
		((EditofAtom) cells.findViewWithTag("ITEM")).setText("Fig");
		((Button) ((RelativeLayout) dialog.getChildAt(2)).getChildAt(0)).performClick();
		// the new row's values go under the last number (2 rows) + 1
		assertEquals("Fig", m_objScroll.getUpdateFlag(3).get(m_objScroll.getDataRowColIndex("ITEM")));
	}

	@Test
	public void rowPropertiesOfADateCellActOnItsOwnView() throws Exception {
		// The fourth argument of setProperty and getProperty is the data row, so visibility
		// property 286 acts only on that row's DUE cell.
		Atom due = m_objDoc.getAtomByVarName("DUE");
		CVariantX ret = new CVariantX();
		assertEquals(0, due.setProperty(286, null, new CVariantX(false), 1));
		assertEquals(View.GONE, cell(1, "DUE").getVisibility());
		assertEquals(0, due.getProperty(286, null, ret, 1));
		assertFalse(ret.toBoolean());
		// Row 0 keeps its own visibility and reads true.
		assertEquals(0, due.getProperty(286, null, ret, 0));
		assertTrue(ret.toBoolean());
		// a row the list does not show has no view to set
		assertEquals(7, due.setProperty(286, null, new CVariantX(false), 5));
	}

	@Test
	public void removingARowsChangedViewsLeavesTheOtherRows() {
		// Keys take the form row:variable. Rows 11 and 21 check that removing row 1 matches the
		// whole row number, not keys that merely start with 1.
		for (String strKey : new String[]{"1:ITEM", "11:ITEM", "21:DUE", "2:QTY"}) {
			String[] strPart = strKey.split(":");
			m_objScroll.addChangedPropertyView(Integer.parseInt(strPart[0]), strPart[1], new View(m_wndList.getContext()));
		}
		adapter().removeChangeProperty(1);
		assertEquals(new HashSet<String>(Arrays.asList("11:ITEM", "21:DUE", "2:QTY")), m_objScroll.getChangedPropertyView().keySet());
	}
}
