/*
 * Sends email over SMTP with JavaMail, driven by a string-argument call. SendMail(String...)
 * splits the host and optional port, the comma-separated recipients and names, the optional file
 * and the security mode into a MailInfo, then picks the SSL or TLS inner service. Each service
 * builds its own authenticated Session from that MailInfo and calls a static sender once per
 * recipient. The static senders build a MimeMessage as plain text, as text with an attached file,
 * or as text with a Content-ID image and an HTML part, send it with Transport.send and report the
 * outcome through sendToastErrorMsg. Both services are non-static inner classes, so they are
 * created from a GMailSender instance, and setProjectName must be called before SendMail for the
 * project name to take part in resolving the file path.
 */
package com.bralador.pqbos.topsmartatom.mail;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.Toast;

import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqandroid.environment.LocaleManager;
import com.bralador.pqbos.script.server.CFuncServer;
import com.bralador.pqcore.library.StringLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Extends Authenticator so an instance can supply user and password to a Session; the send paths
 * below pass their own anonymous authenticators built from MailInfo instead.
 */
public class GMailSender extends Authenticator {
    private String mailhost = "smtp.gmail.com"; // default : gmail.com
    private String user;
    private String password;
    private Session session;

    private String m_strIDDomain = "";

    /**
     * Passed to FileLib.getRealFilepath in SendMail; stays empty unless setProjectName is called
     * first.
     */
    private String projectName = "";

    /**
     * Stores host and credentials only; no connection or Session is created here.
     */
    public GMailSender(String strMailhost, String user, String password) {
        mailhost = strMailhost;
        this.user = user;
        this.password = password;
    }

    public Session getSession() {
        return session;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Builds one message to toEmail and returns true only when Transport.send finishes. With an
     * empty FilePath the body is the whole message; otherwise the body and the file travel as two
     * parts of a multipart. Any exception, including a missing attachment that surfaces at send
     * time, is caught, shown as a toast and reported as false.
     */
    public static boolean sendEmail(Session session, String toEmail, String subject, String body, MailInfo _MailInfo) {
        try
        {
            MimeMessage msg = new MimeMessage(session);

            msg.addHeader("Content-type", "text/HTML; charset=UTF-8");
            msg.addHeader("format", "flowed");
            msg.addHeader("Content-Transfer-Encoding", "8bit");

            // This constructor encodes SendName as the display name and can throw
            // UnsupportedEncodingException, which the catch below turns into false.
            msg.setFrom(new InternetAddress(_MailInfo.SendMail, _MailInfo.SendName));

            msg.setReplyTo(InternetAddress.parse(_MailInfo.SendMail, false));

            msg.setSubject(subject, "UTF-8");

            if (StringLib.isEmpty(_MailInfo.FilePath)) {
                // setText sets the message Content-Type to text/plain with the UTF-8 charset, so
                // body goes out as plain text.
                msg.setText(body, "UTF-8");
            } else {
                // 본문 메시지를 위한 MimeBodyPart 생성
                MimeBodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setText(body, "UTF-8");

                // 파일 첨부를 위한 MimeBodyPart 생성
                MimeBodyPart attachmentBodyPart = new MimeBodyPart();
                // FileDataSource only records the path; the file is read when the message is
                // written out during Transport.send, so a missing file fails there rather than on
                // this line.
                FileDataSource fileDataSource = new FileDataSource(_MailInfo.FilePath);
                attachmentBodyPart.setDataHandler(new DataHandler(fileDataSource));
                // getName gives the file name without its directories, and that becomes the
                // attachment's name.
                attachmentBodyPart.setFileName(fileDataSource.getName());

                // 위의 두 BodyPart를 여러 부분(Multipart)으로 결합
                Multipart multipart = new MimeMultipart();
                multipart.addBodyPart(messageBodyPart);
                multipart.addBodyPart(attachmentBodyPart);

                // 메시지에 여러 부분 설정
                msg.setContent(multipart);
            }

            // Parsed with strict set to false; SendMail passes one address per call, so each
            // message has a single To address.
            msg.setRecipients(MimeMessage.RecipientType.TO, InternetAddress.parse(toEmail, false));
            // Transport.send saves the message changes, connects with the Session's properties and
            // authenticator, sends and closes, blocking until the server answers.
            Transport.send(msg);

            // A null exception makes sendToastErrorMsg show the success message.
            sendToastErrorMsg(null);
            return true;
        }
        catch(Exception e)
        {
            sendToastErrorMsg(e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Always sends a two-part multipart: the body, then the file at FilePath as an attachment. It
     * catches only MessagingException and UnsupportedEncodingException; other runtime exceptions
     * reach the calling service, whose own catch returns false.
     */
    public static boolean sendAttachmentEmail(Session session, String toEmail, String subject, String body, MailInfo mailInfo) {
        try {
            MimeMessage msg = new MimeMessage(session);

            msg.addHeader("Content-type", "text/HTML; charset=UTF-8");
            msg.addHeader("format", "flowed");
            msg.addHeader("Content-Transfer-Encoding", "8bit");

            msg.setFrom(new InternetAddress(mailInfo.SendMail, mailInfo.SendName));

            msg.setReplyTo(InternetAddress.parse(mailInfo.SendMail, false));

            msg.setSubject(subject, "UTF-8");

            msg.setRecipients(MimeMessage.RecipientType.TO, InternetAddress.parse(toEmail, false));

            // Multipart 메시지를 생성합니다.
            Multipart multipart = new MimeMultipart();

            // 텍스트 부분 추가
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(body);
            multipart.addBodyPart(messageBodyPart);

            // 파일 첨부 부분 추가
            messageBodyPart = new MimeBodyPart();
            DataSource source = new FileDataSource(mailInfo.FilePath);
            messageBodyPart.setDataHandler(new DataHandler(source));
            // The File is built only for getName, which gives the name without its directories.
            File attachedFile = new File(mailInfo.FilePath);
            messageBodyPart.setFileName(attachedFile.getName());
            multipart.addBodyPart(messageBodyPart);

            // 메시지에 multipart를 첨부
            msg.setContent(multipart);

            Transport.send(msg);

            sendToastErrorMsg(null);
            return true;
        } catch (MessagingException | UnsupportedEncodingException e) {
            sendToastErrorMsg(e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 본문, 첨부 이미지, 그 이미지를 참조하는 HTML 부분으로 메일을 보내는 메서드
     *
     * @param session
     * @param toEmail
     * @param subject
     * @param body
     * @param mailInfo
     * @return boolean
     */
    public static boolean sendImageEmail(Session session, String toEmail, String subject, String body, MailInfo mailInfo) {
        try {
            MimeMessage msg = new MimeMessage(session);

            msg.addHeader("Content-type", "text/HTML; charset=UTF-8");
            msg.addHeader("format", "flowed");
            msg.addHeader("Content-Transfer-Encoding", "8bit");

            msg.setFrom(new InternetAddress(mailInfo.SendMail, mailInfo.SendName));

            msg.setReplyTo(InternetAddress.parse(mailInfo.SendMail, false));

            msg.setSubject(subject, "UTF-8");

            msg.setRecipients(MimeMessage.RecipientType.TO, InternetAddress.parse(toEmail, false));

            // 본문 메시지와 이미지용 Multipart를 생성합니다.
            Multipart multipart = new MimeMultipart();

            // 본문 메시지 부분 추가
            BodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setText(body);
            multipart.addBodyPart(messageBodyPart);

            // 이미지 첨부 부분 추가
            messageBodyPart = new MimeBodyPart();
            DataSource source = new FileDataSource(mailInfo.FilePath);
            messageBodyPart.setDataHandler(new DataHandler(source));
            File attachedFile = new File(mailInfo.FilePath);
            messageBodyPart.setFileName(attachedFile.getName());
            // The HTML part below refers to this part through cid:image_id, so the two values must
            // stay identical for the image to be linked.
            messageBodyPart.setHeader("Content-ID", "image_id");
            multipart.addBodyPart(messageBodyPart);

            // 본문 메시지에 이미지 추가
            BodyPart imageBodyPart = new MimeBodyPart();
            // Fixed markup: neither the heading nor the image reference depends on body or on the
            // file.
            String imgTag = "<h1>Attached Image</h1><img src='cid:image_id'>";
            imageBodyPart.setContent(imgTag, "text/html");
            multipart.addBodyPart(imageBodyPart);

            // 메시지에 multipart를 첨부
            msg.setContent(multipart);

            Transport.send(msg);

            sendToastErrorMsg(null);
            return true;
        } catch (MessagingException | UnsupportedEncodingException e) {
            sendToastErrorMsg(e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Every recipient goes through sendEmail, so on this path a file is always added as a plain
     * attachment and never as an inline image.
     */
    public class SendTLSMailService {
        public boolean SendMail(MailInfo _MailInfo) {
            try {
                final String fromEmail = _MailInfo.SendMail;
                final String password = _MailInfo.SendPW;

                Properties props = new Properties();
                props.put("mail.smtp.host", _MailInfo.MailServer);
                // Port 587 (unless the host names one) with STARTTLS upgrades a plain connection
                // to TLS after connecting; a server that offers no STARTTLS gets nothing, and the
                // certificate must name the host.
                String strPort = StringLib.isEmpty(_MailInfo.MailPort) ? "587" : _MailInfo.MailPort;
                props.put("mail.smtp.port", strPort); //gmail의 TLS 포트
                // With auth true, Transport.send logs in through the Session's authenticator,
                // which returns SendMail and SendPW.
                props.put("mail.smtp.auth", "true");
                props.put("mail.smtp.starttls.enable", "true"); //TLS
                props.put("mail.smtp.starttls.required", "true");
                props.put("mail.smtp.ssl.checkserveridentity", "true");

                //session이 다름.
                Session session = Session.getInstance(props, new javax.mail.Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(fromEmail, password);
                    }
                });

                boolean bResult = true;

                // Copied to an array and sent one recipient at a time, each as its own message.
                String[] arrReceiveAddr = _MailInfo.ReceiveAddreList.toArray(new String[_MailInfo.ReceiveAddreList.size()]);
                for (String toEmail : arrReceiveAddr) {
                    bResult = sendEmail(session, toEmail, _MailInfo.Subject, _MailInfo.Body, _MailInfo);
                }

                return bResult;
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Follows the TLS service's flow but over a directly encrypted connection, and with a file it
     * chooses, for each recipient, between a plain attachment and an inline image.
     */
    public class SendSSLMailService {
        public boolean SendMail(MailInfo _MailInfo) {
            try
            {
                final String fromEmail = _MailInfo.SendMail;
                final String password = _MailInfo.SendPW;

                Properties props = new Properties();
                props.put("mail.smtp.host", _MailInfo.MailServer);
                // The SSL socket factory opens an encrypted connection directly on port 465
                // (unless the host names one), without STARTTLS. The certificate must name the
                // host, and a failed TLS connection is not retried in plain text.
                String strPort = StringLib.isEmpty(_MailInfo.MailPort) ? "465" : _MailInfo.MailPort;
                props.put("mail.smtp.socketFactory.port", strPort);
                props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.put("mail.smtp.socketFactory.fallback", "false");
                props.put("mail.smtp.ssl.checkserveridentity", "true");
                props.put("mail.smtp.auth", "true");
                // Both the socket factory port and the SMTP port get strPort, so the SSL socket is
                // opened on the port the transport connects to.
                props.put("mail.smtp.port", strPort);

                Session session = Session.getInstance(props, new javax.mail.Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(fromEmail, password);
                    }
                });

                boolean bResult = true;

                String[] arrReceiveAddr = _MailInfo.ReceiveAddreList.toArray(new String[_MailInfo.ReceiveAddreList.size()]);
                for (String toEmail : arrReceiveAddr) {
                    // No file: the same plain-text path the TLS service uses.
                    if (StringLib.isEmpty(_MailInfo.FilePath)) {
                        bResult = sendEmail(session, toEmail, _MailInfo.Subject, _MailInfo.Body, _MailInfo);
                    } else {
                        // From Android 10 (API 29) a file in scoped storage is checked first; when
                        // FileLib yields no document file for it the loop stops, skipping this and
                        // every later recipient.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            File file = new File(_MailInfo.FilePath);
                            if (FileLib.isScopedStorage(CFuncServer.s_Context, file)) {
                                if (FileLib.getDocumentFile(CFuncServer.s_Context, file, true) == null) {
                                    break;
                                }
                                // 이미지 파일 확인
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Reads only the image header, so no pixel memory is allocated;
                                // outWidth and outHeight stay -1 when the file can't be decoded as
                                // an image.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(_MailInfo.FilePath, options);
                                // Example: a PDF leaves -1 and goes as an attachment; a 640x480
                                // JPEG gives its sizes and goes through sendImageEmail.
                                if (options.outWidth == -1 || options.outHeight == -1) {
                                    bResult = sendAttachmentEmail(session, toEmail, _MailInfo.Subject, _MailInfo.Body, _MailInfo);
                                } else {
                                    bResult = sendImageEmail(session, toEmail, _MailInfo.Subject, _MailInfo.Body, _MailInfo);
                                }
                            } else {
                                // 이미지 파일 확인
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(_MailInfo.FilePath, options);
                                // The same image test as the scoped-storage branch, for a file
                                // outside scoped storage.
                                if (options.outWidth == -1 || options.outHeight == -1) {
                                    bResult = sendAttachmentEmail(session, toEmail, _MailInfo.Subject, _MailInfo.Body, _MailInfo);
                                } else {
                                    bResult = sendImageEmail(session, toEmail, _MailInfo.Subject, _MailInfo.Body, _MailInfo);
                                }
                            }
                        } else {
                            // 이미지 파일 확인
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(_MailInfo.FilePath, options);
                            // Below Android 10 no storage check is made and only the image test
                            // decides.
                            if (options.outWidth == -1 || options.outHeight == -1) {
                                bResult = sendAttachmentEmail(session, toEmail, _MailInfo.Subject, _MailInfo.Body, _MailInfo);
                            } else {
                                bResult = sendImageEmail(session, toEmail, _MailInfo.Subject, _MailInfo.Body, _MailInfo);
                            }
                        }
                    }
                }

                return bResult;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Every string starts empty and both lists start empty rather than null, so the
     * StringLib.isEmpty checks on MailPort and FilePath fall back to the defaults.
     */
    public static class MailInfo {
        public MailInfo()
        {
            MailServer = "";
            MailPort = "";
            SendMail = "";
            SendPW = "";
            Subject = "";
            Body = "";
            FilePath = "";

            SendName = "";
            ReceiveAddreList = new ArrayList<String>();
            strReceiveNameList = new ArrayList<String>();
        }

        public String MailServer;
        /**
         * Empty selects the service's own default port, 587 for TLS or 465 for SSL.
         */
        public String MailPort;
        public String SendMail;
        public String SendPW;
        public String Subject;
        public String Body;
        /**
         * Empty means no file; otherwise it holds the path returned by FileLib.getRealFilepath.
         */
        public String FilePath;

        public String SendName;
        public ArrayList<String> ReceiveAddreList;
        public ArrayList<String> strReceiveNameList;
    }

    /**
     * Expects at least six arguments in this order: host with optional port, sender address,
     * password, comma-separated recipients, subject, body; then optionally file path, sender name,
     * comma-separated recipient names and security mode. Returns false without sending when fewer
     * than six are given, when the name and address counts differ, or when the file fails the
     * scoped-storage check; otherwise it returns the chosen service's result.
     */
    public boolean SendMail(String... _strArgument)
    {
        if( _strArgument.length < 6 ) {
            return false;
        }

        // Cuts at the last colon: "smtp.example.com:465" gives "smtp.example.com"; with no colon
        // the whole argument is the host.
        String strMailServer = ( _strArgument[0].indexOf(':') == -1 ) ? _strArgument[0] : _strArgument[0].substring(0, _strArgument[0].lastIndexOf(':'));
        // With no colon the port is left empty and the mode's own port is used (587 TLS, 465 SSL);
        // "smtp.example.com:2525" gives "2525".
        String strMailPort = ( _strArgument[0].lastIndexOf(':') == -1 ) ? "" : _strArgument[0].substring(_strArgument[0].lastIndexOf(':') + 1 );
        String strSendMail = _strArgument[1];
        String strSendPW = _strArgument[2];

        String strReceiveAddre = _strArgument[3];
        strReceiveAddre = strReceiveAddre.replace(" ", "");
        String[] arrReceiveAddre = strReceiveAddre.split(",");

        String strSubject = _strArgument[4];
        String strBody = _strArgument[5];
        String strFilePath = _strArgument.length < 7 ? "" : _strArgument[6];

        String strSendName = _strArgument.length < 8 ? "" : _strArgument[7];
        String[] arrReceiveName = null;
        // True only when at least nine arguments are given.
        if( _strArgument.length < 9 == false )
        {
            String strReceiveName = _strArgument[8];
            // Spaces are removed from names too, so a name written with an inner space comes out
            // joined.
            strReceiveName = strReceiveName.replace(" ", "");
            arrReceiveName = strReceiveName.split(",");
        }

        // Only "SSL", in any letter case, changes the mode; any other value, or none, leads to TLS
        // unless the host rule below applies.
        String strSecurity = _strArgument.length < 10 ? "" : _strArgument[9];

        if( arrReceiveName != null )
        {
            // Example: three addresses with two names shows the mismatch toast and sends nothing.
            if( arrReceiveName.length != arrReceiveAddre.length )
            {
                Toast.makeText( ContextApplication.getInstance().getActivityContext(), "받는 메일주소와 이름의 갯수가 일치하지 않습니다.", Toast.LENGTH_SHORT ).show();
                return false;
            }
        }

        MailInfo _MailInfo = new MailInfo();
        _MailInfo.MailServer = strMailServer;
        _MailInfo.MailPort = strMailPort;
        _MailInfo.SendMail = strSendMail;
        _MailInfo.SendPW = strSendPW;
        _MailInfo.Subject = strSubject;
        _MailInfo.Body = strBody;
        if (!StringLib.isEmpty(strFilePath)) {
            // Resolved only when a path was given; otherwise FilePath keeps the empty value set by
            // the MailInfo constructor, which selects the no-file path.
            _MailInfo.FilePath = FileLib.getRealFilepath(strFilePath, projectName);
        }
        // On Android 10 and later, when FileLib treats the path as scoped storage and yields no
        // document file for it, the call returns false with no toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file = new File(_MailInfo.FilePath);
            if (FileLib.isScopedStorage(CFuncServer.s_Context, file)) {
                if (FileLib.getDocumentFile(CFuncServer.s_Context, file, true) == null) {
                    return false;
                }
            }
        }
        _MailInfo.SendName = strSendName;
        _MailInfo.ReceiveAddreList = new ArrayList<String>(Arrays.asList(arrReceiveAddre));

        if( arrReceiveName != null )
        {
            _MailInfo.strReceiveNameList = new ArrayList<String>(Arrays.asList(arrReceiveName));
        }

        // Lowercasing with Locale.ROOT avoids locale-specific mappings such as the Turkish dotless
        // i, so the substring test gives the same answer on any device. SSL is chosen when the
        // mode says so or the host contains either listed substring; otherwise TLS is used.
        if ( strSecurity.equalsIgnoreCase("SSL") ||
             strMailServer.toLowerCase(Locale.ROOT).contains("daum") ||
             strMailServer.toLowerCase(Locale.ROOT).contains("kakao") )
        {
            return new SendSSLMailService().SendMail(_MailInfo);
        }

        return new SendTLSMailService().SendMail(_MailInfo);
    }

    /**
     * A null argument shows the success toast; otherwise the innermost cause picks the message.
     * Only authentication failures and missing files get a toast, and any other exception shows
     * nothing here.
     */
    public static void sendToastErrorMsg(Exception e)
    {
        if( e == null )
        {
            // English and Japanese use string resources; every other language gets the Korean text
            // written inline.
            if( LocaleManager.getInstance().isEnglish() || LocaleManager.getInstance().isJapaness() ) {
                Toast.makeText( CFuncServer.s_Context, CFuncServer.s_Context.getText(R.string.msg_messageatom_3), Toast.LENGTH_SHORT ).show();
            }
            else
            {
                Toast.makeText( CFuncServer.s_Context, "메일 전송을 성공했습니다.", Toast.LENGTH_SHORT ).show();
            }
        }
        else
        {
            // JavaMail wraps what went wrong (e.g. a missing attachment) in a MessagingException
            while( e.getCause() instanceof Exception ) e = (Exception) e.getCause();
            if( e instanceof AuthenticationFailedException )
            {
                if( LocaleManager.getInstance().isEnglish() || LocaleManager.getInstance().isJapaness() )
                {
                    Toast.makeText( CFuncServer.s_Context, CFuncServer.s_Context.getText(R.string.msg_cfuncserver_14), Toast.LENGTH_SHORT ).show();
                }
                else
                {
                    Toast.makeText( CFuncServer.s_Context, "메일 전송 실패!\n 아이디와 비밀번호를 확인하거나, 각 메일서버에 설정된 2단계 인증을 해제해주세요.", Toast.LENGTH_SHORT ).show();
                }
            }
            else if( e instanceof FileNotFoundException )
            {
                if( LocaleManager.getInstance().isEnglish() || LocaleManager.getInstance().isJapaness() )
                {
                    Toast.makeText( CFuncServer.s_Context, CFuncServer.s_Context.getText(R.string.msg_cfuncserver_21), Toast.LENGTH_SHORT ).show();
                }
                else
                {
                    Toast.makeText( CFuncServer.s_Context, "메일 전송 실패!\n 파일을 찾을 수 없습니다.", Toast.LENGTH_SHORT ).show();
                }
            }
        }
    }
}
