/*
 * Stand-in for the CRM servers the app calls at fixed hosts (crm.example, mis.example,
 * mis.crm.example, mis.channel-crm.example, home.example). It listens on 127.0.0.1 and is reached
 * as the JVM's HTTP and HTTPS proxy: plain HTTP arrives as absolute-URI requests, HTTPS as CONNECT,
 * after which it terminates TLS with a certificate made at start (keytool) for those hosts.
 * Endpoints live in CrmApi / CrmNearbyApi over the in-memory CrmStore.
 *
 * In-process: new CrmServer().start(); CrmServer.useAsProxy(server); ... server.stop().
 * Standalone: java -cp <classes + fastjson + stubs/data> stubs.crm.CrmServer [port]
 */
package stubs.crm;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class CrmServer {

    static final String[] HOSTS = {"crm.example", "mis.example", "mis.crm.example",
            "mis.channel-crm.example", "home.example"};
    private static final char[] PASS = "changeit".toCharArray();
    private static File keyStoreFile, trustStoreFile;
    private static SSLContext serverTls, clientTls;

    private final CrmStore store = new CrmStore();
    private final CrmApi api = new CrmApi(store);
    private ServerSocket server;
    private ExecutorService pool;
    private final Set<Socket> live = ConcurrentHashMap.newKeySet();
    private final int requestedPort;

    public CrmServer() {
        this(0);
    }

    public CrmServer(int port) {
        this.requestedPort = port;
    }

    public synchronized CrmServer start() throws IOException {
        initTls();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "crm-stub");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket ss = server;
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    final Socket s = ss.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The APK a client with this version installed holds (what a patch upgrade starts from). */
    public byte[] apkFor(int versionCode) {
        return api.apkFor(versionCode);
    }

    /** The patch from the APK of this installed version to the latest. */
    public byte[] patchFrom(int versionCode) {
        return api.patchFrom(versionCode);
    }

    /** Makes about/checkUpgrade offer the latest version to an older one installed (off at start). */
    public void offerUpgrade(boolean offer) {
        api.upgradeOffered = offer;
    }

    public synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket s : live) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /** Trust store (PKCS12, password "changeit") holding the certificate the server presents. */
    public static File trustStore() {
        return trustStoreFile;
    }

    /**
     * Points this JVM's HTTP and HTTPS traffic at the running server and trusts its certificate
     * (system properties, plus the default HttpsURLConnection socket factory in case the default
     * SSL context was already made before the properties were set).
     */
    public static void useAsProxy(CrmServer s) {
        String port = String.valueOf(s.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
    }

    public static void main(String[] args) throws Exception {
        CrmServer s = new CrmServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("CRM stand-in listening on 127.0.0.1:" + s.port());
        System.out.println("  proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port());
        System.out.println("  trust: -Djavax.net.ssl.trustStore=" + trustStoreFile
                + " -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12");
        System.out.println("  curl:  curl --proxy http://127.0.0.1:" + s.port() + " --cacert "
                + new File(trustStoreFile.getParentFile(), "crm-stub.pem") + " ...");
        Thread.currentThread().join();
    }

    // ---- TLS material ----

    private static synchronized void initTls() throws IOException {
        if (serverTls != null) {
            return;
        }
        try {
            File dir = Files.createTempDirectory("crm-stub-tls").toFile();
            keyStoreFile = new File(dir, "server.p12");
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : HOSTS) {
                san.append("dns:").append(h).append(',');
            }
            san.append("dns:localhost,ip:127.0.0.1");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "crm", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=crm.example, O=CRM stand-in",
                    "-ext", san.toString(), "-keystore", keyStoreFile.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).start();
            byte[] log = readAll(p.getInputStream());
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(log, StandardCharsets.UTF_8));
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                ks.load(in, PASS);
            }
            Certificate cert = ks.getCertificate("crm");
            KeyStore ts = KeyStore.getInstance("PKCS12");
            ts.load(null, PASS);
            ts.setCertificateEntry("crm-stub", cert);
            trustStoreFile = new File(dir, "trust.p12");
            try (OutputStream out = new FileOutputStream(trustStoreFile)) {
                ts.store(out, PASS);
            }
            try (OutputStream out = new FileOutputStream(new File(dir, "crm-stub.pem"))) {
                out.write(("-----BEGIN CERTIFICATE-----\n"
                        + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(cert.getEncoded())
                        + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS);
            serverTls = SSLContext.getInstance("TLS");
            serverTls.init(kmf.getKeyManagers(), null, null);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ts);
            clientTls = SSLContext.getInstance("TLS");
            clientTls.init(null, tmf.getTrustManagers(), null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS setup failed", e);
        }
    }

    // ---- HTTP/1.1 over the proxy connection ----

    /** One parsed request. Header names are lower case; params merge the query and a form body. */
    static final class Req {
        String method, host, path, query;
        final Map<String, String> headers = new HashMap<String, String>();
        final Map<String, String> params = new LinkedHashMap<String, String>();
        byte[] body = new byte[0];
        /** Multipart file parts by field name (UploadService). */
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        CrmStore.User user;
        CrmStore.Session session;
        /** Set when the "key" header decrypted with the device's synced key: answers use it. */
        String aesKey;

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        int pi(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A non-envelope answer (files, images, pages). */
    static final class Raw {
        int status = 200;
        String reason = "OK", contentType = "application/octet-stream";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        boolean headOnly;
    }

    private void serve(Socket s) {
        live.add(s);
        try {
            s.setSoTimeout(60000);
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            handle(s, in, s.getOutputStream(), null);
        } catch (IOException ignored) {
        } finally {
            live.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void handle(Socket s, BufferedInputStream in, OutputStream out, String tunnelHost) throws IOException {
        while (true) {
            String line = readLine(in);
            if (line == null) {
                return;
            }
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split(" ");
            if (parts.length < 3) {
                return;
            }
            Req r = new Req();
            r.method = parts[0].toUpperCase(Locale.ROOT);
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int c = h.indexOf(':');
                if (c > 0) {
                    r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
            }
            if ("CONNECT".equals(r.method)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = parts[1].contains(":") ? parts[1].substring(0, parts[1].lastIndexOf(':')) : parts[1];
                // A client sends its hello only after the 200, so the buffered reader holds none of
                // it: the TLS socket reads it from the connection itself. (Bytes that have reached
                // the connection meanwhile are not taken out here.) This plain form is also the one
                // Conscrypt (Robolectric's first provider) offers.
                SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                tls.setUseClientMode(false);
                handle(tls, new BufferedInputStream(tls.getInputStream()), tls.getOutputStream(), host);
                return;
            }
            String target = parts[1];
            if (target.startsWith("http://") || target.startsWith("https://")) {
                String rest = target.substring(target.indexOf("://") + 3);
                int slash = rest.indexOf('/');
                String authority = slash < 0 ? rest : rest.substring(0, slash);
                String pathAndQuery = slash < 0 ? "/" : rest.substring(slash);
                r.host = authority.replaceAll(":\\d+$", "");
                int q = pathAndQuery.indexOf('?');
                r.path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
                r.query = q < 0 ? null : pathAndQuery.substring(q + 1);
            } else {
                int q = target.indexOf('?');
                r.path = q < 0 ? target : target.substring(0, q);
                r.query = q < 0 ? null : target.substring(q + 1);
                String h = r.headers.get("host");
                r.host = h != null ? h.replaceAll(":\\d+$", "") : tunnelHost;
            }
            r.path = r.path == null || r.path.isEmpty() ? "/" : r.path.replaceAll("/{2,}", "/");
            r.body = readBody(in, r.headers);
            parseParams(r);
            byte[] resp = respond(r);
            out.write(resp);
            out.flush();
            if ("close".equalsIgnoreCase(r.headers.get("connection"))) {
                return;
            }
        }
    }

    private byte[] respond(Req r) {
        Object result;
        try {
            result = api.dispatch(r);
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = CrmApi.error("-1008001", "系统异常，请稍后重试", null);
        }
        Raw raw;
        if (result instanceof Raw) {
            raw = (Raw) result;
        } else {
            String json = ((JSONObject) result).toJSONString();
            String key = r.aesKey;
            raw = new Raw();
            raw.contentType = "application/json;charset=UTF-8";
            raw.body = (key != null ? aesEncrypt(key, json) : json).getBytes(StandardCharsets.UTF_8);
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(raw.status).append(' ').append(raw.reason)
                .append("\r\nContent-Type: ").append(raw.contentType)
                .append("\r\nContent-Length: ").append(raw.body.length).append("\r\n");
        for (Map.Entry<String, String> h : raw.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        head.append("\r\n");
        byte[] h = head.toString().getBytes(StandardCharsets.UTF_8);
        boolean noBody = "HEAD".equals(r.method) || raw.headOnly;
        byte[] all = new byte[h.length + (noBody ? 0 : raw.body.length)];
        System.arraycopy(h, 0, all, 0, h.length);
        if (!noBody) {
            System.arraycopy(raw.body, 0, all, h.length, raw.body.length);
        }
        return all;
    }

    static String imei(Req r) {
        String v = r.headers.get("imei");
        try {
            return v == null ? "" : URLDecoder.decode(v, "UTF-8");
        } catch (Exception e) {
            return v;
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (String size; (size = readLine(in)) != null; ) {
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while (true) {
                        String t = readLine(in);
                        if (t == null || t.isEmpty()) {
                            break;
                        }
                    }
                    break;
                }
                out.write(readN(in, n));
                readLine(in);
            }
            return out.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : readN(in, Integer.parseInt(len.trim()));
    }

    private static void parseParams(Req r) throws IOException {
        if (r.query != null) {
            parseForm(r.query, r.params);
        }
        String type = r.headers.get("content-type");
        if (type == null || r.body.length == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(r.body, StandardCharsets.US_ASCII), r.params);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int e = pair.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? pair : pair.substring(0, e), "UTF-8");
            into.put(k, e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(Req r, String boundary) {
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String head = part.substring(0, sep);
            String content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.put(r.files.containsKey(m.group(1)) ? m.group(1) + r.files.size() : m.group(1), bytes);
            } else {
                r.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        try {
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    b.write(c);
                }
            }
        } catch (SocketException e) {
            return null;
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return b.toString("UTF-8");
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int k = in.read(buf, off, n - off);
            if (k < 0) {
                throw new IOException("body cut short");
            }
            off += k;
        }
        return buf;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---- the protocol's crypto (mirrors the app's unit.http.encrypt) ----

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Base64(iv + AES/CBC/PKCS5Padding), key = first 16 bytes of SHA-256(key text). */
    static String aesEncrypt(String key, String plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
            byte[] body = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[16 + body.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(body, 0, all, 16, body.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String aesDecrypt(String key, String encoded) throws Exception {
        byte[] all = Base64.getMimeDecoder().decode(encoded.trim());
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(all, 0, 16));
        return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec aesKey(String key) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(d, 0, 16, "AES");
    }

    static String rsaDecrypt(PrivateKey key, String base64) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
    }

    static String publicKeyText(PublicKey key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    static String sha1Hex(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
