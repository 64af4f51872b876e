package com.bralador.pqandroid.license.platformlicense.service;

import android.util.Log;

import com.bralador.pqandroid.license.platformlicense.enumfield.ApplicationField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the licence server.
 * The request is a POST, application/x-www-form-urlencoded in UTF-8:
 *   ServiceName=updateApplication&<ApplicationField name>=<value>...
 * The server accepts with status 200 and the body "updateApplication=SUCCESS" (UTF-8, white space
 * around it aside). Any other status, any other body, and a server that can't be reached refuse.
 */
public class UpdateApplication
{
    static final String TAG = "UpdateApplication";

    // The licence server's acceptance answer
    static final String ACCEPTED = "updateApplication=SUCCESS";

    // Address of the licence server, set by the start from the settings (license.uri); empty means none
    public static String s_strServerAddress = "";

    /**
     * Sends the application's licence fields. Returns the acceptance answer, or "" when the server
     * refused or could not be reached.
     */
    public String executeUpdateApplication(HashMap<ApplicationField, String> mapField)
    {
        if (s_strServerAddress.isEmpty())
        {
            Log.w(TAG, "no licence server");
            return "";
        }

        HttpURLConnection objConnection = null;

        try
        {
            StringBuilder sbPost = new StringBuilder("ServiceName=updateApplication");
            for (Map.Entry<ApplicationField, String> objEntry : mapField.entrySet())
            {
                String strValue = (null == objEntry.getValue()) ? "" : objEntry.getValue();
                sbPost.append('&').append(objEntry.getKey().name()).append('=').append(URLEncoder.encode(strValue, "UTF-8"));
            }

            objConnection = (HttpURLConnection) new URL(s_strServerAddress).openConnection();
            objConnection.setRequestMethod("POST");
            objConnection.setDoOutput(true);
            objConnection.setConnectTimeout(5000);
            objConnection.setReadTimeout(5000);
            objConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream objOut = objConnection.getOutputStream();
            objOut.write(sbPost.toString().getBytes(StandardCharsets.UTF_8));
            objOut.close();

            if (objConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                Log.w(TAG, "licence server refused : " + objConnection.getResponseCode());
                return "";
            }

            InputStream objIn = objConnection.getInputStream();
            ByteArrayOutputStream objBuffer = new ByteArrayOutputStream();
            byte[] byteRead = new byte[1024];
            int nRead;
            while ((nRead = objIn.read(byteRead)) > 0)
            {
                objBuffer.write(byteRead, 0, nRead);
            }
            objIn.close();

            String strAnswer = objBuffer.toString("UTF-8").trim();
            if (!ACCEPTED.equals(strAnswer))
            {
                Log.w(TAG, "not the licence server's acceptance : " + strAnswer);
                return "";
            }

            return strAnswer;
        }
        catch (IOException e)
        {
            Log.e(TAG, "executeUpdateApplication : " + e.getMessage());
            return "";
        }
        finally
        {
            if (null != objConnection)
            {
                objConnection.disconnect();
            }
        }
    }
}
