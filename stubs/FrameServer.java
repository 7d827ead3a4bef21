/*
 * Stand-in for the remote frame server, the one outside host that netformwork talks to. It is not
 * part of the library: it serves the tests and the example on this machine.
 *
 * It listens on 127.0.0.1 at the port given on its command line and answers every POST, in origin
 * form (a plain socket) or in absolute form (so it plays the HTTP proxy too). It decodes the request
 * frame with KCodeEngine and answers with a frame that keeps the request's function numbers, session
 * id, flags and user id, carries the request's command version as the server's, and echoes the
 * request body. A request that is not a frame gets 400.
 */
package stubs;

import com.fennovik.commons.netformwork.coder.KCodeEngine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class FrameServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", FrameServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] reply = new byte[0];
        try {
            KCodeEngine engine = KCodeEngine.create();
            byte[][] request = engine.decode(exchange.getRequestBody().readAllBytes());
            if (null != request) {
                ByteBuffer header = ByteBuffer.wrap(request[0]);
                byte cmdVersion = header.get(), compress = header.get(), encrypt = header.get();
                short mainFunc = header.getShort(), subFunc = header.getShort();
                int sessionID = header.getInt();
                byte[] userId = new byte[8];
                header.get(userId);
                reply = engine.encode(mainFunc, subFunc, sessionID, cmdVersion, compress, encrypt, userId, request[1]);
            }
        } catch (Exception e) {
            System.err.println("frame server: " + e);
        }
        exchange.sendResponseHeaders(reply.length > 0 ? 200 : 400, reply.length > 0 ? reply.length : -1);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("frame server stand-in listening on 127.0.0.1:" + args[0]);
    }
}
