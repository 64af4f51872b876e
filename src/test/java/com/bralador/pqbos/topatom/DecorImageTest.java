/*
 * Checks the decor image atom LOGO on the start form, built by a Robolectric MapModelActivity: the
 * bitmap its control shows under the rotate and flip properties, and the script calls that a tap
 * and a drop raise. Each test starts a fresh activity in startForm, which fetches the atom by its
 * variable name and keeps its control. The helpers read an integer property through getProperty
 * and collect the messages logged under the CFuncExe tag, which is where the script calls show up.
 * Native graphics mode gives real pixels, so colors can be checked.
 */
package com.bralador.pqbos.topatom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.DragEvent;

import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.topatom.control.DecorImageofAtom;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The image LOGO of the start form: logo.png of the project (40x20, left half red, right half blue),
 * turned by 90 degrees in the model; its script 5 handles a tap (IM53), the form's a drop (IM46).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecorImageTest {

	private DecorImage m_objAtom;
	private DecorImageofAtom m_wndImage;

	@Before
	public void startForm() {
		// setup() runs create, start and resume, so the document and its atoms exist before the
		// lookup. The cast fails if LOGO is not a DecorImage.
		m_objAtom = (DecorImage) Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument().getAtomByVarName("LOGO");
		m_wndImage = m_objAtom.getControl();
	}

	/**
	 * Reads property nID into a fresh variant with a null argument list, and fails the test unless
	 * getProperty returns 0, the success code.
	 */
	private int property(int nID) {
		CVariantX ret = new CVariantX();
		assertEquals(0, m_objAtom.getProperty(nID, null, ret));
		return ret.toInt();
	}

	/**
	 * Gathers the message of each CFuncExe log item in log order. A test clears ShadowLog first so
	 * that earlier calls do not count.
	 */
	private static List<String> scriptCalls() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CFuncExe"))
			calls.add(item.msg);
		return calls;
	}

	@Test
	public void showsTheFileImageRotatedAndFlippedByItsProperties() {
		// The 40x20 file is shown turned. A width of 20 means a height of 40, with the red left
		// half now at the top (y 5) and the blue right half at the bottom (y 35).
		Bitmap bitmap = m_wndImage.getImage();
		assertEquals(20, bitmap.getWidth());
		assertEquals(Color.RED, bitmap.getPixel(10, 5));
		assertEquals(Color.BLUE, bitmap.getPixel(10, 35));
		assertEquals(1138, property(283));
		assertEquals(1119, property(284));

		// 283 turns the image shown by 90 degrees more, 284 flips it (1121 upside down)
		assertEquals(0, m_objAtom.setProperty(283, null, new CVariantX(1138)));
		// One more turn puts the image back to width 40, with the blue half now on the left, so
		// (5, 10) is blue.
		assertEquals(40, m_wndImage.getImage().getWidth());
		assertEquals(Color.BLUE, m_wndImage.getImage().getPixel(5, 10));
		assertEquals(0, m_objAtom.setProperty(284, null, new CVariantX(1120)));
		// Flipping with 1120 brings red back to (5, 10). An upside-down flip would leave the
		// halves in place, so this flip mirrors left and right.
		assertEquals(Color.RED, m_wndImage.getImage().getPixel(5, 10));

		// the display type set reads back, the rotation stays
		assertEquals(0, m_objAtom.setProperty(266, null, new CVariantX(1100)));
		assertEquals(1100, property(266));
		assertEquals(1138, property(283));
	}

	@Test
	public void tapRaises53AndDropRaises46() {
		ShadowLog.clear();
		// performClick runs the click listener at once, so the tap's script call is logged before
		// the check.
		m_wndImage.performClick();
		assertEquals(List.of("OnLogoTap()"), scriptCalls());

		// DragEvent has no public constructor, so the test builds it by reflection and sets its
		// private action and clip data fields.
		DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
		ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DROP);
		// The clip carries the text PHOTO. The drop call then gets that text first and the image's
		// own variable name second.
		ReflectionHelpers.setField(event, "mClipData", new ClipData("PHOTO",
				new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, new ClipData.Item("PHOTO")));
		assertTrue(m_wndImage.dispatchDragEvent(event));
		// Idling the paused main looper runs what the drop posted. Only after that does the drop's
		// script call appear after the tap's.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("OnLogoTap()", "OnLogoDrop(PHOTO, LOGO)"), scriptCalls());
	}
}
