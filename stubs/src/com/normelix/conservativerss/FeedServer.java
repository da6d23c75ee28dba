/*
 * Stand-in for the news sites whose feeds SourceController names; they can't be reached here.
 * It serves the files of one folder on 127.0.0.1, over http on port 80 and https on port 443, as
 * the app's URLs carry no port. A URL is answered with the file <folder>/<host><path>, followed by
 * ?<query> where the URL has a query: http://feeds.feedburner.com/newsportal/new is
 * <folder>/feeds.feedburner.com/newsportal/new, and https://www.newsportal.example/rss.xml?category=3
 * is <folder>/www.newsportal.example/rss.xml?category=3. Such a file is sent with status 200; a URL
 * with no file gets 404. stubs/hosts points the hosts at this machine, and the https certificate
 * is stubs/feeds.p12, which the JVM also takes as its trust store (surefire's argLine).
 */
package com.normelix.conservativerss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FeedServer {

    private final Path folder;
    private final HttpServer http;
    private final HttpsServer https;

    public FeedServer(Path folder) throws Exception {
        this.folder = folder;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http.createContext("/", this::serve);
        https.createContext("/", this::serve);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Path file = file(folder, exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestURI());
        if (Files.isRegularFile(file)) {
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    // The file that answers a URL with this host, path and query.
    static Path file(Path folder, String host, URI uri) {
        return folder.resolve(host + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
    }

    // The trust store named in the argLine holds the server's key too.
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        // The default provider's TLS: under Robolectric that is Conscrypt, as for the app's client.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
