/*
 * Checks with Robolectric that the launcher activity carries the start document and lays out its
 * four input atoms. For each atom the test checks the exact view class, that the view is shown,
 * that its bounds equal the atom's rectangle scaled to the screen, and that it shares one parent
 * with the EMAIL view. It then checks the global scale factor, the date atom's first text and the
 * e-mail hint, all on the same activity.
 */
package com.bralador.pqandroid.model.gmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.topatom.control.DateofAtom;
import com.bralador.pqbos.topatom.control.EditofAtom;
import com.bralador.pqbos.toplight.LightJDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The start: the launcher activity reads the settings and the start model from the assets and shows the form. */
@RunWith(RobolectricTestRunner.class)
public class MapModelActivityTest {

	@Test
	public void startShowsTheForm() {
		// setup() takes the activity through create, start, postCreate, resume and visible, so
		// every view is attached and laid out before its bounds are read.
		MapModelActivity activity = Robolectric.buildActivity(MapModelActivity.class).setup().get();
		LightJDoc doc = activity.getDocument();
		assertEquals("Start", activity.getEnvironmentInfo().getProjectName());
		// assertSame demands the very activity instance, so the document must keep the activity
		// itself as its context.
		assertSame(activity, doc.getActivityCtx());

		// vars and views are parallel arrays: index i pairs a variable name with the view class
		// expected for it, so both must keep the same length and order.
		String[] vars = {"EMAIL", "CODE", "AMOUNT", "VISIT_DATE"};
		Class<?>[] views = {EditofAtom.class, EditofAtom.class, EditofAtom.class, DateofAtom.class};
		for (int i = 0; i < vars.length; i++) {
			Atom atom = doc.getAtomByVarName(vars[i]);
			View view = atom.getAtomView();
			// This compares classes exactly, so a subclass of EditofAtom or DateofAtom would fail
			// here.
			assertEquals(views[i], view.getClass());
			assertTrue(view.isShown());
			// laid out at the atom's rectangle scaled to the screen width (form width 360)
			assertEquals(GraphicLib.getScaleRect(atom.getRect()),
					new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
			// Every atom view must hang in the same ViewGroup as EMAIL's; when i is 0 this
			// compares EMAIL's parent with itself.
			assertSame(((ViewGroup) view.getParent()), ((ViewGroup) doc.getAtomByVarName("EMAIL").getAtomView().getParent()));
		}
		// The scale is the screen width in pixels divided by the form width of 360. For example, a
		// 720-pixel screen gives 2.0, checked within 0.001.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 360f, GraphicLib.s_fScale, 0.001f);
		// the date starts at today in the model's format YYYY-MM-DD
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				((TextView) doc.getAtomByVarName("VISIT_DATE").getAtomView()).getText().toString());
		// Both casts to TextView need the EMAIL and VISIT_DATE views to be TextView subclasses, or
		// the test stops with a ClassCastException.
		assertEquals("E-mail", ((TextView) doc.getAtomByVarName("EMAIL").getAtomView()).getHint().toString());
	}
}
