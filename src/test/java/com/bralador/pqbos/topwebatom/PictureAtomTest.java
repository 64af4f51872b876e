package com.bralador.pqbos.topwebatom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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
import com.bralador.pqbos.define.ReqCode;
import com.bralador.pqbos.topatom.control.signal.ImageViewActivity;
import com.bralador.pqbos.topwebatom.control.PictureofAtom;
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
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The picture PICTURE of the start form (stretched, the gallery as its input), with a web server on
 * loopback that serves images and takes uploads; the settings point the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureAtomTest {

	private HttpServer m_objServer;
	private volatile byte[] m_arUpload;
	private MapModelActivity m_objActivity;
	private PictureAtom m_objAtom;
	private PictureofAtom m_wndPicture;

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
		m_objServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_objServer.createContext("/", exchange -> {
			String strPath = exchange.getRequestURI().getPath();
			byte[] arBody = exchange.getRequestBody().readAllBytes();
			int nCode = 404;
			byte[] arAnswer = new byte[0];
			if (strPath.equals("/pq/img/green.png")) {
				nCode = 200;
				arAnswer = arGreen;
			} else if (strPath.equals("/pq/ups/Upload.do")) {
				m_arUpload = arBody;
				nCode = 200;
			} else if (strPath.equals("/pq/ups/Broken.do")) {
				nCode = 500;
			}
			exchange.sendResponseHeaders(nCode, arAnswer.length == 0 ? -1 : arAnswer.length);
			exchange.getResponseBody().write(arAnswer);
			exchange.close();
		});
		m_objServer.start();

		int nPort = m_objServer.getAddress().getPort();
		Context context = RuntimeEnvironment.getApplication();
		copyAsset(context, "pqandroid.properties", new File(context.getFilesDir(), "pqandroid.properties"), nPort);
		for (String strName : context.getAssets().list("Start"))
			copyAsset(context, "Start/" + strName, new File(FileLib.getProjectDir("Start"), strName), nPort);

		m_objActivity = Robolectric.buildActivity(MapModelActivity.class).setup().get();
		m_objAtom = (PictureAtom) m_objActivity.getDocument().getAtomByVarName("PICTURE");
		m_wndPicture = m_objAtom.getControl();
	}

	@After
	public void stopServer() {
		m_objServer.stop(0);
	}

	private static void copyAsset(Context context, String strAsset, File objTarget, int nPort) throws Exception {
		try (InputStream in = context.getAssets().open(strAsset)) {
			byte[] arData = in.readAllBytes();
			if (strAsset.endsWith(".properties"))
				arData = new String(arData, StandardCharsets.UTF_8).replace("127.0.0.1:8080/", "127.0.0.1:" + nPort + "/").getBytes(StandardCharsets.UTF_8);
			Files.write(objTarget.toPath(), arData);
		}
	}

	/** Runs the main looper (the image loads answer on it) until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long lEnd = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private Bitmap shown() {
		return ((BitmapDrawable) m_wndPicture.getImageView().getDrawable()).getBitmap();
	}

	@Test
	public void showsAFileThenAURLAndKeepsTheBytesOfTheOneShown() throws Exception {
		m_objAtom.setValue(FileLib.getProjectPath("Start") + "/logo.png");
		await(() -> m_wndPicture.getImageView().getDrawable() != null);
		assertEquals(40, shown().getWidth());
		assertEquals(Color.RED, shown().getPixel(5, 5));
		// the bytes come in the background, for the temp file the viewer gets
		await(() -> !m_wndPicture.getReadImageFile().isEmpty());
		assertEquals(40, BitmapFactory.decodeFile(m_wndPicture.getReadImageFile()).getWidth());

		String strUrl = "http://127.0.0.1:" + m_objServer.getAddress().getPort() + "/pq/img/green.png";
		m_objAtom.setValue(strUrl);
		assertEquals(strUrl, m_objAtom.getValue());
		await(() -> m_wndPicture.getImageView().getDrawable() != null);
		assertEquals(Color.GREEN, shown().getPixel(3, 3));
		// the background bytes are the new image's, not the file's shown before
		await(() -> !m_wndPicture.getReadImageFile().isEmpty());
		Bitmap saved = BitmapFactory.decodeFile(m_wndPicture.getReadImageFile());
		assertEquals(16, saved.getWidth());
		assertTrue(Color.green(saved.getPixel(3, 3)) > 200 && Color.red(saved.getPixel(3, 3)) < 50);

		// "" clears to the camera placeholder; no bytes are held (the URL stays to load them again)
		m_objAtom.setValue("");
		assertEquals("", m_wndPicture.getReadImageFile());
		assertNotNull(m_wndPicture.getImageView().getDrawable());
	}

	@Test
	public void thePickInImageViewActivityShowsAndDeleteClears() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png(Color.BLUE));

		m_wndPicture.performClick();
		ShadowActivity.IntentForResult opened = shadowOf(m_objActivity).getNextStartedActivityForResult();
		assertEquals(ReqCode.PICTUREATOM_IMAGE, opened.requestCode);
		assertEquals(ImageViewActivity.class.getName(), opened.intent.getComponent().getClassName());
		assertEquals(3, opened.intent.getIntExtra("OPEN_TYPE", -1));

		// no image yet: the viewer goes straight to the gallery
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, opened.intent).setup().get();
		ShadowActivity.IntentForResult gallery = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(viewer).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(viewer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		assertEquals("PICTURE", shadowOf(viewer).getResultIntent().getStringExtra("SCAN_VAR"));

		shadowOf(m_objActivity).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.BLUE, shown().getPixel(3, 3));
		assertNotNull(m_wndPicture.getImage());

		// opened again, the viewer shows the image and its delete answers an empty path
		m_wndPicture.performClick();
		opened = shadowOf(m_objActivity).getNextStartedActivityForResult();
		assertTrue(new File(opened.intent.getStringExtra("FILE_PATH")).exists());
		viewer = Robolectric.buildActivity(ImageViewActivity.class, opened.intent).setup().get();
		assertNull(shadowOf(viewer).getNextStartedActivityForResult());
		ViewGroup bar = (ViewGroup) ((ViewGroup) shadowOf(viewer).getContentView()).getChildAt(1);
		bar.getChildAt(1).performClick();
		assertEquals("", shadowOf(viewer).getResultIntent().getStringExtra("FILE_PATH"));
		shadowOf(m_objActivity).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		assertNull(m_wndPicture.getImage());
	}

	@Test
	public void uploadPostsTheFileMultipartAndTellsAFailedAnswer() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.png");
		byte[] arPng = png(Color.BLUE);
		Files.write(file.toPath(), arPng);
		// the URL's port is the settings' (the server's) port
		assertTrue(m_wndPicture.executeHttpFileAction("http://127.0.0.1:1/pq/ups/Upload.do", "scan.png", file));
		String strBody = new String(m_arUpload, StandardCharsets.ISO_8859_1);
		assertTrue(strBody.contains("name=\"file\"; filename=\"scan.png\""));
		assertTrue(strBody.contains("name=\"userfile\"; filename=\"scan.png\"\r\nContent-Type: image/png"));
		assertTrue(strBody.contains("name=\"filename\""));
		assertTrue(strBody.contains(new String(arPng, StandardCharsets.ISO_8859_1)));

		assertFalse(m_wndPicture.executeHttpFileAction("http://127.0.0.1:1/pq/ups/Broken.do", "scan.png", file));
	}
}
