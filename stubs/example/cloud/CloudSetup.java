// Stand-in for the app's cloud web service (README: stubs/example/cloud/).
package example.cloud;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the network set-up of the app's cloud web service (BHMCWebAPI).
 * The app keeps its https://*.example URLs; this class points them at the local {@link CloudServer}:
 * a self-signed certificate for every *.example host the code names (target/cloud/keystore.p12),
 * a trust store holding the JDK's CA certificates plus that certificate (target/cloud/truststore.p12),
 * and a hosts file for -Djdk.net.hosts.file mapping those hosts to 127.0.0.1 (target/cloud/hosts).
 */
public final class CloudSetup {

    /** Every host name the app's code calls (core.webservices, registration/login screens, DataPrivacyActivity). */
    public static final List<String> HOSTS = Arrays.asList(
            "sync.service.example",
            "sync.example",
            "webapi.example",
            "sync.registration-service.example",
            "sync.registration.example",
            "sync.api.example",
            "sync.vendor-cloud.example");

    public static final String STORE_PASSWORD = "changeit";

    private CloudSetup() {
    }

    /** Directory for certificate, trust store and hosts file: target/cloud. */
    public static File dir() {
        return new File("target" + File.separator + "cloud").getAbsoluteFile();
    }

    public static File keyStoreFile() {
        return new File(dir(), "keystore.p12");
    }

    public static File trustStoreFile() {
        return new File(dir(), "truststore.p12");
    }

    public static File hostsFile() {
        return new File(dir(), "hosts");
    }

    /**
     * Writes the certificate, trust store and hosts file when they are missing, then makes this JVM
     * trust the certificate (javax.net.ssl.trustStore* properties and the default SSLContext) and
     * names the hosts file in jdk.net.hosts.file. That property only works when it is set before the
     * JVM's first name lookup, so it also belongs on the java command line / surefire argLine.
     */
    public static synchronized void prepareJvm() throws IOException {
        File dir = dir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // several JVMs (test forks) may prepare at once
        try (RandomAccessFile lockFile = new RandomAccessFile(new File(dir, ".lock"), "rw")) {
            FileLock lock = lockFile.getChannel().lock();
            try {
                if (!keyStoreFile().isFile()) {
                    generateKeyStore();
                    trustStoreFile().delete();
                }
                if (!trustStoreFile().isFile()) {
                    writeTrustStore();
                }
                writeHostsFile();
            } finally {
                lock.release();
            }
        }
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        if (System.getProperty("jdk.net.hosts.file") == null) {
            System.setProperty("jdk.net.hosts.file", hostsFile().getPath());
        }
        try {
            // In case the default context was built before the properties were set.
            SSLContext context = clientContext();
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new IOException("cannot load " + trustStoreFile(), e);
        }
        checkResolution();
    }

    /** SSL context of the server: the key and certificate in keystore.p12. */
    static SSLContext serverContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile())) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static SSLContext clientContext() throws Exception {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStoreFile())) {
            trustStore.load(in, STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    private static void generateKeyStore() throws IOException {
        File tmp = new File(dir(), "keystore.p12.tmp");
        tmp.delete();
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < HOSTS.size(); i++) {
            san.append(i == 0 ? "" : ",").append("dns:").append(HOSTS.get(i));
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        List<String> command = new ArrayList<>(Arrays.asList(keytool, "-genkeypair", "-alias", "cloud",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOSTS.get(0) + ", OU=Cloud stand-in, O=example",
                "-ext", san.toString(),
                "-keystore", tmp.getPath(), "-storetype", "PKCS12",
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD, "-noprompt"));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        int exit;
        try {
            exit = process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("keytool interrupted", e);
        }
        if (exit != 0 || !tmp.isFile()) {
            throw new IOException("keytool failed (" + exit + "): " + new String(output, StandardCharsets.UTF_8));
        }
        Files.move(tmp.toPath(), keyStoreFile().toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** The JDK's CA certificates plus the server certificate, so other HTTPS keeps working. */
    private static void writeTrustStore() throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile())) {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            }
            Certificate certificate = keyStore.getCertificate("cloud");
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            File cacerts = new File(System.getProperty("java.home"), "lib" + File.separator + "security" + File.separator + "cacerts");
            if (cacerts.isFile()) {
                try {
                    KeyStore jdk = KeyStore.getInstance(cacerts, STORE_PASSWORD.toCharArray());
                    for (Enumeration<String> aliases = jdk.aliases(); aliases.hasMoreElements(); ) {
                        String alias = aliases.nextElement();
                        if (jdk.isCertificateEntry(alias)) {
                            trustStore.setCertificateEntry(alias, jdk.getCertificate(alias));
                        }
                    }
                } catch (Exception e) {
                    System.err.println("CloudSetup: JDK cacerts not copied: " + e);
                }
            }
            trustStore.setCertificateEntry("cloud-example", certificate);
            File tmp = new File(dir(), "truststore.p12.tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                trustStore.store(out, STORE_PASSWORD.toCharArray());
            }
            Files.move(tmp.toPath(), trustStoreFile().toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot write " + trustStoreFile(), e);
        }
    }

    /** /etc/hosts (localhost, this machine's name) followed by the *.example hosts on 127.0.0.1. */
    private static void writeHostsFile() throws IOException {
        StringBuilder text = new StringBuilder();
        File etcHosts = new File("/etc/hosts");
        if (etcHosts.isFile()) {
            text.append(new String(Files.readAllBytes(etcHosts.toPath()), StandardCharsets.UTF_8));
            if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                text.append('\n');
            }
        } else {
            text.append("127.0.0.1 localhost\n");
        }
        text.append("# cloud web service stand-in (example.cloud.CloudServer)\n127.0.0.1");
        for (String host : HOSTS) {
            text.append(' ').append(host);
        }
        text.append('\n');
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        File hosts = hostsFile();
        if (hosts.isFile() && Arrays.equals(bytes, Files.readAllBytes(hosts.toPath()))) {
            return;
        }
        File tmp = new File(dir(), "hosts.tmp");
        Files.write(tmp.toPath(), bytes);
        Files.move(tmp.toPath(), hosts.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static void checkResolution() {
        try {
            InetAddress address = InetAddress.getByName(HOSTS.get(0));
            if (!address.isLoopbackAddress()) {
                System.err.println("CloudSetup: " + HOSTS.get(0) + " resolves to " + address
                        + "; start the JVM with -Djdk.net.hosts.file=" + hostsFile().getPath());
            }
        } catch (IOException e) {
            System.err.println("CloudSetup: " + HOSTS.get(0) + " does not resolve (" + e
                    + "); start the JVM with -Djdk.net.hosts.file=" + hostsFile().getPath());
        }
    }
}
