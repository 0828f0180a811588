package radioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the station-list and stream server, on 127.0.0.1 at the port that R.string.url
 * names: /stations serves stubs/server/stations.txt, /stream/... an endless paced byte stream,
 * /privacy the privacy page, anything else 404.
 */
public class StationServer {

    public static final int PORT = 8123;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Station server on http://127.0.0.1:" + PORT + "/stations");
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) { Thread t = new Thread(r); t.setDaemon(true); return t; }
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException { serve(exchange); }
        });
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (OutputStream out = exchange.getResponseBody()) {
            if (path.equals("/stations")) {
                send(exchange, out, Files.readAllBytes(Paths.get("stubs/server/stations.txt")), "text/plain");
            } else if (path.equals("/privacy")) {
                send(exchange, out, "<h1>Privacy policy</h1><p>The app keeps your favourites on the device only.</p>".getBytes(), "text/html");
            } else if (path.startsWith("/stream/")) {
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
                // 16 KB a second until the client hangs up
                byte[] block = new byte[1600];
                while (true) { out.write(block); out.flush(); Thread.sleep(100); }
            } else {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            }
        } catch (IOException | InterruptedException e) {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, OutputStream out, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        out.write(body);
    }
}
