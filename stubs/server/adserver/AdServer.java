/*
 * Stand-in ad server (the ad service is not rebuilt): serves a folder of ad data on loopback.
 * GET /servlet/adbnMobileBanner answers <s>.json of the folder; any other path, the file at that
 * path under the folder (the images); 404 where there is no such file. It prints each request line.
 * Point the SDK at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Run: java adserver.AdServer <folder> [<port>]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class AdServer {
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                System.out.println(exchange.getRequestMethod() + " " + uri);
                File file = new File(folder, uri.getPath());
                if (uri.getPath().equals("/servlet/adbnMobileBanner")) {
                    String s = "";
                    for (String pair : String.valueOf(uri.getQuery()).split("&")) {
                        if (pair.startsWith("s=")) {
                            s = pair.substring(2);
                        }
                    }
                    file = new File(folder, s + ".json");
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
                if (file.isFile()) {
                    byte[] data = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, data.length);
                    exchange.getResponseBody().write(data);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
    }
}
