/*
 * Tests the image field PHOTO of the start form. A script hands it images as a project file path
 * or as a CImageServer's bytes; action 245 crops and resizes; the capture tool button starts a
 * camera or gallery intent and takes its result; and properties rotate and flip the image. Each
 * test builds a fresh activity and keeps the atom and its ScanofAtom control. png encodes
 * solid-color bitmaps as test images, shown reads the bitmap of the control's first child
 * ImageView, and decode turns stored bytes back into a bitmap. Native graphics mode gives real
 * sizes and pixels.
 */
package com.bralador.pqbos.topatom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqbos.library.GraphicLib;
import com.bralador.pqbos.script.server.CImageServer;
import com.bralador.pqbos.topatom.control.ScanofAtom;
import com.bralador.pqcore.topapp.CVariantX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

/** The image field PHOTO of the start form: images set by script, image actions, capture by intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

	private MapModelActivity m_objActivity;
	private Scan m_objAtom;
	private ScanofAtom m_wndScan;

	@Before
	public void startForm() {
		m_objActivity = Robolectric.buildActivity(MapModelActivity.class).setup().get();
		m_objAtom = (Scan) m_objActivity.getDocument().getAtomByVarName("PHOTO");
		m_wndScan = m_objAtom.getControl();
	}

	/**
	 * Encodes a solid bitmap of the given size and color as PNG. PNG is lossless, so the quality
	 * of 100 has no effect.
	 */
	private static byte[] png(int nWidth, int nHeight, int nColor) {
		Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(nColor);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The shown image is the control's first child. The casts fail if it holds no BitmapDrawable.
	 */
	private Bitmap shown() {
		return ((BitmapDrawable) ((ImageView) m_wndScan.getChildAt(0)).getDrawable()).getBitmap();
	}

	private static Bitmap decode(byte[] arData) {
		return BitmapFactory.decodeByteArray(arData, 0, arData.length);
	}

	/**
	 * The tool bar is the control's last child, and capture is its first button.
	 */
	private void clickCapture() {
		ViewGroup toolBar = (ViewGroup) m_wndScan.getChildAt(m_wndScan.getChildCount() - 1);
		toolBar.getChildAt(0).performClick();
	}

	@Test
	public void toolButtonsShowTheirIcons() {
		ViewGroup toolBar = (ViewGroup) m_wndScan.getChildAt(m_wndScan.getChildCount() - 1);
		for (int i = 0; i < toolBar.getChildCount(); i++) {
			ImageView button = (ImageView) toolBar.getChildAt(i);
			// Draws each button into a bitmap of its own size and counts the pixels with any
			// alpha. An icon must cover more pixels than the bitmap is wide, so a blank or barely
			// marked button fails.
			Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
			button.draw(new Canvas(bitmap));
			int nDrawn = 0;
			for (int x = 0; x < bitmap.getWidth(); x++) {
				for (int y = 0; y < bitmap.getHeight(); y++)
					nDrawn += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
			}
			assertTrue("button " + i + " draws no icon", nDrawn > bitmap.getWidth());
		}
	}

	@Test
	public void scriptSetsTheImageAsPathOrBytesAndRenamesItsFile() throws Exception {
		byte[] arFile = png(40, 20, Color.RED);
		// The file goes into the Start project directory, where a bare file name given to 203 is
		// found.
		File file = new File(FileLib.getProjectDir("Start"), "photo.png");
		FileLib.writeFile(file, arFile);
		assertEquals(0, m_objAtom.setProperty(203, null, new CVariantX("photo.png")));
		assertEquals(40, shown().getWidth());
		CVariantX ret = new CVariantX();
		// Property 0 returns the image as a CImageServer holding exactly the file's bytes.
		assertEquals(0, m_objAtom.getProperty(0, null, ret));
		assertArrayEquals(arFile, ((CImageServer) ret.toExeServer()).getLongBinary());

		// 549 renames the image's file
		assertEquals(0, m_objAtom.setProperty(549, null, new CVariantX("renamed.png")));
		// Renaming removes the old file and leaves the new one in the same directory.
		assertFalse(file.exists());
		assertTrue(new File(file.getParentFile(), "renamed.png").exists());
		assertEquals(0, m_objAtom.getProperty(549, null, ret));
		assertEquals("renamed.png", ret.toStringX());

		// Bytes can also come in through a CImageServer; the 10x12 image shows with a height of
		// 12.
		CImageServer image = new CImageServer(m_objActivity.getDocument());
		image.setLongBinary(png(10, 12, Color.BLUE));
		assertEquals(0, m_objAtom.setProperty(203, null, new CVariantX(image)));
		assertEquals(12, shown().getHeight());
		// an empty path clears the field
		m_objAtom.setProperty(203, null, new CVariantX(""));
		assertNull(m_objAtom.getImageValue());
	}

	@Test
	public void action245CropsAndResizesTheImage() throws Exception {
		// setValue takes raw PNG bytes, here a green image 200 by 100.
		m_objAtom.setValue(png(200, 100, Color.GREEN));
		CVariantX ret = new CVariantX();
		// 1147 selects the crop. It is followed by two position values and then the size, 50 by
		// 40.
		CVariantX[] crop = {new CVariantX(0), new CVariantX(1147), new CVariantX(10), new CVariantX(10),
				new CVariantX(50), new CVariantX(40)};
		assertEquals(0, m_objAtom.action(245, crop, ret));
		Bitmap cropped = decode(((CImageServer) ret.toExeServer()).getLongBinary());
		// The output is scaled by the screen factors: with a scale of 2.0 on both axes, the 50 by
		// 40 crop comes out 100 by 80.
		assertEquals((int) (50 * (double) GraphicLib.s_fScale), cropped.getWidth());
		assertEquals((int) (40 * (double) GraphicLib.s_fScaleY), cropped.getHeight());
		// The cropped pixels keep the source's green.
		assertTrue(Color.green(cropped.getPixel(5, 5)) > 200 && Color.red(cropped.getPixel(5, 5)) < 50);
		// a crop without its size is refused (it did read past the arguments)
		CVariantX none = new CVariantX(7);
		// ret still holds the 7 it had before the call, so nothing was written to it.
		assertEquals(0, m_objAtom.action(245, new CVariantX[]{new CVariantX(0), new CVariantX(1147), new CVariantX(1), new CVariantX(1)}, none));
		assertEquals(7, none.toInt());

		// 1197 resizes the image to 30 by 20 times the scale. The result replaces both the stored
		// bytes and the shown image.
		CVariantX[] resize = {new CVariantX(0), new CVariantX(1197), new CVariantX(30), new CVariantX(20)};
		assertEquals(0, m_objAtom.action(245, resize, ret));
		assertEquals((int) (30 * GraphicLib.s_fScale), decode(m_objAtom.getImageValue()).getWidth());
		assertEquals((int) (20 * GraphicLib.s_fScale), shown().getHeight());
		// the size it has already keeps it
		assertEquals(0, m_objAtom.action(245, resize, ret));
		assertEquals((int) (30 * GraphicLib.s_fScale), decode(m_objAtom.getImageValue()).getWidth());
	}

	@Test
	public void captureButtonSendsTheCameraOrGalleryIntentAndShowsTheImage() {
		ShadowActivity shadowActivity = shadowOf(m_objActivity);
		clickCapture();
		// The default input type starts ACTION_IMAGE_CAPTURE. Its result carries the picture as a
		// bitmap in the data extra.
		Intent camera = shadowActivity.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap picture = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		shadowActivity.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The 32x24 picture is stored and shown at its own size.
		assertEquals(32, decode(m_objAtom.getImageValue()).getWidth());
		assertEquals(24, shown().getHeight());

		// input type 1009 is the gallery, read back as its type 3
		assertEquals(0, m_objAtom.setProperty(851, null, new CVariantX(1009)));
		CVariantX ret = new CVariantX();
		assertEquals(0, m_objAtom.getProperty(851, null, ret));
		assertEquals(3, ret.toInt());
		clickCapture();
		Intent gallery = shadowActivity.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		byte[] arPicked = png(16, 16, Color.BLUE);
		// The content resolver shadow serves the PNG for the picked URI, and the field stores
		// those bytes unchanged.
		shadowOf(m_objActivity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(arPicked));
		shadowActivity.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		assertArrayEquals(arPicked, m_objAtom.getImageValue());

		// cancelled: the image stays; read only: no intent
		clickCapture();
		// A canceled result with no data leaves the stored image as it was.
		shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertArrayEquals(arPicked, m_objAtom.getImageValue());
		m_objAtom.setProperty(325, null, new CVariantX(true));
		// With read only set through 325, running the atom starts no activity.
		m_objAtom.onAtomExcute();
		assertNull(shadowActivity.getNextStartedActivityForResult());
	}

	@Test
	public void rotateAndFlipPropertiesTurnTheShownImage() {
		byte[] arData = png(40, 20, Color.RED);
		// The rotation is set before the value, so setValue shows the 40x20 PNG turned: 20 wide
		// and 40 high.
		assertEquals(0, m_objAtom.setProperty(283, null, new CVariantX(1138)));
		m_objAtom.setValue(arData);
		assertEquals(20, shown().getWidth());
		assertEquals(40, shown().getHeight());
		// the bytes stay as they were given
		assertArrayEquals(arData, m_objAtom.getImageValue());
		assertEquals(0, m_objAtom.setProperty(7, null, new CVariantX(1137)));
		// Properties 7 and 8 are set next. With 1121 the attribute's flip type reads 2, and the
		// image shown after the next setValue is 40 wide again.
		assertEquals(0, m_objAtom.setProperty(8, null, new CVariantX(1121)));
		assertEquals(2, ((ScanAttrib) m_objAtom.getAttrib()).getFlipType());
		m_objAtom.setValue(arData);
		assertEquals(40, shown().getWidth());
		// 286 is still visibility
		assertEquals(0, m_objAtom.setProperty(286, null, new CVariantX(0)));
		assertFalse(m_wndScan.isShown());
	}
}
