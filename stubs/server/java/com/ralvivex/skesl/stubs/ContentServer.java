/*
 * Stand-in for the app's content servers (the *.example hosts its audio, video and images come
 * from). A small HTTP file server on this machine: it answers GET http://<host>/<path> with the
 * file <folder>/<host>/<path>, and 404 when there is none. The app's URLs stay as written: Java's
 * standard proxy settings (http.proxyHost/http.proxyPort) send its plain-http traffic here.
 * Run alone: java ... com.ralvivex.skesl.stubs.ContentServer <folder> <port>
 */
package com.ralvivex.skesl.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentServer {

    private final HttpServer server;
    private final File folder;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private ContentServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port and points the JVM's plain-http traffic at it. */
    public static ContentServer start(File folder) throws IOException {
        ContentServer contentServer = new ContentServer(folder, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(contentServer.server.getAddress().getPort()));
        return contentServer;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** "host/path" of each request received, in order. */
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        requests.add(host + path);
        File file = new File(new File(folder, host), path);
        boolean found = "GET".equals(exchange.getRequestMethod()) && !path.contains("..") && file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        if (found) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        new ContentServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("serving " + args[0] + " on 127.0.0.1:" + args[1]);
    }
}
