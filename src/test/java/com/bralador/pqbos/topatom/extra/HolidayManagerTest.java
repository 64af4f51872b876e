package com.bralador.pqbos.topatom.extra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.bralador.pqandroid.R;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqandroid.model.gmap.MapModelActivityLoginTest;
import com.bralador.pqbos.topatom.CalendarAtom;
import com.bralador.pqbos.topatom.control.CalendarofAtom;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.AppServer;

/**
 * The holidays of the Korean calendar: asked of the holiday service that the project's settings
 * name (the application-server stand-in, with the settings' key), cached, and drawn once however
 * often the calendar redraws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ko")
public class HolidayManagerTest {

	private CalendarofAtom m_wndCalendar;

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The texts of the bars drawn over the grid. */
	private List<String> bars() {
		List<String> alTexts = new ArrayList<>();
		for (int i = 0; i < m_wndCalendar.getChildCount(); i++) {
			View child = m_wndCalendar.getChildAt(i);
			if (child instanceof CalendarTextView)
				alTexts.add(((CalendarTextView) child).getText().toString());
		}
		return alTexts;
	}

	private int count(String strText) {
		int n = 0;
		for (String strBar : bars())
			n += strBar.equals(strText) ? 1 : 0;
		return n;
	}

	/** The start form's calendar on October 2025. */
	private CalendarAtom showOctober2025() throws Exception {
		CalendarAtom objAtom = (CalendarAtom) Robolectric.buildActivity(MapModelActivity.class).setup().visible().get().getDocument().getAtomByVarName("CALENDAR");
		m_wndCalendar = (CalendarofAtom) objAtom.getAtomView();
		objAtom.setProperty(203, null, new CVariantX("20251001"));
		settle();
		return objAtom;
	}

	private void turn(int nId) {
		m_wndCalendar.findViewById(nId).performClick();
		settle();
	}

	@Test
	public void holidaysOfTheShownMonthComeFromTheSettingsServiceFlaggedAndCached() throws Exception {
		MapModelActivityLoginTest.startStandIn();
		try {
			CalendarAtom objAtom = showOctober2025();
			assertEquals(1, count("개천절"));
			assertEquals(1, count("한글날"));
			assertEquals(Color.RED, (int) m_wndCalendar.getRunModeFlagMap().get("2025-10-09").get(1));

			// a redraw for a colour change draws the holidays once, as before
			objAtom.action(590, new CVariantX[]{new CVariantX("CALENDAR"), new CVariantX("Visit"), new CVariantX("2025-10-15"),
					new CVariantX("2025-10-15"), new CVariantX("Visit"), new CVariantX(0xFF3366CC), new CVariantX(0xFFFFFFFF)}, new CVariantX());
			int nBars = bars().size();
			objAtom.action(592, new CVariantX[]{new CVariantX("CALENDAR"), new CVariantX("Visit"), new CVariantX(0xFF000000)}, new CVariantX());
			assertEquals(nBars, bars().size());
			assertEquals(1, count("개천절"));

			// the month comes from the cache once the service is gone
			AppServer.stop();
			turn(R.id.next);
			turn(R.id.previous);
			assertEquals(1, count("개천절"));
		} finally {
			AppServer.stop();
		}
	}

	@Test
	public void holidaysAreDrawnFirstAmongAMonthFullOfSchedules() throws Exception {
		MapModelActivityLoginTest.startStandIn();
		try {
			CalendarAtom objAtom = showOctober2025();
			// two a day from the 10th: with the holidays, more than the 32 that a sort takes as a small list
			for (int i = 0; i < 32; i++) {
				String strDay = String.format("2025-10-%02d", 10 + i / 2);
				objAtom.action(590, new CVariantX[]{new CVariantX("CALENDAR"), new CVariantX("Visit" + i), new CVariantX(strDay),
						new CVariantX(strDay), new CVariantX("Visit" + i), new CVariantX(0xFF3366CC), new CVariantX(0xFFFFFFFF)}, new CVariantX());
			}
			assertEquals(List.of("개천절", "한글날"), bars().subList(0, 2));
		} finally {
			AppServer.stop();
		}
	}
}
