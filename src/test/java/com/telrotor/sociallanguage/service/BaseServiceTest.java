/*
 * Checks the result codes services return when the transport fails: 400 for no server or an HTTP
 * error status, and 402 for a reply that is not JSON. Each test first points ServiceUtil at its
 * own address.
 */
package com.telrotor.sociallanguage.service;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.utils.ServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

    @Test
    public void noServerOrHttpErrorGives400() throws Exception {
        int closedPort;
        // Binding port 0 on loopback and then closing the socket yields a port with no listener,
        // so the request below finds nothing to connect to.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        ServiceUtil.setServerType("127.0.0.1:" + closedPort, "127.0.0.1");
        assertEquals(400, new ResetPasswordService().request("ann@example.com").resultCode);

        // The stand-in serves /privacy as a page: a POST to it is answered 404.
        String page = TestServers.backend().baseUrl() + "/privacy";
        assertEquals(400, new LoadAwardService().request(page, "1", "s").resultCode);
    }

    @Test
    public void replyThatIsNotJsonGives402() throws Exception {
        // A throwaway server on an ephemeral port that answers every path with status 200 and an
        // HTML page.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", ex -> {
            byte[] body = "<html><body>Please sign in to the network</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        portal.start();
        try {
            ServiceUtil.setServerType("127.0.0.1:" + portal.getAddress().getPort(), "127.0.0.1");
            assertEquals(402, new ResetPasswordService().request("ann@example.com").resultCode);
        } finally {
            // Stopped in finally so the server is shut down even when the assertion fails.
            portal.stop(0);
        }
    }
}
