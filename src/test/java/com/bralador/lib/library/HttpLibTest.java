/*
 * Runs HttpLib's plain form post, its post with cookie, content type and extra headers, its
 * multipart post and its redirect check. Each call goes against a JDK HttpServer on a free
 * loopback port, started before and stopped after each test. /echo answers with one line naming
 * the method, Content-Type, Cookie, X-Key, query and body. /moved sends a 302 to /echo with a
 * query, and /ftp sends a 301 to an ftp URL. Each assertion compares HttpLib's result with that
 * echoed line.
 */
package com.bralador.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** HttpLib's posts and its redirect rule against a loopback server that echoes each request. */
@RunWith(RobolectricTestRunner.class)
public class HttpLibTest {
	private HttpServer m_objServer;
	private String m_strBase;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which m_strBase then reads back from the
		// bound address.
		m_objServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		// "METHOD content-type cookie x-key query|body"
		m_objServer.createContext("/echo", (HttpExchange objExchange) -> {
			String strBody = new String(objExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A missing header or query is concatenated as "null". For example, the plain form
			// post echoes "null null null" for cookie, X-Key and query.
			reply(objExchange, 200, null, objExchange.getRequestMethod() + " " + objExchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ objExchange.getRequestHeaders().getFirst("Cookie") + " " + objExchange.getRequestHeaders().getFirst("X-Key") + " "
					+ objExchange.getRequestURI().getQuery() + "|" + strBody);
		});
		m_objServer.createContext("/moved", objExchange -> reply(objExchange, 302, "/echo?from=moved", ""));
		m_objServer.createContext("/ftp", objExchange -> reply(objExchange, 301, "ftp://127.0.0.1/file", ""));
		m_objServer.start();
		m_strBase = "http://127.0.0.1:" + m_objServer.getAddress().getPort() + "/";
	}

	private static void reply(HttpExchange objExchange, int nStatus, String strLocation, String strBody) throws java.io.IOException {
		byte[] arBody = strBody.getBytes(StandardCharsets.UTF_8);
		if (strLocation != null)
			objExchange.getResponseHeaders().set("Location", strLocation);
		// With HttpServer, length -1 means no body, while 0 would mean a chunked one, so empty
		// replies pass -1.
		objExchange.sendResponseHeaders(nStatus, arBody.length == 0 ? -1 : arBody.length);
		objExchange.getResponseBody().write(arBody);
		objExchange.close();
	}

	@After
	public void stopServer() {
		m_objServer.stop(0);
	}

	@Test
	public void formTextAndMultipartArePosted() throws Exception {
		// Without an explicit type the post is expected to go as a url-encoded form, with the body
		// sent exactly as given.
		assertEquals("POST application/x-www-form-urlencoded null null null|name=%EA%B9%80&qty=2", HttpLib.executeHttp(m_strBase + "echo", "name=%EA%B9%80&qty=2"));

		ArrayList<String[]> listHeaders = new ArrayList<>();
		listHeaders.add(new String[] {"X-Key", "k1"});
		// This one-element header entry leaves no trace in the expected echo, while the
		// two-element X-Key entry is sent.
		listHeaders.add(new String[] {"ignored"});
		assertEquals("POST application/json JSESSIONID=S1 k1 null|{\"qty\":2}",
				HttpLib.executeHttpPostAction(m_strBase + "echo", "{\"qty\":2}", "JSESSIONID=S1", "application/json", listHeaders, false));

		MultipartEntity objEntity = new MultipartEntity();
		objEntity.addPart("title", new StringBody("photo"));
		objEntity.addPart("file", new InputStreamBody(new ByteArrayInputStream("JPEGDATA".getBytes(StandardCharsets.US_ASCII)), "a.jpg"));
		String strReply = HttpLib.multipost(new URL(m_strBase + "echo").openConnection(), objEntity);
		// The multipart boundary varies, so only the prefix and the part names, filename and
		// content are checked.
		assertTrue(strReply, strReply.startsWith("POST multipart/form-data; boundary="));
		assertTrue(strReply, strReply.contains("name=\"title\"") && strReply.contains("photo")
				&& strReply.contains("filename=\"a.jpg\"") && strReply.contains("JPEGDATA"));
	}

	@Test
	public void redirectsAreFollowedOnlyToHttp() throws Exception {
		// The 302 is expected to be followed as a GET that reaches /echo with the query from=moved
		// and an empty body.
		try (InputStream in = HttpLib.openConnectionCheckRedirects(new URL(m_strBase + "moved").openConnection())) {
			assertEquals("GET null null null from=moved|", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		try {
			HttpLib.openConnectionCheckRedirects(new URL(m_strBase + "ftp").openConnection());
			fail();
		} catch (SecurityException e) {
			assertEquals("illegal URL redirect", e.getMessage());
		}
	}
}
