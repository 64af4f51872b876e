/*
 * Checks that GMailSender delivers mail only over TLS to the host it names, through a GreenMail
 * SMTP server on loopback that requires a login. A keytool run before the class makes two key
 * stores. Before each test, a fresh server starts along with a TlsFront that relays decrypted
 * traffic to it, and the JVM-wide default SSLContext is replaced by one that trusts every
 * certificate. After each test, that default is restored and both servers stop. The tests check
 * SendMail's boolean, the latest toast and the messages the server received.
 */
package com.bralador.pqbos.topsmartatom.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralador.pqandroid.R;
import com.bralador.pqbos.script.server.CFuncServer;
import com.icegreen.greenmail.util.DummyTrustManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import javax.mail.Session;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * Mail from a script call reaches a real SMTP server (GreenMail) on loopback, on the port given in host:port. GreenMail
 * offers no STARTTLS: a front of it here does, or speaks TLS from the start (SMTPS), with a certificate for 127.0.0.1
 * or for another host. The client trusts every certificate, so only the host name tells them apart.
 */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS on both sides: the fronts' server sockets
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GMailSenderTest {
	/**
	 * A class rule, so the folder outlives every test and holds the stores made in makeKeys until
	 * the class ends; s_objFolder must be set up before makeKey reads getRoot.
	 */
	@ClassRule
	public static TemporaryFolder s_objFolder = new TemporaryFolder();
	private static File s_objOwnKey, s_objOtherKey;

	private GreenMail m_objServer;
	private TlsFront m_objFront;
	private String m_strHost;
	/**
	 * The default SSLContext as it was before startServer replaced it; stopServer puts it back.
	 */
	private SSLContext m_objDefault;

	@BeforeClass
	public static void makeKeys() throws Exception {
		s_objOwnKey = makeKey("127.0.0.1");
		s_objOtherKey = makeKey("mail.other.test");
	}

	/**
	 * Runs the JDK's own keytool as a child process to make an RSA key pair with a self-signed
	 * certificate whose CN is strHost, valid for two days, in a store named after the host.
	 */
	private static File makeKey(String strHost) throws Exception {
		File objStore = new File(s_objFolder.getRoot(), strHost + ".p12");
		Process objKeytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "mail",
				"-keyalg", "RSA", "-dname", "CN=" + strHost, "-validity", "2", "-storetype", "PKCS12",
				"-keystore", objStore.getPath(), "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// A non-zero exit means no store was written, so setup fails here instead of in a later
		// handshake.
		assertEquals(0, objKeytool.waitFor());
		return objStore;
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back through getSmtp().getPort().
		m_objServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		// With login required, a wrong password is refused at AUTH;
		// wrongPasswordReportsTheAuthenticationFailure depends on this.
		m_objServer.getManagers().getUserManager().setAuthRequired(true);
		m_objServer.start();
		m_objServer.setUser("me@test.local", "me@test.local", "secret");
		// The default front offers STARTTLS and presents the certificate for 127.0.0.1. Most tests
		// send to this front's port, not to the server's.
		m_objFront = new TlsFront(s_objOwnKey, m_objServer.getSmtp().getPort(), true);
		m_strHost = "127.0.0.1:" + m_objFront.getLocalPort();
		// The static context is set to the Robolectric application before any sender is built.
		CFuncServer.s_Context = RuntimeEnvironment.getApplication();
		// setDefault changes the whole JVM, so the old default is kept and restored in stopServer;
		// otherwise later tests would still trust every certificate.
		m_objDefault = SSLContext.getDefault();
		SSLContext objTrusting = SSLContext.getInstance("TLS");
		objTrusting.init(null, new TrustManager[]{new DummyTrustManager()}, null);
		SSLContext.setDefault(objTrusting);
	}

	@After
	public void stopServer() throws IOException {
		// Restored before the servers stop, so the default is put back even if closing fails.
		SSLContext.setDefault(m_objDefault);
		m_objFront.close();
		m_objServer.stop();
	}

	/** Takes TLS connections (after STARTTLS, or from the start) on a loopback port and relays them to the plain server at nTarget. */
	private static class TlsFront extends ServerSocket implements Runnable {
		/**
		 * A server-side context: it has key managers but no trust managers, because the front
		 * never checks a client certificate.
		 */
		private final SSLContext m_objContext = SSLContext.getInstance("TLS");
		private final int m_nTarget;
		private final boolean m_bStartTls;

		TlsFront(File objKeyStore, int nTarget, boolean bStartTls) throws Exception {
			// Backlog of 5 on loopback, port 0 for a free port. The socket is bound here, so
			// clients can connect once the constructor returns.
			super(0, 5, InetAddress.getByName("127.0.0.1"));
			KeyStore objStore = KeyStore.getInstance("PKCS12");
			try (InputStream objIn = new FileInputStream(objKeyStore)) {
				objStore.load(objIn, "secret".toCharArray());
			}
			KeyManagerFactory objKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			objKeys.init(objStore, "secret".toCharArray());
			// Null trust managers and a null random source make init use the provider defaults.
			m_objContext.init(objKeys.getKeyManagers(), null, null);
			m_nTarget = nTarget;
			m_bStartTls = bStartTls;
			// The accept loop starts in the constructor; close(), from try-with-resources or
			// stopServer, is what ends it.
			new Thread(this).start();
		}

		@Override
		public void run() {
			try {
				// Leaves only when accept throws, which happens once the socket is closed.
				while (true) {
					Socket objClient = accept();
					// One thread per connection, so a relay that is stuck in a handshake does not
					// hold up other clients.
					new Thread(() -> relay(objClient)).start();
				}
			} catch (IOException e) {
				// closed
			}
		}

		private void relay(Socket objClient) {
			// Both sockets close when the relay ends, whether it ends normally or on an exception.
			try (Socket objPlain = objClient; Socket objServer = new Socket("127.0.0.1", m_nTarget)) {
				// After 10 s without data from the client, the read throws and the relay ends.
				objPlain.setSoTimeout(10000);
				if (m_bStartTls) {
					// the server's greeting is the front's; the EHLO before STARTTLS is answered here
					readLine(objServer.getInputStream());
					OutputStream objOut = objPlain.getOutputStream();
					objOut.write("220 front ESMTP\r\n".getBytes(StandardCharsets.US_ASCII));
					String strLine;
					while ((strLine = readLine(objPlain.getInputStream())) != null && !strLine.equalsIgnoreCase("STARTTLS"))
						objOut.write((strLine.toUpperCase().startsWith("EHLO") ? "250-front\r\n250 STARTTLS\r\n" : "250 OK\r\n").getBytes(StandardCharsets.US_ASCII));
					objOut.write("220 Ready to start TLS\r\n".getBytes(StandardCharsets.US_ASCII));
				}
				// Wraps the plain socket that is already open, with autoClose true. The host and
				// port passed here only label the TLS session.
				SSLSocket objTls = (SSLSocket) m_objContext.getSocketFactory().createSocket(objPlain, "127.0.0.1", objPlain.getPort(), true);
				// Server mode must be set before startHandshake.
				objTls.setUseClientMode(false);
				// A client that rejects the certificate aborts here, so nothing reaches GreenMail
				// and no login happens.
				objTls.startHandshake();
				// Copies client to server on its own thread. shutdownOutput tells GreenMail that
				// the client has finished sending.
				Thread objUp = new Thread(() -> {
					try {
						objTls.getInputStream().transferTo(objServer.getOutputStream());
						objServer.shutdownOutput();
					} catch (IOException e) {
						// the other side went
					}
				});
				objUp.start();
				// Copies server to client on this thread until GreenMail closes. The TLS socket is
				// then closed, and the join waits for the upstream copy to finish.
				objServer.getInputStream().transferTo(objTls.getOutputStream());
				objTls.close();
				objUp.join();
			} catch (IOException | InterruptedException e) {
				// a refused handshake or a closed connection ends the relay
			}
		}

		/**
		 * Reads one byte per char, drops CR and stops at LF, so "EHLO x\r\n" yields "EHLO x". It
		 * returns null only when the stream ends before any byte; a last line with no LF is still
		 * returned.
		 */
		private static String readLine(InputStream objIn) throws IOException {
			StringBuilder sbLine = new StringBuilder();
			int nByte;
			while ((nByte = objIn.read()) != -1 && nByte != '\n')
				if (nByte != '\r')
					sbLine.append((char) nByte);
			return nByte == -1 && sbLine.length() == 0 ? null : sbLine.toString();
		}
	}

	@Test
	public void mailWithAndWithoutAttachmentReachesEachRecipient() throws Exception {
		GMailSender objSender = new GMailSender(m_strHost, "me@test.local", "secret");
		// Two comma-separated recipients in one call.
		assertTrue(objSender.SendMail(m_strHost, "me@test.local", "secret", "a@test.local, b@test.local", "Hello", "First body"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_messageatom_3), ShadowToast.getTextOfLatestToast());

		// The file's generated name is later looked for in the filename= parameter of the message.
		File objFile = File.createTempFile("report", ".txt");
		Files.write(objFile.toPath(), "attached text".getBytes());
		assertTrue(objSender.SendMail(m_strHost, "me@test.local", "secret", "a@test.local", "With file", "Second body", objFile.getAbsolutePath(), "Me"));

		// one message per recipient, each in its own mailbox
		MimeMessage[] arMail = m_objServer.getReceivedMessages();
		// Three messages: one for each of the two recipients of the first send, and one from the
		// second send.
		assertEquals(3, arMail.length);
		Set<String> setTo = new TreeSet<String>();
		MimeMessage objAttached = null;
		for (MimeMessage objMail : arMail) {
			// Any message whose subject is not "Hello" is taken as the attached one; the count of
			// 3 already checked leaves exactly one such message.
			if (objMail.getSubject().equals("Hello")) {
				setTo.add(objMail.getRecipients(Message.RecipientType.TO)[0].toString());
				assertEquals("First body", GreenMailUtil.getBody(objMail).trim());
			} else
				objAttached = objMail;
		}
		assertEquals("[a@test.local, b@test.local]", setTo.toString());

		assertEquals("With file", objAttached.getSubject());
		assertTrue(objAttached.getFrom()[0].toString().contains("Me"));
		// read as text: the app's javax.mail handlers are on the class path of the server's jakarta.mail
		String strMail = GreenMailUtil.getWholeMessage(objAttached);
		// The raw text is searched, not parsed, so these checks do not depend on how the parts are
		// decoded.
		assertTrue(strMail, strMail.contains("multipart/mixed") && strMail.contains("Second body"));
		assertTrue(strMail, strMail.contains("filename=" + objFile.getName()) && strMail.contains("attached text"));
	}

	@Test
	public void sslModeSendsOverSmtps() throws Exception {
		// bStartTls false gives a front that speaks TLS from the first byte; the trailing "SSL"
		// argument selects that mode in the sender.
		try (TlsFront objSmtps = new TlsFront(s_objOwnKey, m_objServer.getSmtp().getPort(), false)) {
			String strHost = "127.0.0.1:" + objSmtps.getLocalPort();
			assertTrue(new GMailSender(strHost, "me@test.local", "secret").SendMail(strHost, "me@test.local", "secret", "a@test.local", "Secure", "Body", "", "Me", "A", "SSL"));
			assertEquals("Secure", m_objServer.getReceivedMessages()[0].getSubject());
		}
	}

	/** Neither mode logs in where the server's certificate names another host, or where the server offers no STARTTLS. */
	@Test
	public void noLoginWithoutTlsToTheNamedHost() throws Exception {
		// Both fronts present the certificate for the other host, one speaking TLS from the start
		// and one after STARTTLS.
		try (TlsFront objSmtps = new TlsFront(s_objOtherKey, m_objServer.getSmtp().getPort(), false);
			 TlsFront objStartTls = new TlsFront(s_objOtherKey, m_objServer.getSmtp().getPort(), true)) {
			String strSmtps = "127.0.0.1:" + objSmtps.getLocalPort(), strStartTls = "127.0.0.1:" + objStartTls.getLocalPort();
			assertFalse(new GMailSender(strSmtps, "me@test.local", "secret").SendMail(strSmtps, "me@test.local", "secret", "a@test.local", "S", "B", "", "Me", "A", "SSL"));
			assertFalse(new GMailSender(strStartTls, "me@test.local", "secret").SendMail(strStartTls, "me@test.local", "secret", "a@test.local", "S", "B"));
		}
		// Straight to GreenMail, which offers no STARTTLS, so STARTTLS mode must not log in there
		// either.
		String strPlain = "127.0.0.1:" + m_objServer.getSmtp().getPort();
		assertFalse(new GMailSender(strPlain, "me@test.local", "secret").SendMail(strPlain, "me@test.local", "secret", "a@test.local", "S", "B"));
		// None of the three attempts delivered anything.
		assertEquals(0, m_objServer.getReceivedMessages().length);
	}

	@Test
	public void wrongPasswordReportsTheAuthenticationFailure() {
		// The TLS handshake succeeds here; the AUTH step fails.
		assertFalse(new GMailSender(m_strHost, "me@test.local", "wrong").SendMail(m_strHost, "me@test.local", "wrong", "a@test.local", "S", "B"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_cfuncserver_14), ShadowToast.getTextOfLatestToast());
		assertEquals(0, m_objServer.getReceivedMessages().length);
	}

	@Test
	public void missingAttachmentReportsTheMissingFile() {
		// The nanoTime in the name makes a file that does not exist.
		String strMissing = new File(System.getProperty("java.io.tmpdir"), "none-" + System.nanoTime() + ".txt").getAbsolutePath();
		assertFalse(new GMailSender(m_strHost, "me@test.local", "secret").SendMail(m_strHost, "me@test.local", "secret", "a@test.local", "S", "B", strMissing));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_cfuncserver_21), ShadowToast.getTextOfLatestToast());
		assertEquals(0, m_objServer.getReceivedMessages().length);
	}

	@Test
	public void senderAuthenticatesASessionWithItsOwnAccount() throws Exception {
		// A session made by the test itself, sent straight to the plain server without TLS. The
		// sender is passed as its Authenticator and supplies its own account.
		Properties objProps = new Properties();
		objProps.put("mail.smtp.host", "127.0.0.1");
		objProps.put("mail.smtp.port", String.valueOf(m_objServer.getSmtp().getPort()));
		objProps.put("mail.smtp.auth", "true");
		Session objSession = Session.getInstance(objProps, new GMailSender(m_strHost, "me@test.local", "secret"));

		GMailSender.MailInfo objInfo = new GMailSender.MailInfo();
		objInfo.SendMail = "me@test.local";
		// MailInfo.SendMail is the only field set before the static send.
		assertTrue(GMailSender.sendEmail(objSession, "c@test.local", "Direct", "Body", objInfo));
		assertEquals("c@test.local", m_objServer.getReceivedMessages()[0].getAllRecipients()[0].toString());
	}
}
