/*
 * Builds the start form in Robolectric and checks its clocks against looper time, which moves only
 * when a test advances it. CLOCK shows the time of day and ticks each second. STOPWATCH counts in
 * hundredths, with actions 595 and 597 starting and pausing it and 596 resetting it. TIMER counts
 * down from 3 seconds and logs one OnTimerEnd() call, and the ANALOG clock sets its hands by
 * rotation. startForm clears the log before each test, so the timer test counts only its own
 * CFuncExe entries.
 */
package com.bralador.pqbos.topsmartatom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.lib.VectorAnalogClock.VectorAnalogClock;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqbos.topsmartatom.control.DigitalClockofAtom;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The clocks of the start form: the digital clock's three kinds and the analog clock's hands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockAtomTest {

	private LightJDoc m_objDoc;

	@Before
	public void startForm() {
		m_objDoc = Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument();
		// Drops log entries written while the form was built.
		ShadowLog.clear();
	}

	private DigitalClockAtom clock(String strVar) {
		return (DigitalClockAtom) m_objDoc.getAtomByVarName(strVar);
	}

	private static void idle(long lMillis) {
		// Moves the paused main looper's clock forward by the given milliseconds and runs every
		// task that falls due in that span, each clock's ticks included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMillis));
	}

	@Test
	public void clockShowsTheTimeAndTicks() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// The display holds only HH:mm:ss, so both values are parsed onto the same default date
		// and compare as times of day; the 2000 ms slack allows for a second passing between the
		// two reads.
		long lShown = format.parse(clock("CLOCK").getValue()).getTime();
		long lNow = format.parse(format.format(new Date())).getTime();
		assertEquals(lNow, lShown, 2000);
		idle(3500);
		// After 3500 ms exactly three one-second ticks have run, so the shown time is 3000 ms
		// later.
		assertEquals(lShown + 3000, format.parse(clock("CLOCK").getValue()).getTime());
	}

	@Test
	public void stopwatchShowsHundredthsGoesOnAfterAPauseAndStopsBackToZero() {
		DigitalClockAtom watch = clock("STOPWATCH");
		DigitalClockofAtom control = (DigitalClockofAtom) watch.getAtomView();
		assertEquals("00:00.00", watch.getValue());
		// it counts 10 ms a tick
		watch.action(595, null, new CVariantX());
		// Steps 1 ms at a time until the watch reaches 590 ms, which displays as 00:00.59.
		while (control.getNowTime() < 590)
			idle(1);
		watch.action(597, null, new CVariantX());
		assertEquals("00:00.59", watch.getValue());
		// While the watch is paused, 1000 ms of idling leave the display unchanged.
		idle(1000);
		assertEquals("00:00.59", watch.getValue());
		// A new start goes on from 590 rather than from zero; the loop stops at 1050, which
		// displays as 00:01.05.
		watch.action(595, null, new CVariantX());
		while (control.getNowTime() < 1050)
			idle(1);
		watch.action(597, null, new CVariantX());
		assertEquals(1050, control.getNowTime());
		assertEquals("00:01.05", watch.getValue());
		watch.action(596, null, new CVariantX());
		assertEquals("00:00.00", watch.getValue());
	}

	@Test
	public void timerCountsDownAndRaisesTimerEndOnce() {
		DigitalClockAtom timer = clock("TIMER");
		assertEquals("00:00:03", timer.getValue());
		timer.action(595, null, new CVariantX());
		// 1500 ms after the start, one second has been counted off, so 3 becomes 2.
		idle(1500);
		assertEquals("00:00:02", timer.getValue());
		// Another 5000 ms runs well past zero: the display holds at 00:00:00, and the end is
		// logged once rather than on every later tick.
		idle(5000);
		assertEquals("00:00:00", timer.getValue());
		assertEquals(1, ShadowLog.getLogsForTag("CFuncExe").size());
		assertEquals("OnTimerEnd()", ShadowLog.getLogsForTag("CFuncExe").get(0).msg);
		// stop goes back to the set seconds
		timer.action(596, null, new CVariantX());
		assertEquals("00:00:03", timer.getValue());
	}

	/** Whether a pixel in the rectangle (ends included) has about that colour (edges are half drawn). */
	private static boolean drawn(Bitmap bitmap, int nLeft, int nTop, int nRight, int nBottom, int nColor) {
		// A pixel matches when its alpha is over 100 and each channel is within 59 of the
		// colour's, so anti-aliased edges still count.
		for (int x = nLeft; x <= nRight; x++) {
			for (int y = nTop; y <= nBottom; y++) {
				int nPixel = bitmap.getPixel(x, y);
				if (Color.alpha(nPixel) > 100 && Math.abs(Color.red(nPixel) - Color.red(nColor)) < 60
						&& Math.abs(Color.green(nPixel) - Color.green(nColor)) < 60 && Math.abs(Color.blue(nPixel) - Color.blue(nColor)) < 60)
					return true;
			}
		}
		return false;
	}

	@Test
	public void analogHandsStandAtTheSetTimeAndSettersRebuildOnce() {
		AnalogClockAtom atom = (AnalogClockAtom) m_objDoc.getAtomByVarName("ANALOG");
		VectorAnalogClock analog = (VectorAnalogClock) ((ViewGroup) atom.getAtomView()).getChildAt(0);
		// 03:15:00
		assertEquals(97.5f, analog.findViewById(R.id.hour).getRotation(), 0.01f);
		assertEquals(90f, analog.findViewById(R.id.minute).getRotation(), 0.01f);
		assertEquals(0f, analog.findViewById(R.id.second).getRotation(), 0.01f);
		// as drawn on the form: the (red) second hand up from the face's centre, the minute hand to
		// the right, past the shorter hour hand
		View frame = atom.getAtomView();
		Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		frame.draw(new Canvas(bitmap));
		// The centre is the middle of the bitmap and the radius is half its width; each box below
		// spans 5 pixels across the line of a hand, between two fractions of that radius.
		int nX = bitmap.getWidth() / 2, nY = bitmap.getHeight() / 2, nR = bitmap.getWidth() / 2;
		// The second hand shows as red between 1/2 and 3/4 of the radius above the centre.
		assertTrue(drawn(bitmap, nX - 2, nY - nR * 3 / 4, nX + 2, nY - nR / 2, Color.RED));
		assertTrue(drawn(bitmap, nX + nR * 2 / 3, nY - 2, nX + nR * 4 / 5, nY + 2, Color.BLACK));
		// No black between 1/2 and 3/4 of the radius below the centre shows that no hand points
		// down.
		assertFalse(drawn(bitmap, nX - 2, nY + nR / 2, nX + 2, nY + nR * 3 / 4, Color.BLACK));

		// Property 203 takes HHmmss, so 093020 gives the hour hand 9*30 + 30*0.5 + 20/600 ≈ 285.03
		// degrees, the minute hand 30*6 + 20*0.1 = 182 and the second hand 20*6 = 120.
		assertEquals(0, atom.setProperty(203, null, new CVariantX("093020")));
		assertEquals(9 * 30 + 30 * .5f + 20 * .00166666667f, analog.findViewById(R.id.hour).getRotation(), 0.01f);
		assertEquals(30 * 6 + 20 * .1f, analog.findViewById(R.id.minute).getRotation(), 0.01f);
		assertEquals(120f, analog.findViewById(R.id.second).getRotation(), 0.01f);

		// each setter builds the clock anew: one face and three hands, hands at the set time
		atom.setProperty(287, null, new CVariantX(0xFF0000FF));
		analog.setShowSeconds(false).setShowSeconds(true);
		// After the colour property and two setShowSeconds calls there are still four children, so
		// each rebuild replaced the old views instead of adding to them.
		assertEquals(4, analog.getChildCount());
		// 0 is View.VISIBLE.
		assertEquals(0, analog.findViewById(R.id.second).getVisibility());
		assertEquals(120f, analog.findViewById(R.id.second).getRotation(), 0.01f);
	}

	/** An auto-play analog clock ticks while it is on the screen, and again once it is back. */
	@Test
	public void autoPlayAnalogClockTicksOnlyOnTheScreen() throws Exception {
		AnalogClockAtom atom = (AnalogClockAtom) m_objDoc.getAtomByVarName("ANALOG");
		ViewGroup frame = (ViewGroup) atom.getAtomView();
		VectorAnalogClock analog = (VectorAnalogClock) frame.getChildAt(0);
		// Turns auto-play on by reflection before the setters below rebuild the clock, so the new
		// build starts with ticking.
		Field autoPlay = AnalogClockAttrib.class.getDeclaredField("m_bAutoPlay");
		autoPlay.setAccessible(true);
		autoPlay.setBoolean(atom.getAttrib(), true);
		// each setter builds the clock anew, with its ticks
		analog.setColor(Color.BLACK).setOpacity(1f);

		frame.removeView(analog);
		// The second hand is set to -1 degrees while the clock is off the window; it is still at
		// -1 after 2000 ms, so no tick ran.
		analog.findViewById(R.id.second).setRotation(-1f);
		idle(2000);
		assertEquals(-1f, analog.findViewById(R.id.second).getRotation(), 0);
		frame.addView(analog);
		idle(2000);
		// Once the clock is back in the frame, 2000 ms bring the hand to a rotation of zero or
		// more, which shows that ticking has resumed.
		assertTrue(analog.findViewById(R.id.second).getRotation() >= 0);
	}
}
