package com.minelor.engine.utils.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.minelor.project.GameHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * The game server is not rebuilt: a small server on this machine answers each case.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtHttpConnectionTest {
    /**
     * Every server-side encrypt and the SecurityUtils checks use this one IV, so the decrypting
     * side must use the same one for /login and /zipped to decode.
     */
    private static final byte[] IV = new byte[16];
    private HttpServer server;
    private String base;
    /**
     * The handler thread counts this down while the test thread swaps in a new latch between the
     * timeout and cancel cases; volatile makes the handler see the replacement.
     */
    private volatile CountDownLatch slowRequestArrived = new CountDownLatch(1);

    /**
     * AES-encrypts with the default key, then Base64-encodes without line breaks, giving the body
     * form the connection decodes in its default mode.
     */
    private static byte[] encrypt(byte[] plain) {
        byte[] aes = SecurityUtils.aesEncrypt(plain, NetUtils.getDefaultAesKey().getBytes(), IV);
        return Base64.encode(aes, Base64.NO_WRAP);
    }

    /**
     * The length must be given to sendResponseHeaders before the body is written, and closing the
     * stream ends the exchange; a null type leaves Content-Type unset for the /untyped case.
     */
    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void startServer() throws Exception {
        // The host is launched before any connection exists, because every test reads its results
        // from GameHost's engine log.
        GameHost.launch();
        // Port 0 lets the OS pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the request method, the Player header and the raw body into JSON, then encrypts
        // it, so one reply proves that all three arrived; the body is spliced in unescaped, so it
        // only works for simple bodies such as level=3.
        server.createContext("/login", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String json = "{\"method\":\"" + exchange.getRequestMethod() + "\",\"player\":\""
                    + exchange.getRequestHeaders().getFirst("Player") + "\",\"body\":\"" + body + "\"}";
            answer(exchange, 200, "application/json", encrypt(json.getBytes(StandardCharsets.UTF_8)));
        });
        // Unencrypted bytes under a JSON type: decryption yields no JSON, and the connection
        // reports the AES error while keeping status 200.
        server.createContext("/garbled", exchange -> answer(exchange, 200, "application/json", "not encrypted".getBytes()));
        // The payload is gzipped first and then encrypted, and the Zip header marks it, so the
        // client must decrypt before it inflates.
        server.createContext("/zipped", exchange -> {
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
                out.write("{\"zipped\":true}".getBytes());
            }
            exchange.getResponseHeaders().set("Zip", "zip");
            answer(exchange, 200, "application/json", encrypt(gz.toByteArray()));
        });
        // Unencrypted JSON that can only be read in EXT_HTTP_MODE_NOT_ENCRYPT.
        server.createContext("/plain", exchange -> answer(exchange, 200, "application/json", "{\"plain\":1}".getBytes()));
        server.createContext("/text", exchange -> answer(exchange, 200, "text/plain", "hello".getBytes()));
        server.createContext("/image", exchange -> answer(exchange, 200, "image/png", new byte[] {1, 2, 3, 4}));
        server.createContext("/missing", exchange -> answer(exchange, 404, "text/html", "no such page".getBytes()));
        server.createContext("/created", exchange -> answer(exchange, 201, "text/plain", "made".getBytes()));
        server.createContext("/untyped", exchange -> answer(exchange, 200, null, "raw".getBytes()));
        server.createContext("/file", exchange -> answer(exchange, 200, "application/octet-stream", new byte[30000]));
        // 22 << 20 is 22 × 1,048,576 = 23,068,672 bytes.
        server.createContext("/big", exchange -> answer(exchange, 200, "application/octet-stream", new byte[22 << 20]));
        // Replies with whatever Cookie header arrived and sets session=s42, so a second request
        // shows whether the client stored the cookie and sent it again.
        server.createContext("/cookie", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            exchange.getResponseHeaders().add("Set-Cookie", "session=s42; Path=/");
            answer(exchange, 200, "text/plain", ("cookie:" + cookie).getBytes());
        });
        // Counts down on arrival so the cancel case knows the request is in flight. It then sleeps
        // 3 s, far past the 0.3 timeout, and returns without replying if interrupted.
        server.createContext("/slow", exchange -> {
            slowRequestArrived.countDown();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            answer(exchange, 200, "text/plain", "late".getBytes());
        });
        // A cached pool lets a sleeping /slow handler run without holding up the other contexts.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once instead of waiting for a still-sleeping /slow exchange.
        server.stop(0);
    }

    /**
     * Uses the path as the second constructor argument as well, and turns on the common callback
     * that delivers the result calls the tests wait for.
     */
    private ExtHttpConnection get(String path) {
        ExtHttpConnection conn = new ExtHttpConnection(base + path, path);
        conn.setHasCommonCallBack(true);
        return conn;
    }

    @Test
    public void encryptedJsonFromAPostReachesTheEngine() throws Exception {
        ExtHttpConnection conn = new ExtHttpConnection("http://" + base + "/login", "login");
        conn.setRequestMethod("post");
        conn.setHeaderValue("Player", "p7");
        conn.setRequestBody("level=3");
        conn.setHasCommonCallBack(true);
        conn.setHasProgressCallBack(true);
        conn.start();
        // The expected JSON shows that the lowercase "post" went out as POST, and that the header
        // and body reached the server.
        GameHost.awaitEngine("jniCallLuaJsonCallback(200, {\"method\":\"POST\",\"player\":\"p7\",\"body\":\"level=3\"})");
        GameHost.awaitEngine("jniCallLuaProgressCallback(100.0");

        get("/garbled").start();
        // A body that fails to decrypt goes to the error callback, yet still carries the HTTP
        // status 200.
        GameHost.awaitEngine("jniCallLuaErrorCallback(200, Connection get null json, maybe AES Decryption Error)");

        get("/zipped").start();
        GameHost.awaitEngine("jniCallLuaJsonCallback(200, {\"zipped\":true})");

        ExtHttpConnection plain = get("/plain");
        // The mode setters take the enum's ordinal, not the enum itself.
        plain.setRequestMode(RequestMode.EXT_HTTP_MODE_NOT_ENCRYPT.ordinal());
        plain.start();
        GameHost.awaitEngine("jniCallLuaJsonCallback(200, {\"plain\":1})");
    }

    @Test
    public void contentTypeDecidesTheFormatAndErrorBodiesKeepTheirStatus() throws Exception {
        get("/text").start();
        // Content-Type chooses the callback: text/plain goes to the text callback, and image/png
        // goes to the binary callback with the byte count.
        GameHost.awaitEngine("jniCallLuaTextCallback(200, hello)");
        get("/image").start();
        GameHost.awaitEngine("jniCallLuaBinaryCallback(200, byte[4])");
        get("/missing").start();
        // Statuses 404 and 201 still deliver their bodies through the text callback with their own
        // status, and a missing Content-Type also falls back to text.
        GameHost.awaitEngine("jniCallLuaTextCallback(404, no such page)");
        get("/created").start();
        GameHost.awaitEngine("jniCallLuaTextCallback(201, made)");
        get("/untyped").start();
        GameHost.awaitEngine("jniCallLuaTextCallback(200, raw)");

        ExtHttpConnection forced = get("/text");
        // An explicit format overrides Content-Type, so the five bytes of "hello" arrive as
        // byte[5].
        forced.setRequsetFormat(RequestFormat.EXT_HTTP_BINARY.ordinal());
        forced.start();
        GameHost.awaitEngine("jniCallLuaBinaryCallback(200, byte[5])");
    }

    @Test
    public void downloadWritesTheFileAndReportsProgress() throws Exception {
        // None of the directories under autoup exist yet, so the download has to create the parent
        // directories before it writes.
        File target = new File(GameHost.application().getFilesDir(), "autoup/new/dir/pack.bin");
        ExtHttpConnection conn = get("/file");
        conn.setRequestMode(RequestMode.EXT_HTTP_MODE_DOWNLOAD.ordinal());
        conn.setTimeOut(5);
        conn.setLocalPath(target.getPath());
        conn.setHasProgressCallBack(true);
        conn.start();
        GameHost.awaitEngine("jniCallLuaDownloadCallback(200, " + target.getPath() + ")");
        assertEquals(30000, Files.size(target.toPath()));
        // The final progress call reports 100.0 with an empty byte array.
        GameHost.awaitEngine("jniCallLuaProgressCallback(100.0, byte[0])");

        // Past 21 MB the percentage still counts up.
        File big = new File(target.getParentFile(), "big.bin");
        conn = get("/big");
        conn.setRequestMode(RequestMode.EXT_HTTP_MODE_DOWNLOAD.ordinal());
        conn.setLocalPath(big.getPath());
        conn.setHasProgressCallBack(true);
        conn.start();
        GameHost.awaitEngine("jniCallLuaDownloadCallback(200, " + big.getPath() + ")");
        assertEquals(22 << 20, Files.size(big.toPath()));
        // The count must reach 2 because the first download already logged one 100.0 call.
        GameHost.await("the last progress", () -> GameHost.countEngine("jniCallLuaProgressCallback(100.0, byte[0])") == 2);
        // No negative percentage may appear during either download.
        assertEquals(0, GameHost.countEngine("jniCallLuaProgressCallback(-"));
    }

    @Test
    public void cookieSetByOneResponseIsSentWithTheNext() throws Exception {
        get("/cookie").start();
        // The first request carries no Cookie, so getFirst returns null and the body reads
        // cookie:null.
        GameHost.awaitEngine("jniCallLuaTextCallback(200, cookie:null)");
        get("/cookie").start();
        GameHost.awaitEngine("jniCallLuaTextCallback(200, cookie:session=s42)");
    }

    @Test
    public void timeoutCancelAndMalformedUrlReportErrors() throws Exception {
        ExtHttpConnection slow = get("/slow");
        slow.setTimeOut(0.3);
        slow.start();
        // A timeout reports status 0, since no response arrived.
        GameHost.awaitEngine("jniCallLuaErrorCallback(0, Connection Timout)");
        // Waiting 500 ms more checks that the timed-out request produces no second error callback.
        Thread.sleep(500);
        assertEquals(1, GameHost.countEngine("jniCallLuaErrorCallback"));

        // A new latch is needed because the timed-out request already counted the first one down.
        slowRequestArrived = new CountDownLatch(1);
        ExtHttpConnection cancelled = get("/slow");
        cancelled.start();
        // Waiting for arrival ensures that cancle acts on a request already in flight.
        assertTrue(slowRequestArrived.await(5, TimeUnit.SECONDS));
        cancelled.cancle();
        assertTrue(cancelled.isCanceled());
        GameHost.await("the cancelled request's error", () -> GameHost.countEngine("jniCallLuaErrorCallback") == 2);
        assertFalse(GameHost.engineCalls().toString().contains("late"));

        // The non-numeric ":port" makes the URL malformed; the constructor reports this through
        // jniLuaLError instead of throwing.
        new ExtHttpConnection("http://" + base + ":port/x", "bad");
        GameHost.awaitEngine("ExtHttpConnection.jniLuaLError(");
    }

    @Test
    public void securityUtilsEncryptDecryptHashAndEncode() throws Exception {
        // A null key selects the default key; the result is Base64 and then URL-encoded, as the
        // next lines rebuild it.
        String encrypted = SecurityUtils.aesDefaultEncrypt("secret text", null);
        String base64 = Base64.encodeToString(
                SecurityUtils.aesEncrypt("secret text".getBytes(), NetUtils.getDefaultAesKey().getBytes(), IV), Base64.NO_WRAP);
        assertEquals(URLEncoder.encode(base64, "UTF-8"), encrypted);
        // The string decrypt needs urlDecode first, while NetUtils accepts the raw Base64 bytes.
        assertEquals("secret text", SecurityUtils.aesDefaultDecrypt(SecurityUtils.urlDecode(encrypted).getBytes()));
        assertArrayEquals("secret text".getBytes(), NetUtils.aesDefaultDecryptData(base64.getBytes()));

        // "short key" is 9 bytes, not an AES key length, so encrypt and decrypt return null and
        // the string wrapper returns "".
        assertNull(SecurityUtils.aesEncrypt("x".getBytes(), "short key".getBytes(), IV));
        assertNull(SecurityUtils.aesDecrypt(Base64.decode(base64, Base64.NO_WRAP), "short key".getBytes(), IV));
        assertEquals("", SecurityUtils.aesDefaultEncrypt("x", "short key"));

        assertEquals("900150983CD24FB0D6963F7D28E17F72", SecurityUtils.md5Encode("abc"));
        assertEquals("aGk=", SecurityUtils.encodeBase64("hi"));
        // Space becomes +, and & and = are percent-encoded, matching URLEncoder's form encoding.
        assertEquals("a+b%26c%3D", SecurityUtils.urlEncode("a b&c="));
        assertEquals("a b&c=", SecurityUtils.urlDecode("a+b%26c%3D"));
    }
}
