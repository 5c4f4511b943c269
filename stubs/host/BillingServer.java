// Stands in for the payment SDK's billing server: the buy URL that Charge.xml gives
// (http://127.0.0.1:38089/buy; its requests carry Pi, uAccount and VERICODE) and the device-log
// POST (the setting billing.logUrl, which the test build points here). It listens on 127.0.0.1
// only and answers every buy request "unpaid" (a failure result) unless a test calls setPaid(true).
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingServer {
    public static final int PORT = 38089;

    private final HttpServer server;
    private volatile boolean paid;
    /** The query strings of the buy requests, in order. */
    public final List<String> buys = Collections.synchronizedList(new ArrayList<String>());
    /** The number of log reports received. */
    public volatile int logs;

    private BillingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/buy", exchange -> {
            buys.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
            answer(exchange, paid ? "hRet=0\rstatus=ok" : "hRet=-1\rstatus=unpaid");
        });
        server.createContext("/charging/log/accessGameLog", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            logs++;
            answer(exchange, "");
        });
    }

    public static BillingServer start() throws IOException {
        BillingServer billing = new BillingServer();
        billing.server.start();
        return billing;
    }

    /** A test's own call: from now on the buy requests are answered "paid". */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
