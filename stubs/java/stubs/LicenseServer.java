package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the licence server that UpdateApplication talks to (the real one can't be had).
 * It always refuses: every request is answered 403 with an empty body. It keeps the bodies it got,
 * so a test can see what the app asked. Runs on 127.0.0.1 and a free port.
 */
public class LicenseServer
{
    private final HttpServer m_objServer;
    public final List<String> m_listRequest = Collections.synchronizedList(new ArrayList<String>());

    public LicenseServer() throws IOException
    {
        m_objServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_objServer.createContext("/", objExchange -> {
            InputStream objIn = objExchange.getRequestBody();
            ByteArrayOutputStream objBody = new ByteArrayOutputStream();
            objIn.transferTo(objBody);
            m_listRequest.add(objBody.toString(StandardCharsets.UTF_8));
            objExchange.sendResponseHeaders(403, -1);
            objExchange.close();
        });
        m_objServer.start();
    }

    /** The address to give UpdateApplication.s_strServerAddress */
    public String getAddress()
    {
        return "http://127.0.0.1:" + m_objServer.getAddress().getPort() + "/license";
    }

    public void stop()
    {
        m_objServer.stop(0);
    }
}
