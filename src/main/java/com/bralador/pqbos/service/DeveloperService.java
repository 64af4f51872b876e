/*
 * Static helpers that call a developer web endpoint whose base address comes from EnvironmentInfo.
 * initDeveloperService must run first, or request URLs lack a scheme and every call falls back to
 * its failure result. Each emulator method sends a request to "Emulate.do" with a different "sn"
 * value and returns the whole response body as text, or an empty string on any error.
 * getEmulatorModelFile saves the body to a file and returns its path. A static flag keeps a
 * connection status that other classes set and read.
 */
package com.bralador.pqbos.service;

import android.util.Log;

import com.bralador.lib.library.FileLib;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqcore.library.StringLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class DeveloperService {

    /**
     * Defaults to false; this class only stores it and never sets it from request results.
     */
    protected static boolean s_bConnectStatus;

    /**
     * Prefix for every request: each path like "Emulate.do?sn=stop" is appended to it directly, so
     * it has to end where that path can follow, e.g. with a slash.
     */
    private static String s_strDeveloperUrl = "";


    /**
     * Replaces the base address for all later calls; it throws if objEnvironmentInfo is null.
     */
    public static void initDeveloperService(EnvironmentInfo objEnvironmentInfo) {
        s_strDeveloperUrl = objEnvironmentInfo.getDeveloperUrl();
    }

    public static void setConnectStatus(boolean bStatus) {
        s_bConnectStatus = bStatus;
    }

    public static boolean isConnectStatus() {
        return s_bConnectStatus;
    }


    /**
     * Returns a configured but unopened connection for s_strDeveloperUrl plus strRequest, or null
     * if the URL cannot be built or opened. The request method is left unset, and the caller
     * handles connecting, writing and reading.
     */
    protected static HttpURLConnection getHttpPost(String strRequest, String strContentType) {
        HttpURLConnection httpConn = null;

        try {
            URL url = new URL(s_strDeveloperUrl + strRequest);

            // The scheme check looks at the base address only. An HTTPS base gets an explicit
            // socket factory, while any other base is handled as plain HTTP.
            if(StringLib.isHttpSecure(s_strDeveloperUrl)) {
                httpConn = (HttpsURLConnection) url.openConnection();

                // Uses the platform's default SSL socket factory, so certificate checks follow the
                // system defaults.
                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                ((HttpsURLConnection) httpConn).setSSLSocketFactory(sslSocketFactory);

                httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                httpConn.setRequestProperty("Content-Type", strContentType);

            } else {
                httpConn = (HttpURLConnection) url.openConnection();

                httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                httpConn.setRequestProperty("Content-Type", strContentType);
            }

        } catch (Exception e) {
            // A malformed URL or an open failure both end up as null, so callers need a null
            // check.
            httpConn = null;
        }

        return httpConn;
    }


    /**
     * Requests "sn=startEmulating" and returns the response body, or "" if any step throws.
     */
    public static String executePrestartEmulator() {
        String strRet = "";
        HttpURLConnection objHttpConn = null;

        try {
            URL url = new URL(s_strDeveloperUrl + "Emulate.do?sn=startEmulating");

            // Both branches do the same request and read; only the HTTPS branch sets the socket
            // factory.
            if(StringLib.isHttpSecure(s_strDeveloperUrl)){
                objHttpConn = (HttpsURLConnection) url.openConnection();

                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                ((HttpsURLConnection) objHttpConn).setSSLSocketFactory(sslSocketFactory);

                objHttpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objHttpConn.setRequestProperty("Content-Type", "text/html");

                // getInputStream sends the request. For an error status it throws, so strRet stays
                // "".
                InputStream inStream = objHttpConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Reads in 16 KB chunks until read returns -1 at end of stream. The buffer holds
                // the whole body, so memory grows with the response size.
                byte byteBuff[] = new byte[16384];
                int nReadCnt;

                while ((nReadCnt = inStream.read(byteBuff)) != -1) {
                    byteArrayOutputStream.write(byteBuff, 0, nReadCnt);
                }
                byteArrayOutputStream.flush();

                // Converts the bytes with the platform default charset. A body in a different
                // encoding would be decoded wrongly.
                strRet = byteArrayOutputStream.toString();
                inStream.close();

                objHttpConn.disconnect();

            } else {
                objHttpConn = (HttpURLConnection) url.openConnection();

                objHttpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objHttpConn.setRequestProperty("Content-Type", "text/html");

                InputStream inStream = objHttpConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte byteBuff[] = new byte[16384];
                int nReadCnt;

                while ((nReadCnt = inStream.read(byteBuff)) != -1) {
                    byteArrayOutputStream.write(byteBuff, 0, nReadCnt);
                }
                byteArrayOutputStream.flush();

                strRet = byteArrayOutputStream.toString();
                inStream.close();

                objHttpConn.disconnect();
            }

        } catch (Exception e) {
            // strRet is assigned only after the full read, so a failure partway through still
            // returns "".
            e.printStackTrace();
        }

        return strRet;
    }

    /**
     * @function: 에뮬레이터 부팅 함수
     */
    public static String executeStartingEmulator() {
        // Stays "" unless the whole response body has been read.
        String strRet = "";
        HttpURLConnection objHttpConn = null;

        try {
            // Same request and read steps as executePrestartEmulator, with "sn=starting".
            URL url = new URL(s_strDeveloperUrl + "Emulate.do?sn=starting");

            if(StringLib.isHttpSecure(s_strDeveloperUrl)) {
                objHttpConn = (HttpsURLConnection) url.openConnection();

                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                ((HttpsURLConnection) objHttpConn).setSSLSocketFactory(sslSocketFactory);

                objHttpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objHttpConn.setRequestProperty("Content-Type", "text/html");

                InputStream inStream = objHttpConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte byteBuff[] = new byte[16384];
                int nReadCnt;

                while ((nReadCnt = inStream.read(byteBuff)) != -1) {
                    byteArrayOutputStream.write(byteBuff, 0, nReadCnt);
                }
                byteArrayOutputStream.flush();

                strRet = byteArrayOutputStream.toString();
                inStream.close();

                objHttpConn.disconnect();
            } else {
                objHttpConn = (HttpURLConnection) url.openConnection();

                objHttpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objHttpConn.setRequestProperty("Content-Type", "text/html");

                InputStream inStream = objHttpConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte byteBuff[] = new byte[16384];
                int nReadCnt;

                while ((nReadCnt = inStream.read(byteBuff)) != -1) {
                    byteArrayOutputStream.write(byteBuff, 0, nReadCnt);
                }
                byteArrayOutputStream.flush();

                strRet = byteArrayOutputStream.toString();
                inStream.close();

                objHttpConn.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strRet;
    }

    /**
     * Sends "sn=stop" and returns the response body, or "" on any exception.
     */
    public static String executeStopEmulator() {
        String strRet = "";
        HttpURLConnection objHttpConn = null;

        try {
            URL url = new URL(s_strDeveloperUrl + "Emulate.do?sn=stop");

            // The branch choice follows the base address scheme, as in the other emulator calls.
            if(StringLib.isHttpSecure(s_strDeveloperUrl)) {
                objHttpConn = (HttpsURLConnection) url.openConnection();

                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                ((HttpsURLConnection) objHttpConn).setSSLSocketFactory(sslSocketFactory);

                objHttpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objHttpConn.setRequestProperty("Content-Type", "text/html");

                InputStream inStream = objHttpConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte byteBuff[] = new byte[16384];
                int nReadCnt;

                while ((nReadCnt = inStream.read(byteBuff)) != -1) {
                    byteArrayOutputStream.write(byteBuff, 0, nReadCnt);
                }
                byteArrayOutputStream.flush();

                // The returned text is the raw body; this method does not inspect it.
                strRet = byteArrayOutputStream.toString();
                inStream.close();

                objHttpConn.disconnect();
            } else {
                objHttpConn = (HttpURLConnection) url.openConnection();

                objHttpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objHttpConn.setRequestProperty("Content-Type", "text/html");

                InputStream inStream = objHttpConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte byteBuff[] = new byte[16384];
                int nReadCnt;

                while ((nReadCnt = inStream.read(byteBuff)) != -1) {
                    byteArrayOutputStream.write(byteBuff, 0, nReadCnt);
                }
                byteArrayOutputStream.flush();

                strRet = byteArrayOutputStream.toString();
                inStream.close();

                objHttpConn.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strRet;
    }

    /**
     * Fetches "sn=logininfo" and returns the body unparsed, or "" on failure.
     */
    public static String getEmulatorLoginInfo() {
        String strRet = "";
        HttpURLConnection objHttpConn = null;

        try {
            URL url = new URL(s_strDeveloperUrl + "Emulate.do?sn=logininfo");

            if(StringLib.isHttpSecure(s_strDeveloperUrl)) {
                objHttpConn = (HttpsURLConnection) url.openConnection();

                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                ((HttpsURLConnection) objHttpConn).setSSLSocketFactory(sslSocketFactory);

                objHttpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objHttpConn.setRequestProperty("Content-Type", "text/html");

                // An error status makes getInputStream throw, so the caller gets "" for it, just
                // as for a network failure.
                InputStream inStream = objHttpConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte byteBuff[] = new byte[16384];
                int nReadCnt;

                while ((nReadCnt = inStream.read(byteBuff)) != -1) {
                    byteArrayOutputStream.write(byteBuff, 0, nReadCnt);
                }
                byteArrayOutputStream.flush();

                strRet = byteArrayOutputStream.toString();
                inStream.close();

                objHttpConn.disconnect();

            } else {
                objHttpConn = (HttpURLConnection) url.openConnection();

                objHttpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objHttpConn.setRequestProperty("Content-Type", "text/html");

                InputStream inStream = objHttpConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte byteBuff[] = new byte[16384];
                int nReadCnt;

                while ((nReadCnt = inStream.read(byteBuff)) != -1) {
                    byteArrayOutputStream.write(byteBuff, 0, nReadCnt);
                }
                byteArrayOutputStream.flush();

                strRet = byteArrayOutputStream.toString();
                inStream.close();

                objHttpConn.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strRet;
    }

    /**
     * Fetches "sn=depinfo" and returns the raw body, or "" when the request or read fails.
     */
    public static String getEmulatorDepinfo() {
        String strRet = "";
        HttpURLConnection objHttpConn = null;

        try {
            URL url = new URL(s_strDeveloperUrl + "Emulate.do?sn=depinfo");

            if(StringLib.isHttpSecure(s_strDeveloperUrl)) {
                objHttpConn = (HttpsURLConnection) url.openConnection();

                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                ((HttpsURLConnection) objHttpConn).setSSLSocketFactory(sslSocketFactory);

                objHttpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objHttpConn.setRequestProperty("Content-Type", "text/html");

                // The HTTPS branch uses the default socket factory; the plain branch does the same
                // read without it.
                InputStream inStream = objHttpConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte byteBuff[] = new byte[16384];
                int nReadCnt;

                while ((nReadCnt = inStream.read(byteBuff)) != -1) {
                    byteArrayOutputStream.write(byteBuff, 0, nReadCnt);
                }
                byteArrayOutputStream.flush();

                strRet = byteArrayOutputStream.toString();
                inStream.close();

                objHttpConn.disconnect();

            } else {
                objHttpConn = (HttpURLConnection) url.openConnection();

                objHttpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.8.1.6) Gecko/20061201 Firefox/2.0.0.6 (Ubuntu-feisty)");
                objHttpConn.setRequestProperty("Content-Type", "text/html");

                InputStream inStream = objHttpConn.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte byteBuff[] = new byte[16384];
                int nReadCnt;

                while ((nReadCnt = inStream.read(byteBuff)) != -1) {
                    byteArrayOutputStream.write(byteBuff, 0, nReadCnt);
                }
                byteArrayOutputStream.flush();

                strRet = byteArrayOutputStream.toString();
                inStream.close();

                objHttpConn.disconnect();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return strRet;
    }


    /**
     * Downloads the model from "sn=model" into "Developer.QPM" in the deploy directory and returns
     * that file's path. It returns "" if the directory cannot be written or any step throws.
     */
    public static String getEmulatorModelFile() {
        InputStream inStream;
        String strRet = "";
        HttpURLConnection objHttpConn;

        try {
            URL url = new URL(s_strDeveloperUrl + "Emulate.do?sn=model");

            // Unlike the other calls, this one sets no User-Agent or Content-Type and does not
            // branch on the scheme. An https base still yields an HTTPS connection through
            // openConnection.
            objHttpConn = (HttpURLConnection) url.openConnection();
            objHttpConn.setRequestMethod("GET");
            objHttpConn.setDoOutput(true);
            // connect opens the link and getInputStream then sends the request; for an error
            // status it throws into the catch below.
            objHttpConn.connect();

            inStream = objHttpConn.getInputStream();

            if (inStream != null) {
                File objFile;

                // mkdir creates only the last directory level. If a parent is missing, it fails
                // quietly and canWrite then returns false.
                File objTempDir = FileLib.getDeployDir();
                if (!objTempDir.exists()) {
                    objTempDir.mkdir();
                }

                if (objTempDir.canWrite()) {
                    // The fixed file name means each download replaces the model saved by the
                    // previous one.
                    objFile = new File(objTempDir, "Developer.QPM");
                    FileLib.writeFile(objFile, inStream);

                    // The path is returned only after writeFile completes; if writeFile throws,
                    // strRet stays "".
                    strRet = objFile.getPath();
                }
            }

        } catch (Exception e) {
            // Only the exception message is logged, and the method still returns "".
            Log.e("test", "download fail : " + e.getMessage());
        }

        return strRet;
    }

}
