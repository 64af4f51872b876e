package com.bralador.pqandroid.model.gmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralador.pqbos.topatom.Atom;
import com.bralador.pqbos.toplight.LightJDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: runs the app's launcher activity in Robolectric, prints what its form
 * shows (each atom's view class, bounds and text) and writes a picture of the whole form to the file
 * named by -Dstart.png (default target/start-form.png). -Dstart.qualifiers gives the device's
 * configuration as a test's qualifiers do (e.g. "ko" for a Korean locale).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartFormLauncher {

	@Test
	public void start() throws IOException {
		if (System.getProperty("start.qualifiers") != null)
			RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers"));
		MapModelActivity activity = Robolectric.buildActivity(MapModelActivity.class).setup().visible().get();
		LightJDoc doc = activity.getDocument();
		System.out.println("Form " + doc.getFrameAttrib().getName() + " of project " + activity.getEnvironmentInfo().getProjectName()
				+ " (" + doc.getFilePath() + ")");
		for (int i = 0; i < doc.getAtomList().size(); i++) {
			Atom atom = (Atom) doc.getAtomList().get(i);
			View view = atom.getAtomView();
			// a plain atom (Land) has no view of its own
			if (view == null) {
				System.out.println(String.format("%-10s (no view)", atom.getVarName()));
				continue;
			}
			String strText = view instanceof TextView ? ((TextView) view).getText().toString() : "";
			String strHint = view instanceof TextView && ((TextView) view).getHint() != null ? ((TextView) view).getHint().toString() : "";
			System.out.println(String.format("%-10s %-12s [%d,%d][%d,%d] text=\"%s\" hint=\"%s\"", atom.getVarName(),
					view.getClass().getSimpleName(), view.getLeft(), view.getTop(), view.getRight(), view.getBottom(), strText, strHint));
		}

		// the whole form, also the part below the screen
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		content = content instanceof ScrollView ? ((ScrollView) content).getChildAt(0) : content;
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("start.png", "target/start-form.png"));
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
