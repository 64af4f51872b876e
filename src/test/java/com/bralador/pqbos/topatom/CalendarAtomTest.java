/*
 * Drives the start form's CALENDAR atom through its view's previous and next buttons and its day
 * grid, and through the atom's numbered action and property calls. It then checks the title, the
 * schedule bars and the script calls logged under the tag CFuncExe. Each test builds a new
 * MapModelActivity, and settle must follow each change so that posted loads and drawing finish
 * before the assertions. Expected titles and dates come from month, relative to today, except
 * where a test sets fixed dates. The last test starts the application server and also reads its H2
 * database directly.
 */
package com.bralador.pqbos.topatom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bralador.pqandroid.R;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqandroid.model.gmap.MapModelActivityLoginTest;
import com.bralador.pqbos.topatom.control.CalendarofAtom;
import com.bralador.pqbos.topatom.extra.CalendarTextView;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.AppServer;

/** The calendar of the start form: months, day taps and the schedules the script adds. Bars are laid out by the
 * measured text, so the text is measured as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarAtomTest {

	private CalendarAtom m_objAtom;
	private CalendarofAtom m_wndCalendar;

	@Before
	public void startForm() {
		LightJDoc doc = Robolectric.buildActivity(MapModelActivity.class).setup().visible().get().getDocument();
		m_objAtom = (CalendarAtom) doc.getAtomByVarName("CALENDAR");
		m_wndCalendar = (CalendarofAtom) m_objAtom.getAtomView();
		settle();
		// Log entries from the form's start are cleared after the first settle, so calls holds
		// only what the test itself causes.
		ShadowLog.clear();
	}

	/** Runs the posted loads and a layout and draw pass. */
	static void settle() {
		// idleFor also advances the clock, so tasks posted with a delay of up to 100 ms run as
		// well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static List<String> calls() {
		List<String> alCalls = new ArrayList<>();
		// Collects the messages logged under tag "CFuncExe", in order; they stay until
		// ShadowLog.clear.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CFuncExe"))
			alCalls.add(item.msg);
		return alCalls;
	}

	private String title() {
		return ((TextView) m_wndCalendar.findViewById(R.id.title)).getText().toString();
	}

	private GridView grid() {
		return m_wndCalendar.findViewById(R.id.gridview);
	}

	/** Taps the day's cell ("yyyy-MM-dd"), after touching the bar when one is given. */
	private void tapDay(String strDate, View bar) {
		// In these tests, a tap that follows an ACTION_DOWN on a bar reports OnScheduleClick, and
		// a tap without one reports OnDayClick.
		if (bar != null)
			bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The index in CalendarAdapter.dayString is the grid position. A date outside the shown
		// grid gives -1 and leaves no cell to click.
		int nPos = CalendarAdapter.dayString.indexOf(strDate);
		grid().performItemClick(grid().getChildAt(nPos), nPos, nPos);
		settle();
	}

	private List<CalendarTextView> bars() {
		List<CalendarTextView> alBars = new ArrayList<>();
		for (int i = 0; i < m_wndCalendar.getChildCount(); i++) {
			View child = m_wndCalendar.getChildAt(i);
			if (child instanceof CalendarTextView && child.getParent() != null)
				alBars.add((CalendarTextView) child);
		}
		return alBars;
	}

	private static String month(int nShift, String strPattern) {
		// The day is set to 1 before shifting, so a shift from, say, 31 January lands in February
		// rather than rolling into March.
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, nShift);
		return DateFormat.format(strPattern, month).toString();
	}

	private void addSchedule(String strTitle, String strStart, String strEnd) {
		// Seven arguments: the atom's name, the title, the start and end dates, the bar text (the
		// title plus " text"), and two ARGB colours. The action must return 0.
		CVariantX[] args = {new CVariantX("CALENDAR"), new CVariantX(strTitle), new CVariantX(strStart), new CVariantX(strEnd),
				new CVariantX(strTitle + " text"), new CVariantX(0xFF3366CC), new CVariantX(0xFFFFFFFF)};
		assertEquals(0, m_objAtom.action(590, args, new CVariantX()));
	}

	@Test
	public void showsThisMonthMovesAndReportsTheTappedDay() {
		assertEquals(month(0, "yyyy MMMM"), title());
		// Going back one month and then forward twice ends one month after the current one.
		m_wndCalendar.findViewById(R.id.previous).performClick();
		settle();
		assertEquals(month(-1, "yyyy MMMM"), title());
		m_wndCalendar.findViewById(R.id.next).performClick();
		m_wndCalendar.findViewById(R.id.next).performClick();
		settle();
		assertEquals(month(1, "yyyy MMMM"), title());

		tapDay(month(1, "yyyy-MM-") + "15", null);
		// A plain day tap logs a single OnDayClick with the date as yyyyMMdd.
		assertEquals(List.of("OnDayClick(1, " + month(1, "yyyyMM") + "15)"), calls());
		CVariantX ret = new CVariantX();
		// Property 203 then reads back the tapped day in the same compact form.
		m_objAtom.getProperty(203, null, ret);
		assertEquals(month(1, "yyyyMM") + "15", ret.toStringX());
	}

	@Test
	public void scriptSchedulesDrawAsBarsFoldIntoCountersAndReportTheirTap() {
		String strDay = month(0, "yyyy-MM-") + "10";
		addSchedule("Visit", strDay, strDay);
		settle();
		assertEquals(1, bars().size());
		CalendarTextView bar = bars().get(0);
		assertEquals("Visit text", bar.getText().toString());

		tapDay(strDay, bar);
		String strCompact = strDay.replace("-", "");
		// The logged call carries the title, the start and end dates without dashes, the bar text,
		// and the tapped day.
		assertEquals(List.of("OnScheduleClick(5, Visit, " + strCompact + ", " + strCompact + ", Visit text, " + strCompact + ")"), calls());

		// more bars than the cell holds: the rest are counted in a "+N" that lists them all
		for (int i = 2; i <= 6; i++)
			addSchedule("Visit" + i, strDay, strDay);
		settle();
		CalendarTextView counter = null;
		for (CalendarTextView view : bars()) {
			if (view.getText().toString().startsWith("+"))
				counter = view;
		}
		assertTrue("no +N counter", counter != null);
		// Six schedules on one day overflow the cell. The counter's getPdatas holds the folded
		// ones, so the bars other than the counter plus the folded count must come to 6.
		int nFolded = counter.getPdatas().size();
		assertEquals("+" + nFolded, counter.getText().toString());
		assertEquals(6, bars().size() - 1 + nFolded);
		// Cleared so that calls().get(0) is the counter's tap.
		ShadowLog.clear();
		tapDay(strDay, counter);
		// The reported title is the first folded schedule's, followed by "$$".
		assertTrue(calls().get(0), calls().get(0).startsWith("OnScheduleClick(5, " + counter.getPdatas().get(0).getCalTitle() + "$$"));
	}

	@Test
	public void schedulesAreClippedToTheShownMonthByYearAndMonth() {
		// from the 20th of this month a year ago to the 5th: drawn from the 1st of this month
		addSchedule("Long", month(-12, "yyyy-MM-") + "20", month(0, "yyyy-MM-") + "05");
		// The span starts a year ago and ends on the 5th, so the shown month holds at least one
		// bar of it.
		settle();
		assertTrue(bars().size() > 0);
		// the same month a year later is not this month
		addSchedule("NextYear", month(12, "yyyy-MM-") + "10", month(12, "yyyy-MM-") + "10");
		settle();
		// NextYear shares this month's number but not its year, so every bar drawn is still
		// Long's.
		for (CalendarTextView bar : bars())
			assertEquals("Long text", bar.getText().toString());
	}

	@Test
	public void deletedScheduleLeavesAndScriptSchedulesStayAcrossMonths() {
		String strDay = month(0, "yyyy-MM-") + "10";
		addSchedule("Stay", strDay, strDay);
		addSchedule("Gone", strDay, strDay);
		// Action 591 with a title returns 0 and takes Gone away before any save.
		assertEquals(0, m_objAtom.action(591, new CVariantX[]{new CVariantX("CALENDAR"), new CVariantX("Gone")}, new CVariantX()));
		m_wndCalendar.findViewById(R.id.next).performClick();
		settle();
		m_wndCalendar.findViewById(R.id.previous).performClick();
		settle();
		// Turning the month away and back redraws it; Stay is still drawn and Gone is not.
		assertEquals(1, bars().size());
		assertEquals("Stay text", bars().get(0).getText().toString());
		// Only Stay waits to be inserted, because Gone left the insert list when it was deleted.
		assertEquals(1, m_wndCalendar.getCalendarScheduleInsertList().size());
		// deleted through the control itself, an unsaved schedule is not inserted either
		addSchedule("Also", strDay, strDay);
		m_wndCalendar.deleteCalendarScheduleData("Also");
		// Deleting through the control also takes Also out of the insert list, so the list stays
		// at 1.
		assertEquals(1, m_wndCalendar.getCalendarScheduleInsertList().size());
	}

	@Test
	public void aMonthTurnFromADayTheNextMonthLacksLandsOnThatMonth() {
		// The month field is set directly; one month on from January 31 must show February, not
		// March.
		m_wndCalendar.month.set(2025, Calendar.JANUARY, 31);
		m_wndCalendar.findViewById(R.id.next).performClick();
		settle();
		assertEquals("2025 February", title());
		m_wndCalendar.month.set(2025, Calendar.MARCH, 31);
		m_wndCalendar.findViewById(R.id.previous).performClick();
		settle();
		assertEquals("2025 February", title());
		// the script's day in another month, within the year and a year on from February 29
		m_wndCalendar.month.set(2025, Calendar.JANUARY, 31);
		// Setting property 203 to a February day while the calendar holds January 31 moves the
		// view to February.
		m_objAtom.setProperty(203, null, new CVariantX("20250210"));
		settle();
		assertEquals("2025 February", title());
		// From 29 February 2024 to 10 March 2025 the year changes too, and March is shown.
		m_wndCalendar.month.set(2024, Calendar.FEBRUARY, 29);
		m_objAtom.setProperty(203, null, new CVariantX("20250310"));
		settle();
		assertEquals("2025 March", title());
	}

	private List<String> barTexts() {
		List<String> alTexts = new ArrayList<>();
		for (CalendarTextView bar : bars())
			alTexts.add(bar.getText().toString());
		return alTexts;
	}

	@Test
	public void aMonthShowsItsSchedulesFromTheServerAndTheSaveWritesTheScriptsChanges() throws Exception {
		// Starts the application server through MapModelActivityLoginTest; AppServer.stop in
		// finally shuts it down.
		MapModelActivityLoginTest.startStandIn();
		try {
			// A new activity is built after the server is up, so its calendar loads schedules from
			// that server. The fields now point to this form.
			m_objAtom = (CalendarAtom) Robolectric.buildActivity(MapModelActivity.class).setup().visible().get().getDocument().getAtomByVarName("CALENDAR");
			m_wndCalendar = (CalendarofAtom) m_objAtom.getAtomView();
			// Property 203 moves the view to March 2025, whose schedules come from the server.
			m_objAtom.setProperty(203, null, new CVariantX("20250315"));
			settle();
			List<String> alTexts = barTexts();
			assertTrue(alTexts.toString(), alTexts.containsAll(List.of("Stock audit", "Trade fair", "Plant visit")));
			m_wndCalendar.findViewById(R.id.next).performClick();
			settle();
			// April shows only "Plant visit", while March also showed the other two.
			assertEquals(List.of("Plant visit"), barTexts());
			m_wndCalendar.findViewById(R.id.previous).performClick();
			settle();

			// a new schedule, a loaded one's colour and a loaded one deleted, saved and read back
			addSchedule("Meeting", "2025-03-20", "2025-03-20");
			// The actions address schedules by title ("Audit", "Fair"), while barTexts reads the
			// displayed text.
			CVariantX[] args = {new CVariantX("CALENDAR"), new CVariantX("Audit"), new CVariantX(0xFFFF8800)};
			assertEquals(0, m_objAtom.action(593, args, new CVariantX()));
			assertEquals(0, m_objAtom.action(591, new CVariantX[]{new CVariantX("CALENDAR"), new CVariantX("Fair")}, new CVariantX()));
			// unsaved, they stay as the script left them when the month turns away and back
			m_wndCalendar.findViewById(R.id.next).performClick();
			settle();
			m_wndCalendar.findViewById(R.id.previous).performClick();
			settle();
			alTexts = barTexts();
			assertTrue(alTexts.toString(), alTexts.contains("Meeting text") && !alTexts.contains("Trade fair"));
			assertEquals(0xFFFF8800, m_wndCalendar.getCalendarScheduleData("Audit").getCalBackground());
			// Action 594 returns 0 here. Afterwards Meeting is marked as loaded from the database,
			// and Audit keeps its new colour.
			assertEquals(0, m_objAtom.action(594, new CVariantX[]{new CVariantX("CALENDAR")}, new CVariantX()));
			settle();
			alTexts = barTexts();
			assertTrue(alTexts.toString(), alTexts.contains("Meeting text") && !alTexts.contains("Trade fair"));
			assertTrue(m_wndCalendar.getCalendarScheduleData("Meeting").isM_DBLoad());
			assertEquals(0xFFFF8800, m_wndCalendar.getCalendarScheduleData("Audit").getCalBackground());
			// Opens the server's in-memory H2 database directly. Of Audit and Fair, only Audit is
			// left, and it has the new colour.
			try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:TOP_COMM;MODE=MSSQLServer")) {
				ResultSet rs = conn.createStatement().executeQuery("SELECT TITLE, BACK_COLOR FROM dbo.CAL_SCHEDULE WHERE TITLE IN ('Audit', 'Fair')");
				assertTrue(rs.next());
				assertEquals("Audit", rs.getString(1));
				assertEquals(0xFFFF8800, rs.getInt(2));
				assertFalse(rs.next());
			}
			// A successful save leaves all three pending lists empty.
			assertTrue(m_wndCalendar.getCalendarScheduleInsertList().isEmpty() && m_wndCalendar.getCalendarScheduleUpDateList().isEmpty()
					&& m_wndCalendar.getCalendarScheduleDeleteList().isEmpty());

			// a save that the server refuses (a title longer than its column) keeps what it could not write
			addSchedule("Later".repeat(10), "2025-03-21", "2025-03-21");
			// The 50-character title ("Later" ten times) makes this save return 9, and the refused
			// schedule stays in the insert list.
			assertEquals(9, m_objAtom.action(594, new CVariantX[]{new CVariantX("CALENDAR")}, new CVariantX()));
			assertEquals(1, m_wndCalendar.getCalendarScheduleInsertList().size());
		} finally {
			AppServer.stop();
		}
	}
}
