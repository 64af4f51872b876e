package com.bralador.lib.library;

import android.util.Log;

import com.bralador.pqbos.library.LogWriterLib;
import com.bralador.pqbos.service.DataService;
import com.bralador.pqcore.library.StringLib;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Static helpers that send a request body over an HTTP or HTTPS connection and hand back the
 * response. Each call opens, uses and disconnects its own connection. Failures are caught inside
 * each helper rather than thrown, except in openConnectionCheckRedirects, so callers see an empty
 * string or null instead of an exception.
 */
public class HttpLib
{

	/**
	 * Log tag used only by the multipart methods; the other methods print stack traces or write to
	 * LogWriterLib instead.
	 */
	private static final String TAG = "HTTPLIB";

	public static int m_nPostPort = 80;
	/**
	 * Port passed by executeHttpPost to createURLobj, so its requests go to 8443 unless this is
	 * changed; being public static and mutable, a change affects every later call in the process.
	 */
	public static int m_nSSLPort = 8443;
    public static boolean bIsSSL = false;

	/**
	 * Upgrades the URL to https, forces port m_nSSLPort, sends strData as a UTF-8 body and returns
	 * the whole response body; any failure yields "", which callers cannot tell apart from an
	 * empty response.
	 */
	public static String executeHttpPost(String strUrl, String strData)
	{
		String strResult = "";
		try
		{
            // Only http URLs are rewritten; a URL with another scheme keeps it, and the
            // HttpsURLConnection cast below then throws ClassCastException, which the last catch
            // turns into an empty result.
            if (strUrl.contains("http://"))
                strUrl = strUrl.replace("http://", "https://");

            URL objURL = new URL(strUrl);
            objURL = createURLobj(objURL, m_nSSLPort);
            HttpsURLConnection urlConnection = (HttpsURLConnection) objURL.openConnection();
            urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            // Must run before getOutputStream, because connection setters throw
            // IllegalStateException once the connection has been made.
            setPropertyUrlConnection(urlConnection);

            // The body has to be written and closed before getInputStream, which is the call that
            // sends the request and waits for the reply.
            OutputStream out = urlConnection.getOutputStream();
            byte[] body = strData.getBytes(Charset.forName("UTF-8"));
            out.write(body);
            out.close();

            InputStream in = urlConnection.getInputStream();
            ByteArrayOutputStream bas = new ByteArrayOutputStream();

            // Copies the reply in 16 KB chunks until read returns -1 at end of stream; the whole
            // body is held in memory.
            byte[] buf = new byte[16 * 1024];
            int len;
            while ((len = in.read(buf)) != -1)
            {
                bas.write(buf, 0, len);
            }
            bas.flush();

            /// build message text string
            strResult = new String(bas.toByteArray());
            // Reached only on success; when an exception is thrown earlier, the stream is not
            // closed and disconnect is not called.
            in.close();
            urlConnection.disconnect();
		}
        catch(SocketTimeoutException e)
        {
            // Fired when a connect or read exceeds the 4000 ms limits set in
            // setPropertyUrlConnection.
            e.printStackTrace();
        }
        catch(IOException ie)
        {
            ie.printStackTrace();
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * Same request flow as executeHttpPost but with the URL used unchanged. Only IOException,
	 * including MalformedURLException, is caught here; other exceptions, such as a
	 * NullPointerException from a null strData, reach the caller.
	 */
	public static String executeHttp(String strUrl, String strData)
	{
		String strResult = "";
		try
		{
            URL objURL = new URL(strUrl);
            // The cast works for https URLs as well, since HttpsURLConnection extends
            // HttpURLConnection, so both schemes go through this method with default socket
            // settings.
            HttpURLConnection urlConnection = (HttpURLConnection) objURL.openConnection();
            setPropertyUrlConnection(urlConnection);

            OutputStream out = urlConnection.getOutputStream();
            byte[] body = strData.getBytes(Charset.forName("UTF-8"));
            out.write(body);
			out.close();

			InputStream in = urlConnection.getInputStream();
			ByteArrayOutputStream bas = new ByteArrayOutputStream();

			byte[] buf=new byte[16*1024];
			int len;
			while ((len = in.read(buf)) != -1) 
			{
				bas.write(buf, 0, len);
			}
			// The next statement decodes the bytes with the platform default charset, although the
			// request body was encoded as UTF-8.
			bas.flush();
			
			/// build message text string
			strResult = new String(bas.toByteArray());
			in.close();
			urlConnection.disconnect();
		}
        catch(SocketTimeoutException e)
        {
            e.printStackTrace();
        }
        catch(IOException ie)
		{
            ie.printStackTrace();
		}
		// Returns "" when an IOException was caught, otherwise the decoded body.
		return strResult;
	}
	
	/**
	 * Shared setup for executeHttpPost, executeHttp and executeHttpPostAction; the form-encoded
	 * Content-Type set here is only a default, which executeHttpPostAction replaces when it sends
	 * a body.
	 */
	private static void setPropertyUrlConnection(URLConnection urlConnection)
	{
        // make it possible for us to use cached data if available
        urlConnection.setUseCaches(true);

        // browser-like user agent and form-encoded content type
        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // Both limits are 4 seconds, and the read limit applies to each blocking read rather than
        // to the whole transfer; exceeding either raises SocketTimeoutException.
        urlConnection.setConnectTimeout(4000);
        urlConnection.setReadTimeout(4000);

        urlConnection.setDoInput(true);
        // With doOutput enabled, asking for the output stream makes HttpURLConnection send the
        // request as a POST.
        urlConnection.setDoOutput(true);
	}
	
	/**
	 * Rebuilds the URL with an explicit port, keeping scheme, host, path and query; returns null
	 * if construction fails.
	 */
	public static URL createURLobj(URL objUrl, int nSSLPort)
	{
		URL url = null;
		try
		{
			if(nSSLPort == 0 && StringLib.isHttpSecure(objUrl.getProtocol()))
				url = new URL(objUrl.getProtocol(), objUrl.getHost(), 443, objUrl.getFile());
			else if(nSSLPort == 0 && !StringLib.isHttpSecure(objUrl.getProtocol()))
				url = new URL(objUrl.getProtocol(), objUrl.getHost(), 80, objUrl.getFile());
			else
				url = new URL(objUrl.getProtocol(), objUrl.getHost(), nSSLPort, objUrl.getFile());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Writes objRequest with Java serialization as the request body; the finally block closes the
	 * stream, which flushes the buffered bytes to the connection.
	 */
	private static void sendRequest(HttpsURLConnection objURLConnection, Object objRequest)
	{
		ObjectOutputStream objOutputStream = openOutputStream(objURLConnection);
		try
		{
			objOutputStream.writeObject(objRequest);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeOutputStream(objOutputStream);
		}
	}
	
	/**
	 * Returns null if the connection's output stream cannot be opened. Creating the
	 * ObjectOutputStream already writes the serialization header into the buffer.
	 */
	private static ObjectOutputStream openOutputStream(HttpsURLConnection objURLConnection)
	{
		ObjectOutputStream objOutputStream = null;
		try
		{
			OutputStream objOutStream = (objURLConnection.getOutputStream());
			if(objOutStream != null)
			{
				BufferedOutputStream objBufOutputStream = new BufferedOutputStream(objOutStream);
				objOutputStream = new ObjectOutputStream(objBufOutputStream);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return objOutputStream;
	}
	
	/**
	 * Accepts null so that sendRequest can call it without checking whether openOutputStream
	 * succeeded.
	 */
	private static void closeOutputStream(ObjectOutputStream objOutStream)
	{
		if(objOutStream != null)
		{
			try
			{
				objOutStream.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * 기본 포스트 전송 메소드
	 * @param strEndPoint
	 * @param strPost
	 * @param strCookie
	 * @param strContentType
	 * @param listHeaders
	 * @param isNeedPort
	 * @return
	 */
	public static String executeHttpPostAction(String strEndPoint, String strPost, String strCookie, String strContentType,
											   ArrayList<String[]> listHeaders, boolean isNeedPort)
	{
		// Stays null when any exception is caught below, so null means failure while "" means an
		// empty reply.
		String strResponse = null;
		try
		{
			URL url = new URL(strEndPoint);
			// The scheme test runs on the whole endpoint string, and its result picks the HTTPS
			// branch; the plain branch below mirrors it.
			if(StringLib.isHttpSecure(strEndPoint))
			{
				// When isNeedPort is set, the port comes from DataService.s_nSSLPort via
				// createURLobj, so a value of 0 falls back to 443 or 80.
				if(isNeedPort)
					url = createURLobj(url, DataService.s_nSSLPort);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                setPropertyUrlConnection(connection);

                // The caller's Content-Type is applied only when there is a body. Without one, no
                // output stream is requested and the form-encoded default stays in place.
                if (!StringLib.isEmpty(strPost))
                {
                    connection.setRequestProperty("Content-Type", strContentType);
                    if (strCookie != null && strCookie.length() > 0)
                        connection.setRequestProperty("Cookie", strCookie);
                    if(listHeaders != null)
                    {
                        for(String[] strData : listHeaders)
                        {
                            // Pairs are applied after the cookie, so a "Cookie" pair here replaces
                            // strCookie. Entries whose length is not exactly 2 are skipped without
                            // notice, and a later pair with the same name overwrites an earlier
                            // one.
                            if(strData.length == 2)
                                connection.setRequestProperty(strData[0], strData[1]);
                        }
                    }

                    OutputStream out = connection.getOutputStream();
                    byte[] dataBytes = strPost.getBytes(StandardCharsets.UTF_8);
                    out.write(dataBytes);
                    out.close();
                }
                else
                {
                    if (strCookie != null && strCookie.length() > 0)
                        connection.setRequestProperty("Cookie", strCookie);
                    if(listHeaders != null)
                    {
                        for(String[] strData : listHeaders)
                        {
                            if(strData.length == 2)
                                connection.setRequestProperty(strData[0], strData[1]);
                        }
                    }
                }

                InputStream bis = connection.getInputStream();
                ByteArrayOutputStream bas = new ByteArrayOutputStream();

                byte[] data = new byte[16 * 1024];
                int length;
                while ((length = bis.read(data)) != -1)
                {
                    bas.write(data, 0, length);
                }
                bas.flush();

                // toString decodes with the platform default charset.
                strResponse = bas.toString();

                bis.close();
                connection.disconnect();
            }
            else
            {
                // The plain-HTTP branch also takes its port from s_nSSLPort when isNeedPort is
                // set.
                if(isNeedPort)
                    url = createURLobj(url, DataService.s_nSSLPort);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                setPropertyUrlConnection(connection);

                if (!StringLib.isEmpty(strPost))
                {
                    connection.setRequestProperty("Content-Type", strContentType);
                    if (strCookie != null && strCookie.length() > 0)
                        connection.setRequestProperty("Cookie", strCookie);
                    if(listHeaders != null)
                    {
                        for(String[] strData : listHeaders)
                        {
                            if(strData.length == 2)
                                connection.setRequestProperty(strData[0], strData[1]);
                        }
                    }

                    OutputStream out = connection.getOutputStream();
                    byte[] dataBytes = strPost.getBytes(StandardCharsets.UTF_8);
                    out.write(dataBytes);
                    out.close();
                }
                else
                {
                    if (strCookie != null && strCookie.length() > 0)
                        connection.setRequestProperty("Cookie", strCookie);
                    if(listHeaders != null)
                    {
                        for(String[] strData : listHeaders)
                        {
                            if(strData.length == 2)
                                connection.setRequestProperty(strData[0], strData[1]);
                        }
                    }
                }

                InputStream bis = connection.getInputStream();
                ByteArrayOutputStream bas = new ByteArrayOutputStream();

                byte[] data = new byte[16 * 1024];
                int length;
                while ((length = bis.read(data)) != -1)
                {
                    bas.write(data, 0, length);
                }
                bas.flush();

                strResponse = bas.toString();

                bis.close();
                connection.disconnect();
            }
		}
		catch(Exception e)
		{
			// Only the exception message is recorded, and that message may be null; the method
			// then returns null.
			LogWriterLib.writeQueryLog("JsonService", e.getMessage());
		}
		return strResponse;
	}

    /**
     * Configures the caller's unconnected connection as a multipart POST, writes the entity and
     * returns the body as text only for status 200. Any other status, a connection that is not
     * HTTP, or an exception gives null.
     */
    public static String multipost(URLConnection conn,  MultipartEntity reqEntity) {
        try {
            if(conn instanceof HttpsURLConnection){
                HttpsURLConnection urlConnection = (HttpsURLConnection)conn;
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Type", reqEntity.getContentType().getValue());

                // addRequestProperty appends values rather than replacing them. The length comes
                // from the entity and may be negative when the entity cannot compute it.
                urlConnection.addRequestProperty("Content-length", reqEntity.getContentLength()+"");
                urlConnection.addRequestProperty(reqEntity.getContentType().getName(),reqEntity.getContentType().getValue());

                OutputStream os = urlConnection.getOutputStream();
                reqEntity.writeTo(os);
                os.close();
                urlConnection.connect();

                // readStream joins the lines without separators, so a multi-line reply comes back
                // on one line.
                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    return readStream(conn.getInputStream());
            }else if(conn instanceof HttpURLConnection) {
                HttpURLConnection urlConnection = (HttpURLConnection) conn;
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Type", reqEntity.getContentType().getValue());

                urlConnection.addRequestProperty("Content-length", reqEntity.getContentLength() + "");
                urlConnection.addRequestProperty(reqEntity.getContentType().getName(), reqEntity.getContentType().getValue());

                OutputStream os = urlConnection.getOutputStream();
                reqEntity.writeTo(os);
                os.close();
                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    return readStream(conn.getInputStream());
            }
        } catch (Exception e) {
            Log.e(TAG, "multipart post error " + e);
        }
        return null;
    }

    /**
     * Same request as multipost, but returns the raw response stream for status 200; the caller
     * must read and close it, and the connection is not disconnected here.
     */
    public static InputStream multipostStream(URLConnection conn,  MultipartEntity reqEntity) {
        try {
            if(conn instanceof HttpsURLConnection){
                HttpsURLConnection urlConnection = (HttpsURLConnection)conn;
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Type", reqEntity.getContentType().getValue());

                urlConnection.addRequestProperty("Content-length", reqEntity.getContentLength()+"");
                urlConnection.addRequestProperty(reqEntity.getContentType().getName(),reqEntity.getContentType().getValue());

                OutputStream os = urlConnection.getOutputStream();
                reqEntity.writeTo(os);
                os.close();
                urlConnection.connect();

                if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    return conn.getInputStream();
            }else if(conn instanceof HttpURLConnection) {
                HttpURLConnection urlConnection = (HttpURLConnection) conn;
                urlConnection.setRequestMethod("POST");
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Type", reqEntity.getContentType().getValue());

                urlConnection.addRequestProperty("Content-length", reqEntity.getContentLength() + "");
                urlConnection.addRequestProperty(reqEntity.getContentType().getName(), reqEntity.getContentType().getValue());

                OutputStream os = urlConnection.getOutputStream();
                reqEntity.writeTo(os);
                os.close();
                urlConnection.connect();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    return conn.getInputStream();
            }
        } catch (Exception e) {
            Log.e(TAG, "multipart post error " + e);
        }
        return null;
    }
    /**
     * readLine strips line terminators, so "a\nb" becomes "ab". Decoding uses the platform default
     * charset, and text read before an IOException is still returned. Closing the reader also
     * closes the stream passed in.
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

	/**
	 * Opens c and follows redirects by hand, returning the body stream of the first response that
	 * is not a redirect. It throws SecurityException for a redirect without a usable Location, for
	 * a target scheme other than http or https, or once five redirects have already been followed.
	 */
	public static InputStream openConnectionCheckRedirects(URLConnection c) throws IOException {
        int redirect = 0;
        boolean redir;
        do {
            redir = false;
            // Automatic following is turned off on every hop, including connections created below,
            // so each redirect goes through the checks in this loop.
            if (c instanceof HttpURLConnection) {
                ((HttpURLConnection) c).setInstanceFollowRedirects(false);
            }
            // Follow redirects manually, at most five, only to http or https targets
            InputStream in = c.getInputStream();  // May throw IOException
            if (c instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection)c;
                int stat = http.getResponseCode();
                // Redirects are 300–305 and 307. A 304 or a 308 is returned to the caller as a
                // normal response.
                if (stat >= 300 && stat <= 307 && stat != 306 &&
                        stat != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    URL base = http.getURL();
                    String loc = http.getHeaderField("Location");
                    URL target = null;
                    if (loc != null) {
                        target = new URL(base, loc);
                    }
                    http.disconnect();
                    // Redirection should be allowed only for HTTP and HTTPS
                    // and should be limited to 5 redirections at most.
                    if (target == null
                            || !(target.getProtocol().equals("http")
                            || target.getProtocol().equals("https"))
                            || redirect >= 5) {
                        throw new SecurityException("illegal URL redirect");
                    }
                    redir = true;
                    // The new connection gets default settings; timeouts and request headers set
                    // on the first connection are not carried over.
                    c = target.openConnection();
                    redirect++;
                }
            }

            if( !redir )
                return in;

        } while (redir);

        return null;
    }
}
