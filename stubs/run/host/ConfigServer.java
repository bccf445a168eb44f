// Stand-in for the ad config server, which can't be had here: an HTTPS server on this machine that
// answers POST /agao.do with the JSON config it holds for the posted bid, the file <bid>.json in its
// folder, and 404 for a bid it holds none for. The app's config URL stays as written and reaches it
// through the JVM's https proxy settings: a tunnel here takes the proxy's CONNECT. Its key, for the
// URL's host, is made at build time (target/config-server.p12), and the JVM trusts it.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ConfigServer {

    public final AtomicInteger requests = new AtomicInteger();

    private final HttpsServer server;
    private final ServerSocket tunnel;

    public ConfigServer(final File folder) throws Exception {
        SSLContext ssl = sslContext();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/agao.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String bid = null;
                for (String pair : form.split("&")) {
                    if (pair.startsWith("bid=")) {
                        bid = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                    }
                }
                File config = bid == null ? null : new File(folder, bid + ".json");
                if (!exchange.getRequestMethod().equals("POST")) {
                    exchange.sendResponseHeaders(405, -1);
                } else if (config == null || !config.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(config.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!tunnel.isClosed()) {
                    try {
                        connect(tunnel.accept());
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** The build's key, and a trust in its certificate alone. */
    private static SSLContext sslContext() throws Exception {
        char[] password = "config".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/config-server.p12")) {
            keys.load(in, password);
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("config", keys.getCertificate("config"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return ssl;
    }

    /** Answers the proxy's CONNECT, whatever host it names, then joins the client to the HTTPS server. */
    private void connect(final Socket client) throws IOException {
        InputStream in = client.getInputStream();
        for (int last = 0; last != 0x0d0a0d0a; ) {
            int c = in.read();
            if (c < 0) {
                client.close();
                return;
            }
            last = (last << 8) | c;
        }
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        final Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
        pipe(client, target);
        pipe(target, client);
    }

    private static void pipe(final Socket from, final Socket to) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    from.getInputStream().transferTo(to.getOutputStream());
                } catch (IOException e) {
                    // the other side has closed
                }
                try {
                    from.close();
                    to.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        try {
            tunnel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        server.stop(0);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }
}
