package com.bralador.pqbos.topwebatom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.model.gmap.MapModelActivity;
import com.bralador.pqandroid.model.gmap.MapModelActivityLoginTest;
import com.bralador.pqbos.define.ReqCode;
import com.bralador.pqbos.topatom.control.signal.ImageViewActivity;
import com.bralador.pqbos.topwebatom.control.PictureofAtom;
import com.bralador.pqcore.topapp.CVariantX;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.AppServer;

/**
 * The picture PICTURE of the start form (stretched, the gallery as its input), with the
 * application-server stand-in (the settings point the app at it) and a web server on loopback that
 * serves an image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureAtomTest {

	private HttpServer m_objServer;
	private MapModelActivity m_objActivity;
	private PictureAtom m_objAtom;
	private PictureofAtom m_wndPicture;

	/**
	 * A 16×12 bitmap filled with one colour. PNG is lossless, so the pixels decode back to exactly
	 * nColor.
	 */
	private static byte[] png(int nColor) {
		Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(nColor);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Before
	public void startForm() throws Exception {
		byte[] arGreen = png(Color.GREEN);
		// Port 0 picks a free port; a backlog of 0 leaves the system default.
		m_objServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_objServer.createContext("/", exchange -> {
			// Only /pq/img/green.png is served. Any other path gets 404 with length -1, which
			// means no body.
			boolean bFound = exchange.getRequestURI().getPath().equals("/pq/img/green.png");
			exchange.sendResponseHeaders(bFound ? 200 : 404, bFound ? arGreen.length : -1);
			exchange.getResponseBody().write(bFound ? arGreen : new byte[0]);
			exchange.close();
		});
		m_objServer.start();

		MapModelActivityLoginTest.startStandIn();
		m_objActivity = Robolectric.buildActivity(MapModelActivity.class).setup().get();
		// The cast assumes the form's atom PICTURE is a PictureAtom.
		m_objAtom = (PictureAtom) m_objActivity.getDocument().getAtomByVarName("PICTURE");
		m_wndPicture = m_objAtom.getControl();
	}

	@After
	public void stopServer() {
		m_objServer.stop(0);
		AppServer.stop();
	}

	/** Runs the main looper (the image loads answer on it) until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// A 15 s deadline; past it, the assertion fails with "timed out".
		long lEnd = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			// Runs the tasks posted to the main looper, then sleeps so that background loads get
			// time to post theirs.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private Bitmap shown() {
		// Assumes the image view holds a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) m_wndPicture.getImageView().getDrawable()).getBitmap();
	}

	@Test
	public void showsAFileThenAURLAndKeepsTheBytesOfTheOneShown() throws Exception {
		m_objAtom.setValue(FileLib.getProjectPath("Start") + "/logo.png");
		await(() -> m_wndPicture.getImageView().getDrawable() != null);
		// The test expects the project's logo.png to show 40 wide, with red at (5, 5).
		assertEquals(40, shown().getWidth());
		assertEquals(Color.RED, shown().getPixel(5, 5));
		// the bytes come in the background, for the temp file the viewer gets
		await(() -> !m_wndPicture.getReadImageFile().isEmpty());
		// The temp file handed to the viewer must decode to the same 40-pixel width.
		assertEquals(40, BitmapFactory.decodeFile(m_wndPicture.getReadImageFile()).getWidth());

		String strUrl = "http://127.0.0.1:" + m_objServer.getAddress().getPort() + "/pq/img/green.png";
		m_objAtom.setValue(strUrl);
		// getValue gives back the URL as set, before the image has loaded.
		assertEquals(strUrl, m_objAtom.getValue());
		await(() -> m_wndPicture.getImageView().getDrawable() != null);
		assertEquals(Color.GREEN, shown().getPixel(3, 3));
		// the background bytes are the new image's, not the file's shown before
		await(() -> !m_wndPicture.getReadImageFile().isEmpty());
		Bitmap saved = BitmapFactory.decodeFile(m_wndPicture.getReadImageFile());
		// 16 is the width of the PNG the server sends, so the saved bytes come from the URL and
		// not from the earlier file.
		assertEquals(16, saved.getWidth());
		// Thresholds instead of an exact match, because the decoded colour is only checked to be
		// mostly green.
		assertTrue(Color.green(saved.getPixel(3, 3)) > 200 && Color.red(saved.getPixel(3, 3)) < 50);

		// "" clears to the camera placeholder; no bytes are held (the URL stays to load them again)
		m_objAtom.setValue("");
		// After the value is cleared, no file path is held.
		assertEquals("", m_wndPicture.getReadImageFile());
		assertNotNull(m_wndPicture.getImageView().getDrawable());
	}

	@Test
	public void thePickInImageViewActivityShowsAndDeleteClears() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png(Color.BLUE));

		// A click opens ImageViewActivity for a result with the atom's request code.
		m_wndPicture.performClick();
		ShadowActivity.IntentForResult opened = shadowOf(m_objActivity).getNextStartedActivityForResult();
		assertEquals(ReqCode.PICTUREATOM_IMAGE, opened.requestCode);
		assertEquals(ImageViewActivity.class.getName(), opened.intent.getComponent().getClassName());
		// The test expects OPEN_TYPE to be 3.
		assertEquals(3, opened.intent.getIntExtra("OPEN_TYPE", -1));

		// no image yet: the viewer goes straight to the gallery
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, opened.intent).setup().get();
		ShadowActivity.IntentForResult gallery = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Answers the viewer's gallery request with a file Uri for the blue PNG; the viewer then
		// finishes with RESULT_OK.
		shadowOf(viewer).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		// SCAN_VAR names the atom that the result belongs to.
		assertEquals("PICTURE", shadowOf(viewer).getResultIntent().getStringExtra("SCAN_VAR"));

		// The viewer's result is handed back to the form under the same request; idling lets the
		// form apply it.
		shadowOf(m_objActivity).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.BLUE, shown().getPixel(3, 3));
		assertNotNull(m_wndPicture.getImage());

		// opened again, the viewer shows the image and its delete answers an empty path
		m_wndPicture.performClick();
		opened = shadowOf(m_objActivity).getNextStartedActivityForResult();
		// On the second open, FILE_PATH points at a file that exists.
		assertTrue(new File(opened.intent.getStringExtra("FILE_PATH")).exists());
		viewer = Robolectric.buildActivity(ImageViewActivity.class, opened.intent).setup().get();
		// With an image already present, no gallery request is started.
		assertNull(shadowOf(viewer).getNextStartedActivityForResult());
		// The delete button is found by position: the second child of the second child of the
		// content view.
		ViewGroup bar = (ViewGroup) ((ViewGroup) shadowOf(viewer).getContentView()).getChildAt(1);
		bar.getChildAt(1).performClick();
		assertEquals("", shadowOf(viewer).getResultIntent().getStringExtra("FILE_PATH"));
		shadowOf(m_objActivity).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		assertNull(m_wndPicture.getImage());
	}

	@Test
	public void aPickedPictureUploadedShowsAgainFromTheServerByItsName() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png(Color.BLUE));
		m_wndPicture.performClick();
		ShadowActivity.IntentForResult opened = shadowOf(m_objActivity).getNextStartedActivityForResult();
		// Skips the viewer and builds its result intent directly, with SCAN_VAR and FILE_PATH.
		shadowOf(m_objActivity).receiveResult(opened.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_VAR", "PICTURE").putExtra("FILE_PATH", picked.getPath()));
		shadowOf(Looper.getMainLooper()).idle();

		// The arguments are the atom's name and the name the upload is stored under.
		CVariantX[] args = {new CVariantX("PICTURE"), new CVariantX("up.png")};
		assertEquals(0, m_objAtom.action(598, args, new CVariantX()));
		m_objAtom.setValue("up.png");
		await(() -> m_wndPicture.getImageView().getDrawable() != null);
		int nPixel = shown().getPixel(3, 3);
		// The hex value of the pixel is the failure message; the thresholds allow small colour
		// shifts.
		assertTrue(Integer.toHexString(nPixel), Color.blue(nPixel) > 200 && Color.red(nPixel) < 50 && Color.green(nPixel) < 50);

		// no server: the upload fails
		AppServer.stop();
		assertEquals(9, m_objAtom.action(598, args, new CVariantX()));
	}

	/** A zoomable picture (type 4) four times the view's size shows at the view's width. */
	@Test
	public void aZoomablePictureLargerThanTheViewFitsItsWidth() throws Exception {
		// Reflection writes the private field m_nPictureType on the atom's attrib and sets it to
		// 4.
		Field objType = PictureAttrib.class.getDeclaredField("m_nPictureType");
		objType.setAccessible(true);
		objType.setInt(m_objAtom.getAttrib(), 4);
		// The view's size after setup. The bitmap is four times both of its sides.
		int nWidth = m_objAtom.getAtomView().getWidth();
		Bitmap bitmap = Bitmap.createBitmap(nWidth * 4, m_objAtom.getAtomView().getHeight() * 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		m_wndPicture.setImage(out.toByteArray(), false);
		await(() -> m_wndPicture.getImageView().getDrawable() != null);
		// A tolerance of 2 pixels allows for rounding when the image is scaled.
		assertEquals(nWidth, shown().getWidth(), 2);
	}
}
