// Stand-in for the app's cloud web service (README: stubs/example/cloud/).
package example.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's cloud web service, https://sync.service.example/BHMCWebAPI/ (and the other
 * *.example hosts the code names): an HTTPS server on 127.0.0.1 doing the work of every endpoint the
 * app calls (see {@link CloudApi}). The app keeps its URLs; {@link CloudSetup#prepareJvm()} points the
 * host names at 127.0.0.1 and makes the JVM trust the server's own certificate.
 *
 * <p>In tests: {@code CloudServer.start(443)} ... {@code CloudServer.stop()}. Standalone:
 * {@code java -Djdk.net.hosts.file=target/cloud/hosts -cp <classes>:gson.jar:jbcrypt.jar example.cloud.CloudServer [port]}.
 *
 * <p>Files: target/cloud (certificate, trust store, hosts file; master data lists by download key from
 * master-data.json when present), target/cloud-outbox.txt (mails the service sends). Settings (system
 * properties): cloud.state (JSON file the state is kept in; none = memory only; standalone default
 * target/cloud/state.json), cloud.maxSyncVersion.
 */
public final class CloudServer {

    /**
     * Name prefix of the thread that holds a running server; found through the JVM's thread list, so
     * a second class loader (e.g. another Robolectric sandbox) sees the running server and can stop it.
     */
    private static final String CONTROL = "cloud-server-control:";

    private CloudServer() {
    }

    /** Prepares the JVM (see {@link CloudSetup#prepareJvm()}) and starts the server; does nothing when it already runs. */
    public static void start(int port) throws IOException {
        synchronized (System.getProperties()) {
            Thread running = control();
            if (running != null) {
                if (!running.getName().equals(CONTROL + port)) {
                    throw new IOException("cloud server already runs: " + running.getName());
                }
                return;
            }
            CloudSetup.prepareJvm();
            String state = System.getProperty("cloud.state");
            CloudStore opened = CloudStore.open(state == null ? null : new File(state).getAbsoluteFile(),
                    outboxFile(),
                    new File(CloudSetup.dir(), "master-data.json"));
            final CloudApi api = new CloudApi(opened);
            final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            try {
                server.setHttpsConfigurator(new HttpsConfigurator(CloudSetup.serverContext()));
            } catch (Exception e) {
                throw new IOException("cannot load " + CloudSetup.keyStoreFile(), e);
            }
            final ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "cloud-server");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.createContext("/", exchange -> handle(exchange, opened, api));
            server.start();
            Thread control = new Thread(() -> {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException stopRequested) {
                    // stop() interrupts this thread
                } finally {
                    server.stop(0);
                    executor.shutdown();
                }
            }, CONTROL + port);
            control.setDaemon(true);
            control.start();
            System.out.println("CloudServer: https://" + CloudSetup.HOSTS.get(0) + (port == 443 ? "" : ":" + port)
                    + "/BHMCWebAPI/ on 127.0.0.1:" + port + ", outbox " + outboxFile());
        }
    }

    /** Stops the server running in this JVM; its in-memory state is dropped. */
    public static void stop() {
        synchronized (System.getProperties()) {
            Thread running = control();
            if (running == null) {
                return;
            }
            running.interrupt();
            try {
                running.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static Thread control() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith(CONTROL) && t.isAlive()) {
                return t;
            }
        }
        return null;
    }

    /** The file the forgot-password (and other) mails are appended to: target/cloud-outbox.txt. */
    public static File outboxFile() {
        return new File("target" + File.separator + "cloud-outbox.txt").getAbsoluteFile();
    }

    /**
     * Standalone: {@code CloudServer [port]} prepares the files and serves until killed (state kept in
     * target/cloud/state.json unless -Dcloud.state says otherwise); {@code CloudServer prepare} only
     * writes certificate, trust store and hosts file.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("prepare")) {
            CloudSetup.prepareJvm();
            System.out.println("hosts file  " + CloudSetup.hostsFile());
            System.out.println("trust store " + CloudSetup.trustStoreFile() + " (PKCS12, password " + CloudSetup.STORE_PASSWORD + ")");
            return;
        }
        if (System.getProperty("cloud.state") == null) {
            System.setProperty("cloud.state", new File(CloudSetup.dir(), "state.json").getPath());
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(CloudServer::stop));
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange exchange, CloudStore store, CloudApi api) throws IOException {
        CloudApi.Reply reply;
        String path = exchange.getRequestURI().getPath();
        try {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String route = path == null ? "" : path.toLowerCase(Locale.ROOT);
            String base = "/bhmcwebapi/";
            if (!route.startsWith(base)) {
                reply = CloudApi.notFound();
            } else {
                route = route.substring(base.length());
                while (route.endsWith("/")) {
                    route = route.substring(0, route.length() - 1);
                }
                synchronized (store) {
                    reply = api.route(exchange.getRequestMethod(), route, query(exchange.getRequestURI().getRawQuery()),
                            body, exchange.getRequestHeaders().getFirst("Authorization"));
                    store.save();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new CloudApi.Reply(500, "{\"Message\":\"An error has occurred.\"}", "application/json; charset=utf-8");
        }
        System.out.println("CloudServer: " + exchange.getRequestMethod() + " " + path + " -> " + reply.status);
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                result.putIfAbsent(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                result.putIfAbsent(key, value);
            }
        }
        return result;
    }
}
