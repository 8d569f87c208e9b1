package dataserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the schedule data server (BuildConfig.HOST_DATA), which can't be had here: serves
 * GET /v2/schedules/ on loopback with the JSON report file that its user names, read anew at each
 * request; 404 while the file is missing. Usage: DataServer REPORT.json PORT
 */
public class DataServer {

    public static HttpServer start(Path report, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/schedules/", exchange -> {
            boolean found = "GET".equals(exchange.getRequestMethod()) && "/v2/schedules/".equals(exchange.getRequestURI().getPath()) && Files.isReadable(report);
            byte[] body = found ? Files.readAllBytes(report) : "no report".getBytes();
            exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + args[1] + "/v2/schedules/");
    }
}
