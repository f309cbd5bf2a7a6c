/*
 * Runs a GreenMail SMTPS server with one account on a free loopback port before each test, and
 * stops it after. Each test sends through SendEmailSMTP and checks what GreenMail received: the
 * subject, the body text as the first part and the attachment name as the second, or no message at
 * all when the login fails.
 */
package za.co.tellalix.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** A mail with an attachment over SMTPS to GreenMail on loopback. */
class SendEmailTest
{
	GreenMail greenMail;
	int port;

	@BeforeEach
	void start() throws Exception
	{
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		greenMail.start();
		// The account's login is sender and its password secret, so mailer("secret") authenticates
		// and any other password is refused.
		greenMail.setUser("sender@test.example", "sender", "secret");
		// The class builds its session from the system properties; trust GreenMail's certificate.
		System.setProperty("mail.smtps.ssl.trust", "*");
	}

	@AfterEach
	void stop()
	{
		greenMail.stop();
	}

	SendEmailSMTP mailer(String password)
	{
		// Only the password differs between tests; the port is the one GreenMail was started on.
		return new SendEmailSMTP("127.0.0.1", "sender", password, "sender@test.example", "to@test.example", "",
				port, true, true);
	}

	@Test
	void sendsTheMessageWithItsAttachment(@TempDir Path dir) throws Exception
	{
		Path attachment = Files.writeString(dir.resolve("report.txt"), "attached text");
		assertTrue(mailer("secret").send("the body", attachment.toString(), "the subject"));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("the subject", received[0].getSubject());
		Multipart parts = (Multipart) received[0].getContent();
		assertEquals("the body", parts.getBodyPart(0).getContent());
		assertEquals("report.txt", parts.getBodyPart(1).getFileName());
	}

	@Test
	void aWrongPasswordGivesFalse(@TempDir Path dir) throws Exception
	{
		Path attachment = Files.writeString(dir.resolve("report.txt"), "attached text");
		assertFalse(mailer("wrong").send("the body", attachment.toString(), "the subject"));
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
