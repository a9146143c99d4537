/*
 * Tests the bundled library's public calls under Robolectric with native graphics: the SQL store,
 * the background worker, HTTP requests and downloads, the update check, view-binding and
 * preference delegates, Glide helpers and transforms, and small text, view, reflection and colour
 * helpers. Network tests use a loopback server from serve(); the update check also passes through
 * tlsProxy(), which acts as an https proxy and forwards the decrypted traffic to that server. Both
 * append each request to requests, which tests read to prove a call was or was not made. drain()
 * waits for the library's worker, and stop() undoes per-test global settings.
 */
package com.selsaza;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleRegistry;
import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.selsaza.core.helper._Subscribes;
import com.selsaza.core.interfaces.*;
import com.selsaza.core.manager.*;
import com.selsaza.core.network.Response;
import com.selsaza.core.utils.*;
import com.selsaza.core.widget.view._TabLayout;
import com.selsaza.kotlin.*;
import com.selsaza.kotlin.glide.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;

import kotlin.Unit;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.reflect.KProperty;

/**
 * The bundled library's own public calls, one test a facility group. Native graphics break text into lines, and give
 * this class its own sandbox: the app's tests load their settings (the server's address) after the backend starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {
    /**
     * The body served for /file and .apk paths; serve() fills it with each index's low byte, so a
     * slice from any offset can be compared byte for byte.
     */
    private static final byte[] FILE = new byte[5000];
    private HttpServer server;
    private String base;
    /**
     * One entry per request: method, URI and any Range header from the HTTP server, or the CONNECT
     * line from the proxy. Server and proxy threads both append, hence the synchronized blocks.
     */
    private final List<String> requests = new ArrayList<>();
    private ServerSocket proxy;
    /**
     * The JVM's default HTTPS socket factory as it was before tlsProxy replaced it; stop() puts it
     * back.
     */
    private SSLSocketFactory jdkTls;

    /**
     * The proxy properties and the default socket factory are JVM-wide. They are reset after every
     * test so a later test's https calls do not go to a closed proxy or trust the test
     * certificate.
     */
    @After
    public void stop() throws IOException {
        if (server != null) server.stop(0);
        if (proxy != null) proxy.close();
        if (jdkTls != null) HttpsURLConnection.setDefaultSSLSocketFactory(jdkTls);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Loopback server: /echo tells what it got; /file, *.apk: FILE (206 from a Range); /img: a PNG; /apps/latest/*: fir's answer. */
    private void serve() throws IOException {
        // The cast wraps every 256 bytes, so the content repeats 0 to 255; the resumed download
        // starts at 1000, not a multiple of 256, so a wrong offset still shows up.
        for (int i = 0; i < FILE.length; i++) FILE[i] = (byte) i;
        // Port 0 lets the system choose a free port; base is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath(), range = ex.getRequestHeaders().getFirst("Range");
            // Logged before the body is chosen, so even a 404 or the slow path leaves its entry.
            synchronized (requests) { requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (range == null ? "" : " " + range)); }
            byte[] body = "missing".getBytes();
            int code = 200;
            if (path.equals("/echo")) {
                body = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + ex.getRequestHeaders().getFirst("Content-Type")
                        + " " + ex.getRequestHeaders().getFirst("X-A") + "\n" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            } else if (path.equals("/file") || path.endsWith(".apk")) {
                // Keeps only the digits of a header like bytes=1000-, giving 1000; only an
                // open-ended range from one offset is understood.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                body = Arrays.copyOfRange(FILE, from, FILE.length);
                // A partial answer is marked 206, as a client resuming from an offset expects.
                code = range == null ? 200 : 206;
            } else if (path.equals("/img")) {
                BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                body = out.toByteArray();
            } else if (path.startsWith("/apps/latest/")) {
                // The update service's answer: updated_at in seconds, a 2048-byte size and an
                // install_url pointing back at this server's .apk path, so the download the dialog
                // starts also lands here.
                body = ("{\"name\":\"Shop\",\"changelog\":\"fixes\",\"versionShort\":\"3.2.0\",\"binary\":{\"fsize\":2048},\"updated_at\":"
                        + System.currentTimeMillis() / 1000 + ",\"install_url\":\"" + base + "/new.apk\",\"update_url\":\"" + base + "/page\"}").getBytes(UTF_8);
            } else if (path.equals("/slow")) {
                // Sleeps 1500 ms, well past the 200 ms read timeout the request test sets, and
                // only then sends its reply.
                try { Thread.sleep(1500); } catch (InterruptedException ignored) { }
            } else code = 404;
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The https proxy setting: each CONNECT (logged) is answered, then opened with TLS as that host and passed on to serve()'s server. */
    private void tlsProxy(String host) throws Exception {
        // The keystore is written into the app's cache, and keytool reads and writes it there
        // through its real path.
        File store = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tls.p12");
        // Runs the JDK's keytool to make an EC key and a self-signed certificate whose common name
        // and DNS alternative name are the given host, so hostname checks on that host pass;
        // -validity counts days.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(), "-storetype",
                "PKCS12", "-storepass", "secret", "-keyalg", "EC", "-dname", "CN=" + host, "-ext", "san=dns:" + host, "-validity", "2").redirectErrorStream(true).start();
        // keytool's merged output is read to the end so the process cannot block on a full pipe
        // before waitFor.
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) { keys.load(in, "secret".toCharArray()); }
        KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        km.init(keys, "secret".toCharArray());
        // The trust manager is built from the same keystore, so the client side trusts exactly the
        // certificate the proxy presents.
        TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tm.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        jdkTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Made the JVM-wide default, so any HttpsURLConnection that does not set its own factory
        // accepts the test certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // These standard properties make HTTPS connections open a tunnel through this socket with
        // a CONNECT request instead of going straight to the host.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        ExecutorService pool = Executors.newCachedThreadPool();
        pool.execute(() -> {
            try {
                while (true) {
                    // The accept loop ends when stop() closes the socket: accept throws, and the
                    // outer catch leaves the loop.
                    Socket client = proxy.accept();
                    pool.execute(() -> {
                        // Each tunnel gets its own plain connection to the loopback server, which
                        // does the real answering.
                        try (Socket plain = new Socket("127.0.0.1", server.getAddress().getPort())) {
                            StringBuilder head = new StringBuilder();
                            // Reads one byte at a time and stops at the blank line that ends the
                            // CONNECT header, so none of the TLS handshake that follows is
                            // swallowed.
                            for (int c; !head.toString().endsWith("\r\n\r\n") && (c = client.getInputStream().read()) != -1; ) head.append((char) c);
                            // Stores only the request line before " HTTP/", e.g. "CONNECT
                            // host:443", which the update test checks.
                            synchronized (requests) { requests.add(head.substring(0, head.indexOf(" HTTP/"))); }
                            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
                            // Wraps the already-open client socket in TLS as the server side, so
                            // the client's handshake for the tunnelled host is answered with the
                            // test certificate.
                            SSLSocket inner = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
                            inner.setUseClientMode(false);
                            // One direction is copied on another pool thread while this thread
                            // copies the other, so request and response bytes flow at the same
                            // time.
                            pool.execute(() -> { try { inner.getInputStream().transferTo(plain.getOutputStream()); } catch (IOException ignored) { } });
                            plain.getInputStream().transferTo(inner.getOutputStream());
                        } catch (IOException ignored) { }
                    });
                }
            } catch (IOException closed) { }
        });
    }

    /** Waits for the library's background worker, then runs what it handed to the main thread. */
    private static void drain() throws InterruptedException {
        // Queues a job that only counts down; the test relies on the worker running jobs in order,
        // so once it fires all earlier work is done.
        CountDownLatch done = new CountDownLatch(1);
        _Subscribes.subscribe(done::countDown);
        // Fails after 20 seconds instead of hanging if the worker never reaches this job.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Then runs whatever the finished jobs posted to the main thread, such as completion
        // callbacks and dialogs.
        shadowOf(getMainLooper()).idle();
    }

    private static KProperty<?> prop(String name) {
        // Builds a Kotlin property reference by name so the delegates' getValue and setValue can
        // be called from Java; the preference test shows the stored value is keyed by this name.
        return new MutablePropertyReference1Impl(LibraryTest.class, name, "get" + name + "()Ljava/lang/Object;", 0);
    }

    /**
     * A table mapping with an autoincrement id, a unique title, an int, a boolean and a date
     * column.
     */
    @Table("lib_note")
    public static class Note {
        @Column(name = "id", autoincrement = true) public int id;
        @Column(name = "title", unique = true) public String title;
        @Column(name = "n") public int n;
        @Column(name = "done") public boolean done;
        @Column(name = "at") public Date at;

        public Note() { }

        /**
         * Stores n seconds as the date, so n = 4 gives Date(4000), which the query test checks.
         */
        Note(String title, int n) { this.title = title; this.n = n; this.at = new Date(1000L * n); }
    }

    /**
     * Collects the rows the query hands to its callback, waits with drain, then returns the first
     * delivered list.
     */
    private static <T> List<T> list(_SQLManager.Build<T> query) throws InterruptedException {
        List<List<T>> got = new ArrayList<>();
        query.list(got::add);
        drain();
        return got.get(0);
    }

    private static String titles(List<Note> notes) {
        StringBuilder sb = new StringBuilder();
        // Prints each row as title:n, with + when done, so a list's order and values fit in one
        // string.
        for (Note n : notes) sb.append(n.title).append(':').append(n.n).append(n.done ? "+" : "").append(' ');
        return sb.toString().trim();
    }

    @Test
    public void sqlManager() throws Exception {
        // The database file gets an older lib_note table with no n column and one stale row; after
        // the rebuild on the next save, the listing shows only the four notes saved by this test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(activity.getFilesDir(), _SQLManager.DB_NAME), null);
        old.execSQL("CREATE TABLE lib_note (id Integer PRIMARY KEY autoincrement, title TEXT, done TEXT, at LONG)");
        old.execSQL("INSERT INTO lib_note (title) VALUES ('stale')");
        old.close();
        _SQLManager.save(new Note("a", 1)); // the stored table lacks column n: rebuilt from the class
        // A list save in one call; the title with an apostrophe checks that text values survive
        // quoting.
        _SQLManager.save(Arrays.<Object>asList(new Note("b", 2), new Note("c", 3), new Note("it's", 4)));
        assertEquals("a:1 b:2 c:3 it's:4", titles(list(_SQLManager.query(activity, Note.class).orderAsc("id"))));

        // A raw where clause, descending by n and limit(0, 2), meaning offset 0 and two rows: the
        // n values 4 and 3.
        List<Note> top = list(_SQLManager.query(activity, Note.class).where("n > 1").orderDesc("n").limit(0, 2));
        assertEquals("it's:4 c:3", titles(top));
        // The date column round-trips as the same instant.
        assertEquals(new Date(4000), top.get(0).at);
        Note c = top.get(1);
        c.n = 9;
        c.done = true;
        _SQLManager.save(c); // an id: updated in place
        _SQLManager.delete(top.get(0));
        _SQLManager.saveAsync(new Note("b", 5)); // same unique title: replaced
        drain();
        // By ascending n: a stays 1, b now has 5, c has 9 and done shown as +, and the deleted
        // it's:4 is gone.
        assertEquals("a:1 b:5 c:9+", titles(list(_SQLManager.query(activity, Note.class).orderAsc("n"))));

        _SQLManager.deleteAsync(c);
        drain();
        // A limit of five rows when only two remain simply returns both.
        assertEquals("a:1 b:5", titles(list(_SQLManager.query(activity, Note.class).orderAsc("n").limit(0, 5))));
        // A blank instance is enough to name the table to clear.
        _SQLManager.clearAllAsync(new Note());
        drain();
        // An empty table gives an empty list, which titles turns into the empty string.
        assertEquals("", titles(list(_SQLManager.query(activity, Note.class))));
    }

    @Table("lib_box")
    public static class Box {
        /**
         * Boxed fields, so an id or a flag can be null when saved.
         */
        @Column(name = "id", autoincrement = true) public Integer id;
        @Column(name = "title", unique = true) public String title;
        @Column(name = "flag") public Boolean flag;

        public Box() { }

        Box(Integer id, String title, Boolean flag) { this.id = id; this.title = title; this.flag = flag; }
    }

    private static String boxes(Activity activity) throws InterruptedException {
        StringBuilder sb = new StringBuilder();
        for (Box b : list(_SQLManager.query(activity, Box.class).orderAsc("id"))) sb.append(b.id).append(':').append(b.title).append(':').append(b.flag).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void sqlManagerBoxedFieldsAndIdsAfterAFieldIsAdded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(activity.getFilesDir(), _SQLManager.DB_NAME), null);
        old.execSQL("CREATE TABLE lib_box (id Integer PRIMARY KEY autoincrement, title TEXT)");
        old.close();
        // the stored table lacks flag: rebuilt, and the item with its id kept under that id; null id and null flag saved
        _SQLManager.save(Arrays.<Object>asList(new Box(null, "a", null), new Box(7, "b", true)));
        // The null id got 1 while the given id 7 was kept, and the null flag reads back as false.
        assertEquals("1:a:false 7:b:true", boxes(activity));

        // Rebuilds the older table shape with row 7 already stored, so the next save is an update
        // alone into a table without flag.
        old = SQLiteDatabase.openOrCreateDatabase(new File(activity.getFilesDir(), _SQLManager.DB_NAME), null);
        old.execSQL("DROP TABLE lib_box");
        old.execSQL("CREATE TABLE lib_box (id Integer PRIMARY KEY autoincrement, title TEXT)");
        old.execSQL("INSERT INTO lib_box (id, title) VALUES (7, 'b')");
        old.close();
        _SQLManager.save(new Box(7, "b2", true)); // an update alone, into the table lacking flag
        assertEquals("7:b2:true", boxes(activity));
        Box b = new Box(7, "b3", null);
        _SQLManager.save(b);
        // Saving null for flag on an existing row reads back as false, not as the earlier true.
        assertEquals("7:b3:false", boxes(activity));
        // Deleting by the object removes row 7, leaving the table empty.
        _SQLManager.delete(b);
        assertEquals("", boxes(activity));
    }

    /**
     * Wraps a Callable as a worker job; the result records " off main" whenever a callback runs on
     * another thread, so the expected strings prove delivery on the main thread.
     */
    private static ILoadingCallback<Object> job(Callable<Object> work, List<Object> got) {
        return new ILoadingCallback<Object>() {
            public Object doInBackground() throws Exception { return work.call(); }
            public void onComplete(Object o) { got.add(o + (Looper.myLooper() == getMainLooper() ? "" : " off main")); }
            public void onError(Throwable e) { got.add("error " + e.getMessage()); }
        };
    }

    @Test
    public void subscribes() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        LifecycleRegistry lifecycle = (LifecycleRegistry) controller.get().getLifecycle();
        int observers = lifecycle.getObserverCount();
        List<Object> got = new ArrayList<>();
        _Subscribes.subscribe(job(() -> "done", got), controller.get());
        // Binding a job to the activity adds exactly one lifecycle observer.
        assertEquals(observers + 1, lifecycle.getObserverCount());
        _Subscribes.subscribe(job(() -> { throw new IOException("bad"); }, got));
        drain();
        // Results come back in submission order, and a thrown exception reaches onError with its
        // message.
        assertEquals(Arrays.asList("done", "error bad"), got);
        // Once the bound job has finished, its observer is gone again.
        assertEquals(observers, lifecycle.getObserverCount());

        // cancelled by hand, and by the bound screen's end, before the worker reaches them
        CountDownLatch gate = new CountDownLatch(1);
        // This job blocks the worker until the gate opens, so the next two jobs stay queued while
        // they are cancelled.
        _Subscribes.subscribe(gate::await);
        CancelableRunnable plain = _Subscribes.subscribe(job(() -> "plain", got));
        CancelableRunnable bound = _Subscribes.subscribe(job(() -> "bound", got), controller.get());
        plain.setCancel();
        // Destroying the bound activity cancels its job, as the isCancel check below shows.
        controller.pause().stop().destroy();
        gate.countDown();
        drain();
        assertTrue(bound.isCancel());
        // Still only the first two results: neither cancelled job ran once the gate opened.
        assertEquals(2, got.size());

        List<Object> batches = new ArrayList<>();
        _Subscribes.IConsumer<Integer> consumer = new _Subscribes.IConsumer<Integer>() {
            // Each batch is copied when it arrives, and completion adds "end".
            public void accept(List<Integer> list) { batches.add(new ArrayList<>(list)); }
            public void complete() { batches.add("end"); }
        };
        // Two items with a batch size of 2 fit in one batch: delivered and completed at once, and
        // no handle is returned.
        assertNull(_Subscribes.subscribe(Arrays.asList(1, 2), 2, 100, consumer));
        assertEquals("[[1, 2], end]", batches.toString());
        batches.clear();
        // Five items in batches of 2 every 100 ms: the first batch comes on the first idle, the
        // rest within the next 250 ms, and "end" follows the last batch.
        CancelableRunnable batch = _Subscribes.subscribe(Arrays.asList(1, 2, 3, 4, 5), 2, 100, consumer);
        shadowOf(getMainLooper()).idle();
        assertEquals("[[1, 2]]", batches.toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("[[1, 2], [3, 4], [5], end]", batches.toString());
        batches.clear();
        batch = _Subscribes.subscribe(Arrays.asList(1, 2, 3, 4, 5), 2, 100, consumer);
        shadowOf(getMainLooper()).idle();
        // Cancelling after the first batch stops the remaining batches and the completion call.
        batch.setCancel();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("[[1, 2]]", batches.toString());
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS for tlsProxy
    public void requestsAndUpdateManager() throws Exception {
        serve();
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("a", 1);
        form.put("b", "x y");
        // A GET puts the form in the query, with the space encoded as +; there is no Content-Type,
        // and the custom header is echoed back.
        Response r = _Requests.create(base + "/echo").header("X-A", "h").requestBody(form).response();
        assertTrue(r.isSuccess);
        assertEquals("GET a=1&b=x+y null h\n", r.body);
        // A POST keeps the URL's own query and sends the form as the body; the method name is
        // accepted in lower case.
        r = _Requests.create(base + "/echo?q=1").method("post").requestBody(form).response();
        assertEquals("POST q=1 application/x-www-form-urlencoded; charset=UTF-8 null\na=1&b=x+y", r.body);
        // The map becomes a JSON body in insertion order, since it is a LinkedHashMap.
        r = _Requests.create(base + "/echo").method(_Requests.PUT).contentType(_Requests.CONTENT_TYPE_JSON).requestBody(form).response();
        assertEquals("PUT null application/json; charset=UTF-8 null\n{\"a\":1,\"b\":\"x y\"}", r.body);
        // The DELETE request carries the JSON content type but the echo shows an empty body.
        r = _Requests.create(base + "/echo").method(_Requests.DELETE).contentType(_Requests.CONTENT_TYPE_JSON).requestBody(form).response();
        assertEquals("DELETE null application/json; charset=UTF-8 null\n", r.body);
        File up = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt");
        Files.write(up.toPath(), "file text".getBytes(UTF_8));
        form.put("f", up);
        List<Integer> progress = new ArrayList<>();
        r = _Requests.create(base + "/echo").method(_Requests.POST).contentType(_Requests.CONTENT_TYPE_FORM_DATA).requestBody(form)
                .uploadListener((p, current, total) -> progress.add(p)).response();
        assertTrue(r.body, r.body.contains("name=\"b\"") && r.body.contains("x y") && r.body.contains("filename=\"a.txt\"") && r.body.contains("file text"));
        // Uploading this small file reports progress just once, at 100.
        assertEquals(Arrays.asList(100), progress);
        // A 404 is not a success, and the error text is the server's body.
        r = _Requests.create(base + "/none").method(_Requests.DELETE).response();
        assertEquals(404, r.code);
        assertFalse(r.isSuccess);
        assertEquals("missing", r.error);
        // The 200 ms read timeout fires long before /slow answers, and the message says so.
        r = _Requests.create(base + "/slow").readTimeOut(200).connectionTimeOut(1000).response();
        assertFalse(r.isSuccess);
        assertTrue(r.error, r.error.contains("timed out"));

        // downloads: whole, then the fresh copy again without a request, a resumed one, a cancelled one
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d/file.bin");
        progress.clear();
        // Downloads into a directory that does not exist yet; on success body holds the target
        // path.
        r = _Requests.create(base + "/file").downloadListener((p, current, total) -> progress.add(p)).toFile(target);
        assertTrue(r.isSuccess);
        assertEquals(target.getPath(), r.body);
        assertArrayEquals(FILE, Files.readAllBytes(target.toPath()));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        int count = requests.size();
        assertTrue(_Requests.create(base + "/file").toFile(target).isSuccess);
        // A second download of a complete file sends no request, so the log's size is unchanged.
        assertEquals(count, requests.size());
        File resumed = new File(target.getParentFile(), "resumed.bin");
        // A .tmp file holding the first 1000 bytes makes the download resume: the log shows
        // bytes=1000-, the server answers 206, and the result matches FILE in full.
        Files.write(new File(resumed.getPath() + ".tmp").toPath(), Arrays.copyOf(FILE, 1000));
        assertTrue(_Requests.create(base + "/file").toFile(resumed).isSuccess);
        assertTrue(requests.get(requests.size() - 1).endsWith("bytes=1000-"));
        assertArrayEquals(FILE, Files.readAllBytes(resumed.toPath()));
        // Cancelled at once: not a success, and with no error text, so a cancel is not reported as
        // a failure.
        r = _Requests.create(base + "/file").cancelListener(() -> true).toFile(new File(target.getParentFile(), "x.bin"));
        assertFalse(r.isSuccess);
        assertNull(r.error);

        assertEquals(130150, AppUpdateManager.versionNameToInt("1.2.3"));
        // Segments compare as numbers: 14 is below 15, 3.1 is older than 3.1.1, and 3.2 is newer
        // than 3.1.15 even though 15 is more than 2.
        assertTrue(AppUpdateManager.isNeedUpdate("3.1.14", "3.1.15"));
        assertTrue(AppUpdateManager.isNeedUpdate("3.1", "3.1.1"));
        assertFalse(AppUpdateManager.isNeedUpdate("3.2", "3.1.15"));
        assertFalse(AppUpdateManager.isNeedUpdate(RuntimeEnvironment.getApplication(), "3.1.14"));
        assertTrue(AppUpdateManager.getAppLastUpdateTime() <= System.currentTimeMillis());

        // fir's check through the standard https proxy setting; its download, then the installer
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tlsProxy("api.bq04.com");
        AppUpdateManager.checkFirUpdate("tok", 0);
        drain();
        assertEquals("CONNECT api.bq04.com:443", requests.get(requests.size() - 2)); // the proxy sees the host alone, the token goes inside TLS
        String fir = requests.get(requests.size() - 1);
        // The request path carries the package name and the query carries the api token.
        assertTrue(fir, fir.startsWith("GET /apps/latest/" + activity.getPackageName() + "?") && fir.contains("api_token=tok"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the answer's version and its 2048 bytes as 2.00KB.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("版本号:v3.2.0\n文件大小:2.00KB\n"));
        // Confirming downloads the install_url from the loopback server; drain lets the download
        // finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent has the package MIME type, and the file name ends with the URL's
        // hash code plus .apk.
        assertTrue(install.getData().toString().endsWith((base + "/new.apk").hashCode() + ".apk"));

        AppUpdateManager.showSimpleUpdateDialog(activity, base + "/new.apk", "v9", true);
        Dialog simple = ShadowDialog.getLatestDialog();
        assertEquals("v9", ((TextView) simple.findViewById(com.selsaza.core.R.id.lib_tv_message)).getText().toString());
        // The cancel button dismisses the simple update dialog.
        simple.findViewById(com.selsaza.core.R.id.lib_tv_cancel).performClick();
        assertFalse(simple.isShowing());
    }

    /** A generated view binding's shape, for the delegates. */
    public static class TinyBinding implements ViewBinding {
        /**
         * Provides the static inflate(LayoutInflater) and bind(View) a generated binding has;
         * inflate gives a bare TextView as the root.
         */
        final View root;

        TinyBinding(View root) { this.root = root; }

        public View getRoot() { return root; }

        public static TinyBinding inflate(LayoutInflater inflater) { return new TinyBinding(new TextView(inflater.getContext())); }

        public static TinyBinding bind(View view) { return new TinyBinding(view); }
    }

    public static class ViewFragment extends Fragment {
        public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle state) { return new FrameLayout(inflater.getContext()); }
    }

    @Test
    public void viewBindingDelegates() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityViewBinding<TinyBinding> ofActivity = new ActivityViewBinding<>(TinyBinding.class);
        TinyBinding b = ofActivity.getValue(activity, prop("binding"));
        // The activity delegate builds the binding once and then returns the same instance.
        assertSame(b, ofActivity.getValue(activity, prop("binding")));
        // Its root becomes the activity's content view.
        assertSame(b.root, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        ViewFragment fragment = new ViewFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // A fragment's binding wraps the view the fragment already created.
        assertSame(fragment.getView(), new FragmentViewBinding<>(TinyBinding.class).getValue(fragment, prop("binding")).root);
        // back from the back stack the fragment has a new view, and the binding follows it
        FragmentViewBinding<TinyBinding> ofFragment = new FragmentViewBinding<>(TinyBinding.class);
        ofFragment.getValue(fragment, prop("binding"));
        // Replacing and popping back recreates the first fragment's view; the same delegate then
        // hands back a binding for the new view.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ViewFragment()).addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertSame(fragment.getView(), ofFragment.getValue(fragment, prop("binding")).root);

        Dialog dialog = new Dialog(activity);
        // The dialog delegate inflates a binding and sets its root as the dialog's content.
        TinyBinding d = new DialogViewBinding<>(TinyBinding.class).getValue(dialog, prop("binding"));
        assertTrue(d.root instanceof TextView);
        assertSame(d.root, ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
    }

    public static class Item {
        public String name;
        public int n;

        Item(String name, int n) { this.name = name; this.n = n; }
    }

    @Test
    public void preferenceDelegates() {
        Object owner = new LibraryTest();
        IntegerAttr i = new IntegerAttr(5, "p");
        assertEquals(5, i.getValue(owner, prop("count")));
        i.setValue(owner, prop("count"), 7);
        // A new delegate with the same name reads 7, so the value lives outside the delegate
        // instance; another property name still gets the default 5.
        assertEquals(7, new IntegerAttr(5, "p").getValue(owner, prop("count")));
        assertEquals(5, new IntegerAttr(5, "p").getValue(owner, prop("other")));
        // 1 shifted left by 40 is beyond int range, so the long is stored in full.
        new LongAttr(0, "p").setValue(owner, prop("time"), 1L << 40);
        assertEquals(1L << 40, new LongAttr(0, "p").getValue(owner, prop("time")));
        new DoubleAttr(1.5f, "p").setValue(owner, prop("rate"), 2.25f);
        assertEquals(2.25f, new DoubleAttr(1.5f, "p").getValue(owner, prop("rate")), 0);

        // A list never saved reads back empty rather than null.
        assertTrue(new ListAttr<>(Item.class, "p").getValue(owner, prop("items")).isEmpty());
        new ListAttr<>(Item.class, "p").setValue(owner, prop("items"), Arrays.asList(new Item("a", 1), new Item("b", 2)));
        List<Item> items = new ListAttr<>(Item.class, "p").getValue(owner, prop("items"));
        assertEquals("b", items.get(1).name);
        assertEquals(2, items.get(1).n);
        new MutableListAttr<>(String.class, "p").setValue(owner, prop("names"), new ArrayList<>(Arrays.asList("x", "y")));
        assertEquals(Arrays.asList("x", "y"), new MutableListAttr<>(String.class, "p").getValue(owner, prop("names")));
        MutableListAttr<String> names = new MutableListAttr<>(String.class, "p");
        List<String> added = names.getValue(owner, prop("names"));
        added.add("z");
        names.setValue(owner, prop("names"), added); // the same list, changed in place
        assertEquals(Arrays.asList("x", "y", "z"), new MutableListAttr<>(String.class, "p").getValue(owner, prop("names")));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("k", "v");
        map.put("n", 3);
        new MapAttr<>(Object.class, "p").setValue(owner, prop("map"), map);
        Map<String, Object> read = new MapAttr<>(Object.class, "p").getValue(owner, prop("map"));
        assertEquals("v", read.get("k"));
        // The number comes back as some Number type, so it is compared through intValue.
        assertEquals(3, ((Number) read.get("n")).intValue());
        // A map never saved reads back empty.
        assertTrue(new MapAttr<>(Object.class, "p").getValue(owner, prop("none")).isEmpty());
        Map<String, Item> byName = new LinkedHashMap<>();
        byName.put("a", new Item("a", 1));
        new MapAttr<>(Item.class, "p").setValue(owner, prop("byName"), byName);
        assertEquals(1, new MapAttr<>(Item.class, "p").getValue(owner, prop("byName")).get("a").n);
        new StringSetAttr(new TreeSet<>(), "p").setValue(owner, prop("tags"), new TreeSet<>(Arrays.asList("t1", "t2")));
        assertEquals(new TreeSet<>(Arrays.asList("t1", "t2")), new StringSetAttr(new TreeSet<>(), "p").getValue(owner, prop("tags")));
    }

    /**
     * Polls up to 200 times, 25 ms apart, about 5 seconds, idling the main looper each time so
     * Glide's main-thread callbacks can run.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void glideHelpers() throws Exception {
        serve();
        // A fresh Glide for this test, so no cache or state carries over from an earlier one.
        Glide.tearDown();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout box = new LinearLayout(activity);
        ImageView plain = new ImageView(activity), circle = new ImageView(activity);
        box.addView(plain, 40, 40);
        box.addView(circle, 40, 40);
        activity.setContentView(box);
        String url = base + "/img";
        // Before any load the image is not in the disk cache, so no file comes back.
        assertNull(GlideUtilsKt.getGlideImageFile(url, activity));
        // The URL has spaces around it and still loads.
        GlideUtilsKt.loadImage(plain, " " + url + " ", 4, -1, false);
        GlideUtilsKt.loadCircleImage(circle, url, -1, 2, Color.RED);
        await(() -> plain.getDrawable() != null && circle.getDrawable() != null);
        // After the loads, the cached image file exists.
        await(() -> GlideUtilsKt.getGlideImageFile(url, activity) != null);

        List<Bitmap> bitmaps = new ArrayList<>();
        GlideUtilsKt.getGlideBitmap(url, activity, bitmap -> { bitmaps.add(bitmap); return Unit.INSTANCE; });
        // Loads the bitmap a second time, from the cached file instead of the URL.
        GlideUtilsKt.getGlideBitmap(GlideUtilsKt.getGlideImageFile(url, activity), activity, bitmap -> { bitmaps.add(bitmap); return Unit.INSTANCE; });
        await(() -> bitmaps.size() == 2);
        // The decoded bitmap has the 8-pixel width of the PNG that /img serves.
        assertEquals(8, bitmaps.get(0).getWidth());
    }

    /** Two borders, then two radii, on one picture each: the second load gets its own result, not the first's from the disk cache. */
    @Test
    public void glideTransformsKeepTheirSettings() throws Exception {
        Glide.tearDown();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout box = new LinearLayout(activity);
        ImageView[] views = new ImageView[4];
        for (int i = 0; i < 4; i++) box.addView(views[i] = new ImageView(activity), 40, 40);
        activity.setContentView(box);
        shadowOf(getMainLooper()).idle();
        Bitmap white = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File cache = new File(activity.getCacheDir(), "image_manager_disk_cache");
        java.util.function.IntSupplier entries = () -> {
            String[] names = cache.list((dir, name) -> name.endsWith(".0"));
            return names == null ? 0 : names.length;
        };
        // Each pair differs only in its setting: border colour red then blue, corner radius 0 then
        // 16.
        BitmapTransformation[] transforms = {new CircleCropBorder(4, Color.RED), new CircleCropBorder(4, Color.BLUE), new RoundedTopCorners(0), new RoundedTopCorners(16)};
        for (int i = 0; i < 4; i++) {
            // i / 2 gives 0, 0, 1, 1, so both loads in a pair read the same file with the same
            // white content and differ only in the transform.
            File png = new File(activity.getCacheDir(), i / 2 + ".png");
            try (OutputStream out = new FileOutputStream(png)) { white.compress(Bitmap.CompressFormat.PNG, 100, out); }
            int before = entries.getAsInt();
            ImageView view = views[i];
            Glide.with(activity).load(png).apply(RequestOptions.bitmapTransform(transforms[i])).into(view);
            await(() -> view.getDrawable() != null);
            if (i % 2 == 0) await(() -> entries.getAsInt() > before); // the first result is on disk before the second load looks
        }
        // Pixel (19, 1) lies inside the 4-pixel border at the top centre, so blue shows the second
        // load used its own colour.
        assertEquals(Color.BLUE, ((BitmapDrawable) views[1].getDrawable()).getBitmap().getPixel(19, 1));
        // With radius 16 the top-left corner is cut away and transparent; a result reused from
        // radius 0 would be opaque there.
        assertEquals(0, Color.alpha(((BitmapDrawable) views[3].getDrawable()).getBitmap().getPixel(0, 0)));
    }

    static class Target {
        private int n;

        /**
         * A private method, reachable only through reflection: "ab" twice plus n = 3 gives abab3.
         */
        private String twice(String s, int k) { return s.repeat(k) + n; }
    }

    /**
     * Its generic superclass is ArrayList<String>, so type argument 0 is String.
     */
    static class Strings extends ArrayList<String> { }

    @Test
    public void smallUtils() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calendar noon = Calendar.getInstance();
        noon.set(2023, Calendar.NOVEMBER, 14, 12, 30, 0);
        // Whole seconds only, so values passed in seconds round-trip without losing milliseconds.
        long ms = noon.getTimeInMillis() / 1000 * 1000;
        assertEquals("2023-11-14 12:30:00", DateUtilsKt.toDateStr(new Date(ms), "yyyy-MM-dd HH:mm:ss"));
        // The same call takes seconds (ms / 1000) or milliseconds (ms); a small value like 12345
        // gives an empty string.
        assertEquals("2023-11-14", DateUtilsKt.toDateStr(ms / 1000, "yyyy-MM-dd"));
        assertEquals("12:30", DateUtilsKt.toDateStr(ms, "HH:mm"));
        assertEquals("", DateUtilsKt.toDateStr(12345L, "HH:mm"));
        assertEquals(new Date(ms), DateUtilsKt.toDate(ms / 1000));
        // A date in the past shows as a plain date, while the current time starts with the Chinese
        // word for today.
        assertEquals("2023-11-14", DateUtilsKt.toClosestTimeStr(new Date(ms)));
        Calendar now = Calendar.getInstance();
        assertTrue(DateUtilsKt.toClosestTimeStr(now.getTime()).startsWith("今天 "));

        List<Item> items = GsonUtilsKt.toJsonArray("[{\"name\":\"a\",\"n\":1}]", Item.class);
        assertEquals("a", items.get(0).name);
        assertEquals("{\"name\":\"b\",\"n\":2}", GsonUtilsKt.toJsonString(new Item("b", 2)));
        assertEquals("a", ListUtilsKt.getItemOrNull(Arrays.asList("a"), 0));
        assertNull(ListUtilsKt.getItemOrNull(Arrays.asList("a"), 1));
        assertTrue(ClassUtilsKt.isKotlinClass(IntegerAttr.class));
        assertFalse(ClassUtilsKt.isKotlinClass(_Colors.class));
        // With -1 and 0 the amount gets the yuan sign and two decimals; with -2 and 20 it has no
        // sign; text that is not a number gives an empty string.
        assertEquals("¥12.50", StringUtilsKt.formatAmount("12.5", -1, 0).toString());
        assertEquals("3.00", StringUtilsKt.formatAmount("3", -2, 20).toString());
        assertEquals("", StringUtilsKt.formatAmount("abc", -1, 0).toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        boolean[] allowed = {false};
        // The permission is already granted, so the callback runs at once.
        PermissionUtilsKt.requestPermission(activity, "android.permission.CAMERA", () -> { allowed[0] = true; return Unit.INSTANCE; });
        assertTrue(allowed[0]);

        TextView tv = new TextView(activity);
        int[] clicks = {0};
        ViewUtilsKt.setOnSingleClickListener(tv, v -> { clicks[0]++; return Unit.INSTANCE; });
        tv.performClick();
        tv.performClick();
        // A second click straight after the first is ignored.
        assertEquals(1, clicks[0]);
        ViewUtilsKt.setTextBold(tv, true);
        assertSame(Typeface.defaultFromStyle(Typeface.BOLD), tv.getTypeface());
        ImageView iv = new ImageView(activity);
        ViewUtilsKt.randomColor(iv);
        assertTrue(iv.getDrawable() instanceof ColorDrawable);
        String text = "long text ".repeat(30);
        tv.setLayoutParams(new ViewGroup.LayoutParams(200, 100));
        // Measured and laid out at 200 pixels so the clipping code has a real width to break lines
        // at.
        tv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        tv.layout(0, 0, 200, 100);
        // Clipped to one line, the text ends with ... and the expand label.
        ViewUtilsKt.clipExpandToTextView(tv, text, 1, "全文", "收起", Color.BLUE);
        assertTrue(tv.getText().toString().endsWith("...全文"));
        _TextViews.setExpandText(tv, text, 2, "展开", "收起", Color.BLUE);
        assertTrue(tv.getText().toString().endsWith("...展开"));
        tv.setText(text);
        assertTrue(_TextViews.getTextViewLine(tv, 200) > 2);
        tv.setMaxLines(2);
        // Without a limit the text takes more than two lines at 200 pixels; with setMaxLines(2)
        // the count is capped at 2.
        assertEquals(2, _TextViews.getTextViewLine(tv, 200));
        // When the first line holds just "a" before a line break, the one-line result is the ...
        // and label alone.
        ViewUtilsKt.clipExpandToTextView(tv, "a\n" + text, 1, "全文", "收起", Color.BLUE);
        assertEquals("...全文", tv.getText().toString());
        String line = "long text long";
        int w = (int) tv.getPaint().measureText(line) + 10;
        tv.setPadding(w / 4, 0, w / 4, 0); // leaves about half the width for the text: two lines
        tv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        tv.layout(0, 0, w, 100);
        // With the padding the line wraps to two, so one allowed line ends with ... and the label.
        _TextViews.setExpandText(tv, line, 1, "展开", "收起", Color.BLUE);
        assertTrue(tv.getText().toString().endsWith("...展开"));

        _TabLayout tabs = new _TabLayout(activity);
        tabs.addTab(tabs.newTab().setText("一"));
        tabs.addTab(tabs.newTab().setText("二二"));
        activity.setContentView(tabs);
        // Sets the indicator width fix to 7 and makes the tabs unclickable; after the looper idles
        // the second tab shows a left margin of 7 and is not clickable.
        tabs._fixTabIndicatorWidth(7);
        tabs._setClickable(false);
        shadowOf(getMainLooper()).idle();
        View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        assertEquals(7, ((LinearLayout.LayoutParams) tab.getLayoutParams()).leftMargin);
        assertFalse(tab.isClickable());

        Target target = new Target();
        _Classes.set(target, "n", 3);
        assertEquals(3, _Classes.get(target, "n"));
        // invoke passes the arguments to the private method and returns its result; tryInvoke on a
        // missing method gives null.
        assertEquals("abab3", _Classes.invoke(target, "twice", "ab", 2));
        assertNull(_Classes.tryInvoke(target, "none"));
        _Classes.trySet(target, "n", 4);
        assertEquals(4, _Classes.tryGet(target, "n"));
        assertEquals(String.class, _Classes.getSuperClassGenricType(Strings.class, 0));
        // Each channel drops to nine tenths, rounded down: 200 to 180, 100 to 90 and 5 to 4, with
        // the alpha kept.
        assertEquals(Color.argb(255, 180, 90, 4), _Colors.deepenColor(Color.argb(255, 200, 100, 5)));
        // The random colour is fully opaque.
        assertEquals(255, Color.alpha(_Colors.randomColor()));
    }
}
