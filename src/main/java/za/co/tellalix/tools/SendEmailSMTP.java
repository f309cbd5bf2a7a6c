/*
 * Sends one email with a text part and one file attachment over an SSL SMTP connection. The
 * constructor fixes the server, account, addresses, port and flags. Each send call takes the body,
 * the attachment path and the subject, stores the body and subject on the object, builds the
 * message, and returns whether it was handed to the server.
 */
package za.co.tellalix.tools;

import com.sun.mail.smtp.SMTPTransport;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class SendEmailSMTP
{

	/**
	 * The constructor replaces every field here except subject and body, which send overwrites.
	 */
	private String	smtpServer			= "smtp.gmail.com";
	private String	userName			= "demo.user@mail.example";
	private String	password			= "PASSWORD_PLACEHOLDER";
	private String	emailAddressFrom	= "demo.user@mail.example";
	private String	emailAddressTo		= "recipient@mail.example";
	private String	emailAddressCc		= "";
	private String	subject				= "Test Send Email via SMTP";
	private String	body				= "Hello Java Mail \n ABC123";

	private int		port				= 465;
	private boolean	authRequired		= true;
	private boolean	sslEnabled			= true;

	public SendEmailSMTP(String smtpServer, String userName, String password,
			String emailAddressFrom, String emailAddressTo, String emailAddressCc,
			int port, boolean authRequired, boolean sslEnabled)
	{
		this.smtpServer = smtpServer;
		this.userName = userName;
		this.password = password;
		this.emailAddressFrom = emailAddressFrom;
		this.emailAddressTo = emailAddressTo;
		this.emailAddressCc = emailAddressCc;
		this.port = port;
		this.authRequired = authRequired;
		this.sslEnabled = sslEnabled;
	}

	public boolean send(String body, String attachment, String subject)
	{
		this.body = body;
		this.subject = subject;
		boolean result = false;
		// These entries go into the JVM-wide system properties, so they stay set for later
		// sessions built from them.
		Properties props = System.getProperties();
		props.put("mail.smtp.user", userName + "");
		props.put("mail.smtp.host", smtpServer);
		props.put("mail.smtp.port", port + "");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.debug", "true");
		props.put("mail.smtp.auth", authRequired + "");
		// Sockets come from the SSL factory on this port, with no fallback to a plain socket, so
		// the server must speak SSL from the start.
		props.put("mail.smtp.socketFactory.port", port + "");

		props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.fallback", "false");

		Session session = Session.getInstance(props, null);
		final MimeMessage msg = new MimeMessage(session);
		try
		{
			msg.setFrom(new InternetAddress(emailAddressFrom));
			// Parsing is non-strict, and a comma-separated list gives several recipients.
			msg.setRecipients(Message.RecipientType.TO,
					InternetAddress.parse(emailAddressTo, false));
			msg.setRecipients(Message.RecipientType.CC,
					InternetAddress.parse(emailAddressCc, false));
			msg.setSubject(subject);

			MimeBodyPart bodyPart1 = new MimeBodyPart();
			bodyPart1.setText(body);

			MimeBodyPart bodyPart2 = new MimeBodyPart();
			// Every message carries the attachment as its second part, named after the file's own
			// name.
			FileDataSource fileDataSource = new FileDataSource(attachment);
			bodyPart2.setDataHandler(new DataHandler(fileDataSource));
			bodyPart2.setFileName(fileDataSource.getName());
			Multipart multipart = new MimeMultipart();
			multipart.addBodyPart(bodyPart1);
			multipart.addBodyPart(bodyPart2);
			msg.setContent(multipart);
			msg.setSentDate(new Date());
			SMTPTransport t =
					(SMTPTransport) session.getTransport("smtps");
			// The smtps transport opens the SSL connection and logs in with these credentials.
			t.connect(smtpServer, port, userName, password);
			t.sendMessage(msg, msg.getAllRecipients());
			t.close();
			result = true;
		}
		catch (Exception e)
		{
			// Any failure, from a bad address to a missing attachment or a refused login, is
			// printed and leaves result false.
			e.printStackTrace();
		}
		return result;
	}
}
