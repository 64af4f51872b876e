/*
 * Drives the start form of MapModelActivity under Robolectric to check the tab atom TABS and the
 * expand atom EXPAND. startForm builds and shows the activity, looks TABS up by var name, finds
 * the ViewPager2 among its control's children, then settles the main looper through
 * CalendarAtomTest.settle so the first layout has run before each test. Tab changes are read as
 * the OnTabChange entries of CalendarAtomTest.calls, and ShadowLog.clear resets them between
 * steps. shiftOnForm compares where an atom's view lands in the window with its scaled rectangle
 * on the form.
 */
package com.bralador.pqbos.topatom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.control.TabViewofAtom;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.topsmartatom.ExpandView;
import com.bralador.pqbos.topsmartatom.control.ExpandViewofAtom;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The tab view and the expand view of the start form. */
@RunWith(RobolectricTestRunner.class)
public class TabViewTest {

	private MapModelActivity m_objActivity;
	private LightJDoc m_objDoc;
	private TabView m_objTabs;
	/**
	 * Found by scanning the control's children in startForm; it stays null if no child is a
	 * ViewPager2, and if several are, the last one wins.
	 */
	private ViewPager2 m_objPager;

	@Before
	public void startForm() {
		// Empties ShadowLog before the activity starts, so the entries a test reads come only from
		// this form.
		ShadowLog.clear();
		m_objActivity = Robolectric.buildActivity(MapModelActivity.class).setup().visible().get();
		m_objDoc = m_objActivity.getDocument();
		// The cast requires the model's TABS atom to be a TabView; any other atom type fails here
		// before a test body runs.
		m_objTabs = (TabView) m_objDoc.getAtomByVarName("TABS");
		TabViewofAtom control = m_objTabs.getControlView();
		for (int i = 0; i < control.getChildCount(); i++) {
			if (control.getChildAt(i) instanceof ViewPager2)
				m_objPager = (ViewPager2) control.getChildAt(i);
		}
		// Runs pending main-looper work so the pager's first layout, and the first tab change it
		// causes, happen before the test body.
		CalendarAtomTest.settle();
	}

	@Test
	public void firstPageIsTheTabThenLabelTapAndSwipeChangeIt() {
		// the pager's first layout makes page 0 the tab, once
		assertEquals(0, m_objTabs.getControlView().getCurrentTabId());
		// Exactly one change, from -1 to 0, is expected; the clear right after drops it so later
		// assertions count only new changes.
		assertEquals(List.of("OnTabChange(-1, 0)"), CalendarAtomTest.calls());
		ShadowLog.clear();

		// the labels follow the pager: the second label
		m_objTabs.getControlView().getChildAt(2).performClick();
		CalendarAtomTest.settle();
		// The pager item and the control's current tab id must both read 1 after the tap.
		assertEquals(1, m_objPager.getCurrentItem());
		assertEquals(1, m_objTabs.getControlView().getCurrentTabId());

		m_objPager.beginFakeDrag();
		// A rightward drag of 60% of the width passes the half-page point, so the pager settles on
		// the previous page, item 0, instead of snapping back to item 1.
		m_objPager.fakeDragBy(m_objPager.getWidth() * 0.6f);
		m_objPager.endFakeDrag();
		CalendarAtomTest.settle();
		assertEquals(0, m_objPager.getCurrentItem());
		// The tap and the swipe each appear once, in order, as old and new tab ids.
		assertEquals(List.of("OnTabChange(0, 1)", "OnTabChange(1, 0)"), CalendarAtomTest.calls());
		CVariantX ret = new CVariantX();
		// Property 203 reads back 1 while tab 0 shows, as it counts tabs from 1.
		m_objTabs.getProperty(203, null, ret);
		assertEquals(1, ret.toInt());
	}

	@Test
	public void scriptSwitchReportsEachChangeOnce() {
		ShadowLog.clear();
		// 203 is 1-based
		assertEquals(0, m_objTabs.setProperty(203, null, new CVariantX(2)));
		CalendarAtomTest.settle();
		// Writing 2 moves the pager to item 1.
		assertEquals(1, m_objPager.getCurrentItem());
		CVariantX[] previous = {new CVariantX(0), new CVariantX(1154)};
		// Action 306, given the arguments 0 and 1154, brings the pager back to item 0; the log
		// must then hold each of the two switches exactly once.
		assertEquals(0, m_objTabs.action(306, previous, new CVariantX()));
		CalendarAtomTest.settle();
		assertEquals(0, m_objPager.getCurrentItem());
		assertEquals(List.of("OnTabChange(0, 1)", "OnTabChange(1, 0)"), CalendarAtomTest.calls());
	}

	@Test
	public void aPageFragmentTheSystemMakesAgainIsAnEmptyPage() {
		// as when the activity is made again: the fragment manager makes the page from its class alone
		Fragment page = new FragmentFactory().instantiate(getClass().getClassLoader(), TabViewofAtom.TabviewFragment.class.getName());
		m_objActivity.getSupportFragmentManager().beginTransaction().add(page, "restored").commitNow();
		// Such a fragment has no control or page content to show, yet it must still give a view,
		// and that view must be an empty ViewGroup.
		assertEquals(0, ((ViewGroup) page.getView()).getChildCount());
	}

	@Test
	public void aCarouselWidensOnceForAllItsPagesAndLayouts() {
		TabViewAttrib attrib = (TabViewAttrib) m_objTabs.getAttrib();
		TabViewofAtom control = m_objTabs.getControlView();
		// Style 6 is applied through setLandStyle before any layout, so resetLayout sizes the
		// control for it.
		attrib.m_nSlidingStyle = 6;
		control.setLandStyle(attrib);
		Rect rc = GraphicLib.getScaleRect(m_objTabs.getRect());
		// Layout runs twice so that a second pass adding the widening again would change the width
		// and margin and fail the assertions.
		m_objTabs.resetLayout(true);
		m_objTabs.resetLayout(true);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) control.getLayoutParams();
		// For a scaled rectangle 240 wide at left 30: width 240 + 240/12 = 260 and left margin 30
		// - 240/24 = 20, so the control reaches 10 pixels past each side.
		assertEquals(rc.width() + rc.width() / 12, params.width);
		assertEquals(rc.left - rc.width() / 24, params.leftMargin);
	}

	@Test
	public void expandViewCollapsesToItsTabsAndExpands() {
		ExpandView expand = (ExpandView) m_objDoc.getAtomByVarName("EXPAND");
		ExpandViewofAtom control = expand.getControlView();
		// The layout height before collapsing; expanding must restore exactly this value.
		int nHeight = control.getLayoutParams().height;
		// Action 26 shrinks the control's layout height to the value getTabTopMost reports.
		assertEquals(0, expand.action(26, null, new CVariantX()));
		assertEquals(control.getTabTopMost(), control.getLayoutParams().height);
		// a new layout keeps it collapsed
		expand.resetLayout(true);
		assertEquals(control.getTabTopMost(), control.getLayoutParams().height);
		// Action 582 sets the layout height back to the one read at the start.
		assertEquals(0, expand.action(582, null, new CVariantX()));
		assertEquals(nHeight, control.getLayoutParams().height);
	}

	@Test
	public void tabPagesHoldTheirAtomsAtTheirPlaceOnTheForm() {
		// the start model puts VISITOR on TABS' first page, NOTE at the same place on its second and
		// DETAIL on EXPAND's page (global tab 2)
		Atom visitor = m_objDoc.getAtomByVarName("VISITOR"), note = m_objDoc.getAtomByVarName("NOTE");
		Atom detail = m_objDoc.getAtomByVarName("DETAIL");
		// Each atom's view must be a direct child of its page's layout; getTabLayout takes the
		// global tab index, so EXPAND's page is looked up with 2, not 0.
		assertSame(m_objTabs.getTabLayout(0), visitor.getAtomView().getParent());
		assertSame(m_objTabs.getTabLayout(1), note.getAtomView().getParent());
		assertSame(((ExpandView) m_objDoc.getAtomByVarName("EXPAND")).getTabLayout(2), detail.getAtomView().getParent());

		// With the pager on page 0, VISITOR sits on its form position and NOTE one page width to
		// its right.
		int nPage = m_objPager.getWidth();
		assertEquals(0, shiftOnForm(visitor));
		assertEquals(nPage, shiftOnForm(note));
		assertEquals(0, shiftOnForm(detail));
		m_objTabs.getControlView().getChildAt(2).performClick();
		CalendarAtomTest.settle();
		// After the tap on the second label the pager has moved one page, so VISITOR sits a page
		// width to the left and NOTE on its form position.
		assertEquals(-nPage, shiftOnForm(visitor));
		assertEquals(0, shiftOnForm(note));
	}

	/**
	 * How far right of its scaled rectangle on the form the atom's view shows; its top must match and
	 * it must lie inside its page.
	 */
	private int shiftOnForm(Atom atom) {
		// The page is the view's parent, which the assertions above check against getTabLayout.
		View page = (View) atom.getAtomView().getParent();
		// The view must fit vertically inside its page.
		assertTrue(atom.getAtomView().getTop() >= 0 && atom.getAtomView().getBottom() <= page.getHeight());
		int[] form = new int[2], view = new int[2];
		// Both positions are window coordinates, so their difference removes the model view's own
		// offset on the screen.
		m_objActivity.getModelView().getLocationInWindow(form);
		atom.getAtomView().getLocationInWindow(view);
		Rect rc = GraphicLib.getScaleRect(atom.getRect());
		// The top must match the scaled rectangle exactly; only the horizontal shift is returned,
		// so a view at x 500 on a form at x 20 with rectangle left 80 gives 400.
		assertEquals(rc.top, view[1] - form[1]);
		return view[0] - form[0] - rc.left;
	}
}
