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
 * so a test can see what the app asked. Runs on 127.0.0.1, on a free port in the tests.
 * Start: LicenseServer <port> (the README runs it).
 */
public class LicenseServer
{
    private final HttpServer m_objServer;
    public final List<String> m_listRequest = Collections.synchronizedList(new ArrayList<String>());

    public LicenseServer() throws IOException
    {
        this(0);
    }

    /** On nPort; 0 takes a free one */
    public LicenseServer(int nPort) throws IOException
    {
        m_objServer = HttpServer.create(new InetSocketAddress("127.0.0.1", nPort), 0);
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

    public static void main(String[] args) throws Exception
    {
        System.out.println("LicenseServer on " + new LicenseServer(Integer.parseInt(args[0])).getAddress());
        Thread.currentThread().join();
    }
}
