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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import javax.mail.Session;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/** Mail from a script call reaches a real SMTP server (GreenMail) on loopback, on the port given in host:port. */
@RunWith(RobolectricTestRunner.class)
public class GMailSenderTest {
	private GreenMail m_objServer;
	private String m_strHost;

	@Before
	public void startServer() {
		m_objServer = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		m_objServer.getManagers().getUserManager().setAuthRequired(true);
		m_objServer.start();
		m_objServer.setUser("me@test.local", "me@test.local", "secret");
		m_strHost = "127.0.0.1:" + m_objServer.getSmtp().getPort();
		CFuncServer.s_Context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		m_objServer.stop();
	}

	@Test
	public void mailWithAndWithoutAttachmentReachesEachRecipient() throws Exception {
		GMailSender objSender = new GMailSender(m_strHost, "me@test.local", "secret");
		assertTrue(objSender.SendMail(m_strHost, "me@test.local", "secret", "a@test.local, b@test.local", "Hello", "First body"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_messageatom_3), ShadowToast.getTextOfLatestToast());

		File objFile = File.createTempFile("report", ".txt");
		Files.write(objFile.toPath(), "attached text".getBytes());
		assertTrue(objSender.SendMail(m_strHost, "me@test.local", "secret", "a@test.local", "With file", "Second body", objFile.getAbsolutePath(), "Me"));

		// one message per recipient, each in its own mailbox
		MimeMessage[] arMail = m_objServer.getReceivedMessages();
		assertEquals(3, arMail.length);
		Set<String> setTo = new TreeSet<String>();
		MimeMessage objAttached = null;
		for (MimeMessage objMail : arMail) {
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
		assertTrue(strMail, strMail.contains("multipart/mixed") && strMail.contains("Second body"));
		assertTrue(strMail, strMail.contains("filename=" + objFile.getName()) && strMail.contains("attached text"));
	}

	// the JDK's TLS on both sides: GreenMail's server socket asks for ciphers that Conscrypt lacks
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void sslModeSendsOverSmtps() throws Exception {
		GreenMail objSmtps = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		objSmtps.start();
		objSmtps.setUser("me@test.local", "me@test.local", "secret");
		// the client trusts the server's own certificate
		SSLContext objDefault = SSLContext.getDefault();
		SSLContext objTrusting = SSLContext.getInstance("TLS");
		objTrusting.init(null, new TrustManager[]{new DummyTrustManager()}, null);
		SSLContext.setDefault(objTrusting);
		try {
			String strHost = "127.0.0.1:" + objSmtps.getSmtps().getPort();
			assertTrue(new GMailSender(strHost, "me@test.local", "secret").SendMail(strHost, "me@test.local", "secret", "a@test.local", "Secure", "Body", "", "Me", "A", "SSL"));
			assertEquals("Secure", objSmtps.getReceivedMessages()[0].getSubject());
		} finally {
			SSLContext.setDefault(objDefault);
			objSmtps.stop();
		}
	}

	@Test
	public void wrongPasswordReportsTheAuthenticationFailure() {
		assertFalse(new GMailSender(m_strHost, "me@test.local", "wrong").SendMail(m_strHost, "me@test.local", "wrong", "a@test.local", "S", "B"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_cfuncserver_14), ShadowToast.getTextOfLatestToast());
		assertEquals(0, m_objServer.getReceivedMessages().length);
	}

	@Test
	public void missingAttachmentReportsTheMissingFile() {
		String strMissing = new File(System.getProperty("java.io.tmpdir"), "none-" + System.nanoTime() + ".txt").getAbsolutePath();
		assertFalse(new GMailSender(m_strHost, "me@test.local", "secret").SendMail(m_strHost, "me@test.local", "secret", "a@test.local", "S", "B", strMissing));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_cfuncserver_21), ShadowToast.getTextOfLatestToast());
		assertEquals(0, m_objServer.getReceivedMessages().length);
	}

	@Test
	public void senderAuthenticatesASessionWithItsOwnAccount() throws Exception {
		Properties objProps = new Properties();
		objProps.put("mail.smtp.host", "127.0.0.1");
		objProps.put("mail.smtp.port", String.valueOf(m_objServer.getSmtp().getPort()));
		objProps.put("mail.smtp.auth", "true");
		Session objSession = Session.getInstance(objProps, new GMailSender(m_strHost, "me@test.local", "secret"));

		GMailSender.MailInfo objInfo = new GMailSender.MailInfo();
		objInfo.SendMail = "me@test.local";
		assertTrue(GMailSender.sendEmail(objSession, "c@test.local", "Direct", "Body", objInfo));
		assertEquals("c@test.local", m_objServer.getReceivedMessages()[0].getAllRecipients()[0].toString());
	}
}
