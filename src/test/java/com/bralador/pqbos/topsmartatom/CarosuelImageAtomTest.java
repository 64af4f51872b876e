/*
 * Drives the GALLERY carousel of the start form through Robolectric and checks its pages, its
 * paging and its clearing. The images come from a list of names, from query rows served by the
 * local AppServer, or from raw bytes added to the view. Each test builds MapModelActivity, looks
 * the atom up by variable name and reaches the ViewPager2 as the first child of the atom's view.
 * That pager's own first child is the RecyclerView that holds the pages. Posted updates are run
 * with idle() before the adapter or the bound holders are read, and stopServer calls
 * AppServer.stop after each test.
 */
package com.bralador.pqbos.topsmartatom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.topsmartatom.control.CarouselImageofAtom;
import com.bralador.pqbos.toplight.LightJDoc;
import com.bralador.pqcore.topapp.CVariantX;
import com.bralador.pqcore.topapp.carrayx.CStringArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Duration;

import stubs.AppServer;

/**
 * The carousel GALLERY of the start form: swipe paging, auto-play every 2 seconds, its images from a
 * script (names in the project) or from its query (SQL 3: the PHOTO column of the items).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarosuelImageAtomTest {

	@After
	public void stopServer() {
		AppServer.stop();
	}

	private static void idle() {
		// Runs the tasks already due on the main looper without advancing its clock, so delayed
		// work such as the auto-play step stays queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ViewPager2 pager(CarosuelImageAtom atom) {
		return (ViewPager2) ((ViewGroup) atom.getAtomView()).getChildAt(0);
	}

	/**
	 * Searches depth first, the view itself before its children in order, and returns null when
	 * the subtree holds no ImageView.
	 */
	private static ImageView firstImage(View view) {
		if (view instanceof ImageView)
			return (ImageView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The bitmap on the page shown now. */
	private static Bitmap shown(CarosuelImageAtom atom) {
		ViewPager2 pager = pager(atom);
		// The holder is looked up at the pager's current item; it is null while that page is not
		// laid out, which is why callers run idle() first.
		RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
		return ((BitmapDrawable) firstImage(holder.itemView).getDrawable()).getBitmap();
	}

	private static int selected(CarosuelImageAtom atom) {
		CVariantX ret = new CVariantX();
		// Reading property 483 must return 0; the asserts below show its value is the selected
		// page counted from 1, and 0 when there are no pages.
		assertEquals(0, atom.getProperty(483, null, ret));
		return ret.toInt();
	}

	private static CVariantX[] move(int nWay) {
		// Arguments for action 306: a leading 0, then the direction; in the asserts below, 1155
		// steps forward and 1154 steps back.
		return new CVariantX[]{new CVariantX(0), new CVariantX(nWay)};
	}

	private static byte[] png(int nColor) {
		// Makes an 8 by 6 image of a single colour, encoded as PNG bytes so it can go straight to
		// addValue.
		Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(nColor);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void scriptImagesShowMoveAutoPlayAndClear() throws Exception {
		LightJDoc doc = Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument();
		CarosuelImageAtom atom = (CarosuelImageAtom) doc.getAtomByVarName("GALLERY");
		// a second image: logo.png upside down (blue on the left)
		Bitmap logo = BitmapFactory.decodeFile(FileLib.getProjectPath("Start") + "/logo.png");
		// Saves the 40 by 20 corner of logo.png, passed through flip(), as logo2.png in the
		// project folder, so the name list can refer to it beside logo.png.
		try (FileOutputStream out = new FileOutputStream(FileLib.getProjectPath("Start") + "/logo2.png")) {
			Bitmap.createBitmap(logo, 0, 0, 40, 20, flip(), false).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		CStringArray names = new CStringArray();
		names.add("logo.png");
		names.add("logo2.png");
		// Property 203 takes the list of names, which are read from the project folder where
		// logo2.png was just written.
		assertEquals(0, atom.setProperty(203, null, new CVariantX(names)));
		idle();
		assertEquals(2, pager(atom).getAdapter().getItemCount());
		// After loading, the first page is selected as index 1, and its pixel (5,5) reads red.
		assertEquals(1, selected(atom));
		assertEquals(Color.RED, shown(atom).getPixel(5, 5));

		assertEquals(0, atom.action(306, move(1155), new CVariantX()));
		idle();
		assertEquals(2, selected(atom));
		assertEquals(Color.BLUE, shown(atom).getPixel(5, 5));
		// after the last page comes the first, before the first the last
		atom.action(306, move(1155), new CVariantX());
		// A forward step from page 2 wraps round to 1, and the selection reads back at once, with
		// no idle() in between.
		assertEquals(1, selected(atom));
		atom.action(306, move(1154), new CVariantX());
		assertEquals(2, selected(atom));

		// auto-play: the next page every 2 seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The 2000 ms of auto-play move page 2 on to page 1, wrapping just as a forward step does.
		assertEquals(1, selected(atom));
		assertEquals(Color.RED, shown(atom).getPixel(5, 5));

		// the script selects by index from 1; an index with no page changes nothing
		assertEquals(0, atom.setProperty(483, null, new CVariantX(2)));
		// The written index counts from 1, so the value 2 makes pager item 1 the current one.
		assertEquals(2, pager(atom).getCurrentItem() + 1);
		atom.setProperty(483, null, new CVariantX(5));
		assertEquals(2, selected(atom));

		// Action 218 empties the carousel: after idle() the adapter has no items, the index reads
		// 0, and a forward step leaves it at 0.
		assertEquals(0, atom.action(218, null, new CVariantX()));
		idle();
		assertEquals(0, pager(atom).getAdapter().getItemCount());
		assertEquals(0, selected(atom));
		atom.action(306, move(1155), new CVariantX());
		assertEquals(0, selected(atom));
	}

	private static Matrix flip() {
		Matrix matrix = new Matrix();
		// Scales x by -1, which mirrors the image left to right; createBitmap moves the result
		// back into positive coordinates.
		matrix.preScale(-1, 1);
		return matrix;
	}

	@Test
	public void queryImagesComeFromTheBytesOfItsRows() throws Exception {
		// Starts the server from stubs/appserver.sql; the port it returns is written into the
		// copied settings below.
		int nPort = AppServer.start(0, "stubs/appserver.sql");
		Context context = RuntimeEnvironment.getApplication();
		// The settings file and every asset under Start are copied before the activity is built,
		// so the form reads them and sends its query to this server.
		copyAsset(context, "pqandroid.properties", new File(context.getFilesDir(), "pqandroid.properties"), nPort);
		for (String strName : context.getAssets().list("Start"))
			copyAsset(context, "Start/" + strName, new File(FileLib.getProjectDir("Start"), strName), nPort);

		LightJDoc doc = Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument();
		CarosuelImageAtom atom = (CarosuelImageAtom) doc.getAtomByVarName("GALLERY");
		// direct execute: the start shows the rows' bytes (not text) as the pages, in the query's
		// order (the stand-in's photos of A002 and A004)
		idle();
		assertEquals(2, pager(atom).getAdapter().getItemCount());
		// Pixel (1,1) tells the two photos apart, which shows the pages keep the query's order.
		assertEquals(0xFFE67814, shown(atom).getPixel(1, 1));
		atom.action(306, move(1155), new CVariantX());
		idle();
		assertEquals(0xFF148C96, shown(atom).getPixel(1, 1));

		// 372 reloads: it starts over instead of adding to the pages
		assertEquals(0, atom.action(372, null, new CVariantX()));
		idle();
		assertEquals(2, pager(atom).getAdapter().getItemCount());

		// all-load takes every row, past the first 10
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:TOP_COMM;MODE=MSSQLServer")) {
			// Adds 11 rows, B1 to B11, each with a one-byte photo, so with the 2 rows already
			// there the carousel should show 13 pages.
			conn.createStatement().execute("INSERT INTO dbo.ITEM (CODE, NAME, PRICE, PHOTO) SELECT 'B' || X, 'More', 1, X'01' FROM SYSTEM_RANGE(1, 11)");
			((CarouselImageAttrib) atom.getAttrib()).setAllLoad(true);
			atom.action(372, null, new CVariantX());
			idle();
			assertEquals(13, pager(atom).getAdapter().getItemCount());
			// Deletes the added rows, leaving the database with the two rows the script created.
			conn.createStatement().execute("DELETE FROM dbo.ITEM WHERE CODE LIKE 'B%'");
		}
	}

	private static void copyAsset(Context context, String strAsset, File objTarget, int nPort) throws Exception {
		try (InputStream in = context.getAssets().open(strAsset)) {
			byte[] arData = in.readAllBytes();
			if (strAsset.endsWith(".properties"))
				arData = new String(arData, StandardCharsets.UTF_8).replace("127.0.0.1:8080/", "127.0.0.1:" + nPort + "/").getBytes(StandardCharsets.UTF_8);
			Files.write(objTarget.toPath(), arData);
		}
	}

	@Test
	public void alignmentAndUnreadableImagesAsEmptyPages() {
		LightJDoc doc = Robolectric.buildActivity(MapModelActivity.class).setup().get().getDocument();
		CarosuelImageAtom atom = (CarosuelImageAtom) doc.getAtomByVarName("GALLERY");
		CarouselImageofAtom view = (CarouselImageofAtom) atom.getAtomView();
		CarouselImageAttrib attrib = (CarouselImageAttrib) atom.getAttrib();
		// display type 0: the image at its own size, placed by the carousel's alignment (4: top right)
		attrib.setDisplayType(0);
		attrib.setImageAlign(4);
		// addValue takes raw bytes without going through the script, and the null entry still adds
		// a page.
		view.addValue(png(Color.RED));
		view.addValue((byte[]) null);
		idle();
		assertEquals(2, pager(atom).getAdapter().getItemCount());
		RecyclerView.ViewHolder page = ((RecyclerView) pager(atom).getChildAt(0)).findViewHolderForAdapterPosition(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) firstImage(page.itemView).getLayoutParams();
		// With alignment 4, the page image gets gravity END|TOP and WRAP_CONTENT width, so it
		// keeps its own size.
		assertEquals(Gravity.END | Gravity.TOP, params.gravity);
		assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, params.width);

		// moveNext makes page 2 current so its holder gets bound; the null bytes leave its
		// ImageView with no drawable.
		view.moveNext();
		idle();
		RecyclerView.ViewHolder holder = ((RecyclerView) pager(atom).getChildAt(0)).findViewHolderForAdapterPosition(1);
		assertNull(firstImage(holder.itemView).getDrawable());
	}
}
