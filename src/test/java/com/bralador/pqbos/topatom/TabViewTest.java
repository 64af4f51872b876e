package com.bralador.pqbos.topatom;

import static org.junit.Assert.assertEquals;


import androidx.viewpager2.widget.ViewPager2;

import com.bralador.pqandroid.model.gmap.MapModelActivity;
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

	private LightJDoc m_objDoc;
	private TabView m_objTabs;
	private ViewPager2 m_objPager;

	@Before
	public void startForm() {
		ShadowLog.clear();
		m_objDoc = Robolectric.buildActivity(MapModelActivity.class).setup().visible().get().getDocument();
		m_objTabs = (TabView) m_objDoc.getAtomByVarName("TABS");
		TabViewofAtom control = m_objTabs.getControlView();
		for (int i = 0; i < control.getChildCount(); i++) {
			if (control.getChildAt(i) instanceof ViewPager2)
				m_objPager = (ViewPager2) control.getChildAt(i);
		}
		CalendarAtomTest.settle();
	}

	@Test
	public void firstPageIsTheTabThenLabelTapAndSwipeChangeIt() {
		// the pager's first layout makes page 0 the tab, once
		assertEquals(0, m_objTabs.getControlView().getCurrentTabId());
		assertEquals(List.of("OnTabChange(-1, 0)"), CalendarAtomTest.calls());
		ShadowLog.clear();

		// the labels follow the pager: the second label
		m_objTabs.getControlView().getChildAt(2).performClick();
		CalendarAtomTest.settle();
		assertEquals(1, m_objPager.getCurrentItem());
		assertEquals(1, m_objTabs.getControlView().getCurrentTabId());

		m_objPager.beginFakeDrag();
		m_objPager.fakeDragBy(m_objPager.getWidth() * 0.6f);
		m_objPager.endFakeDrag();
		CalendarAtomTest.settle();
		assertEquals(0, m_objPager.getCurrentItem());
		assertEquals(List.of("OnTabChange(0, 1)", "OnTabChange(1, 0)"), CalendarAtomTest.calls());
		CVariantX ret = new CVariantX();
		m_objTabs.getProperty(203, null, ret);
		assertEquals(1, ret.toInt());
	}

	@Test
	public void scriptSwitchReportsEachChangeOnce() {
		ShadowLog.clear();
		// 203 is 1-based
		assertEquals(0, m_objTabs.setProperty(203, null, new CVariantX(2)));
		CalendarAtomTest.settle();
		assertEquals(1, m_objPager.getCurrentItem());
		CVariantX[] previous = {new CVariantX(0), new CVariantX(1154)};
		assertEquals(0, m_objTabs.action(306, previous, new CVariantX()));
		CalendarAtomTest.settle();
		assertEquals(0, m_objPager.getCurrentItem());
		assertEquals(List.of("OnTabChange(0, 1)", "OnTabChange(1, 0)"), CalendarAtomTest.calls());
	}

	@Test
	public void expandViewCollapsesToItsTabsAndExpands() {
		ExpandView expand = (ExpandView) m_objDoc.getAtomByVarName("EXPAND");
		ExpandViewofAtom control = expand.getControlView();
		int nHeight = control.getLayoutParams().height;
		assertEquals(0, expand.action(26, null, new CVariantX()));
		assertEquals(control.getTabTopMost(), control.getLayoutParams().height);
		// a new layout keeps it collapsed
		expand.resetLayout(true);
		assertEquals(control.getTabTopMost(), control.getLayoutParams().height);
		assertEquals(0, expand.action(582, null, new CVariantX()));
		assertEquals(nHeight, control.getLayoutParams().height);
	}
}
