// Stands in for the app's backend (Constant.BASE_HOST): a small working replacement server used by
// the start command and the tests. HTTP core: routing, JSON envelope, tokens, paging, uploads and
// served files (generated PNGs, QR codes, the update apk), start/reset API and seeded constants.
package com.bolaa.niujia.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacement backend. Every API call is {@code POST <path>} with a flat JSON body and answers
 * HTTP 200 with {@code {"success","code","message","data"}}. Files are served by {@code GET /files/<name>}.
 */
public final class Backend {

    // ---------------------------------------------------------------- seeded accounts and ids
    /** Store main account (roleCode 003, status 1) of the seeded store {@link #MAIN_SHOP_ID}. */
    public static final String MAIN_USER = "13800000001";
    public static final String MAIN_PWD = "123456";
    /** Staff (sub-account, roleCode 004) of the main store; sells part of the orders. */
    public static final String SUB_USER = "13800000002";
    public static final String SUB_PWD = "b123456";
    /** Second staff member of the main store (in service). */
    public static final String SUB2_USER = "13800000003";
    public static final String SUB2_PWD = "c123456";
    /** Staff member who has left (status 0): cannot log in. */
    public static final String LEFT_STAFF_USER = "13800000004";
    public static final String LEFT_STAFF_PWD = "d123456";
    /** Main account of a chain store (shopType 2: bank accounts read-only, no withdraw button). */
    public static final String CHAIN_USER = "13800000005";
    public static final String CHAIN_PWD = "e123456";
    /** Main account whose store is disabled: login answers status "0". */
    public static final String DISABLED_USER = "13800000009";
    public static final String DISABLED_PWD = "f123456";
    /** Main account of an old-system store (StoreInfo.isOldSystem true) with old orders/earnings. */
    public static final String OLD_USER = "13900000001";
    public static final String OLD_PWD = "g123456";
    /** Registered store still under review: login status "2", RegisterInfo status 2. */
    public static final String PENDING_USER = "13700000001";
    public static final String PENDING_PWD = "h123456";
    /** Registered store whose review was rejected: login status "3", RegisterInfo status 3 + message. */
    public static final String REJECTED_USER = "13700000002";
    public static final String REJECTED_PWD = "i123456";

    /** Old-system (TK) store phones for activation: fresh, waiting for first audit, rejected at first audit. */
    public static final String ACTIVATE_PHONE = "13600000001";
    public static final String ACTIVATE_WAIT_PHONE = "13600000002";
    public static final String ACTIVATE_REJECTED_PHONE = "13600000003";
    /** A second fresh old-system store (WAIT_ACTIVE), e.g. to refuse activation (ActivationReject). */
    public static final String ACTIVATE_PHONE2 = "13600000004";
    /** A valid invite code (the main store's). */
    public static final String INVITE_CODE = "NJ10001";

    public static final String MAIN_SHOP_ID = "10001";
    public static final String CHAIN_SHOP_ID = "10002";
    public static final String OLD_SHOP_ID = "10003";
    public static final String DISABLED_SHOP_ID = "10004";

    /** Goods: 28 skus 2001..2028; 2026 is delisted (not in GoodsList, so GoodsList total is 27). */
    public static final String SKU_FIRST = "2001";
    /** Has 25 reviews (two pages of GoodsCommentList) and a package rule; variants quantity 1, 3, 6 and 2. */
    public static final String SKU_MANY_REVIEWS = "2001";
    /** Has a special offer (specialOfferInfo non-null, haveSpecialOffer "1"). */
    public static final String SKU_SPECIAL_OFFER = "2002";
    public static final String SKU_DELISTED = "2026";
    public static final String SKU_OFF_SALE = "2027";
    /** Default variant has inventoryNumber 0. */
    public static final String SKU_OUT_OF_STOCK = "2028";
    public static final int GOODS_LISTED_TOTAL = 27;

    /** Orders of the main store are NJ00010001..NJ00010034. */
    public static final String ORDER_UNPAID = "NJ00010001";
    public static final String ORDER_TO_SHIP = "NJ00010005";
    public static final String ORDER_SHIPPED = "NJ00010011";
    /** Shipped in two parcels. */
    public static final String ORDER_TWO_PARCELS = "NJ00010012";
    public static final String ORDER_COMPLETED = "NJ00010017";
    public static final String ORDER_CLOSED = "NJ00010031";
    /** Completed order holding a package line (goodsType "2" with a nested goodsList). */
    public static final String ORDER_WITH_PACKAGE = "NJ00010018";
    public static final int MAIN_ORDER_TOTAL = 34;
    /** After-sale orders RF00020001..RF00020007 (reStatu FINISH, FINISH, REFUND_ING, WAIT_REFUND, CLOSE, WAIT_AUDIT, WAIT_AUDIT). */
    public static final String REFUND_FINISH = "RF00020001";
    public static final String REFUND_ING = "RF00020003";
    public static final String REFUND_WAIT_REFUND = "RF00020004";
    public static final String REFUND_CLOSE = "RF00020005";
    public static final String REFUND_WAIT_AUDIT = "RF00020006";

    /** Old-system orders have orderId 50001..50013. */
    public static final int OLD_ORDER_FIRST_ID = 50001;

    /** Withdraw limits and tax rule (private bank card: 0 up to 800, then labour-income tax 20%). */
    public static final String PER_LIMIT = "1000.00";
    public static final String MONTH_LIMIT = "3000.00";
    public static final String TAX_FREE_THRESHOLD = "800.00";

    /** App version served by CheckVersion (newer than the app's 3.1.14). */
    public static final String LATEST_VERSION = "3.2.0";
    public static final String SERVICE_TEL = "400-826-1688";

    // ---------------------------------------------------------------- state
    static final Object LOCK = new Object();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    static Data data;

    private static final Map<String, Route> ROUTES = new HashMap<>();
    /** Uploaded files by name. */
    private static final Map<String, StoredFile> UPLOADS = new ConcurrentHashMap<>();
    /** Generated files (images, apk, pdf) by name: the recipe, rendered lazily and cached. */
    private static final Map<String, Generated> GENERATED = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> RENDERED = new ConcurrentHashMap<>();

    private Backend() {
    }

    // ---------------------------------------------------------------- public API

    /** Starts the server once (per classloader), seeds the data and returns {@code http://127.0.0.1:<port>/}. */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.createContext("/", Backend::exchange);
            executor = Executors.newFixedThreadPool(6, r -> {
                Thread t = new Thread(r, "niujia-backend");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
            baseUrl = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start", e);
        }
        registerRoutes();
        reset();
        System.setProperty("niujia.host", baseUrl);
        return baseUrl;
    }

    /** Re-seeds every piece of data (sessions, uploads and SMS codes included). */
    public static synchronized void reset() {
        if (server == null) {
            start();
            return;
        }
        synchronized (LOCK) {
            UPLOADS.clear();
            GENERATED.clear();
            RENDERED.clear();
            data = Data.seed();
            unavailable = false;
        }
    }

    /** What SystemConfig answers for isShowGrayTheme (false when seeded). */
    public static void grayTheme(boolean on) {
        synchronized (LOCK) {
            data.grayTheme = on;
        }
    }

    /** The newest release CheckVersion answers: its version, forced or not, and its download url (null: the apk served here). */
    public static void release(String version, boolean forced, String url) {
        synchronized (LOCK) {
            data.releaseVersion = version;
            data.releaseForced = forced;
            data.releaseUrl = url;
        }
    }

    /** Takes a served file off the server (a picture deleted there): its URL then answers HTTP 404. */
    public static void removeFile(String url) {
        GENERATED.remove(url.substring(url.lastIndexOf('/') + 1));
    }

    /** While set, every request gets HTTP 503 (the server is down). */
    public static volatile boolean unavailable;

    /** Removes the account's payout bank cards (e.g. a chain store whose centre has set none yet). */
    public static void dropCards(String user) {
        synchronized (LOCK) {
            data.cards.removeIf(c -> c.accountId.equals(data.accountByUser(user).id));
        }
    }

    /** The last SMS code issued for that phone and scene (e.g. APP_REGISTER, APP_RESET_PWD), or null. */
    public static String smsCode(String phone, String scene) {
        synchronized (LOCK) {
            return data == null ? null : data.smsCodes.get(phone + "#" + scene);
        }
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Object handle(Req r);
    }

    static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    static void route(String path, boolean auth, Handler h) {
        ROUTES.put(path, new Route(auth, h));
    }

    private static void registerRoutes() {
        if (!ROUTES.isEmpty()) {
            return;
        }
        UserApi.register();
        ShopApi.register();
        MoneyApi.register();
        route("njyx-system3rd/file/fileUpload", false, Backend::upload);
    }

    /** A business error answered as {@code success:false} with a code and message. */
    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    static ApiError fail(String message) {
        return new ApiError("400", message);
    }

    static ApiError fail(String code, String message) {
        return new ApiError(code, message);
    }

    /** One API request: parsed body, caller account (if the token is known) and the reply message. */
    static final class Req {
        final String path;
        final JsonObject body;
        final Data.Account account;
        final String token;
        final Headers headers;
        final byte[] raw;
        String message = "成功";

        Req(String path, JsonObject body, Data.Account account, String token, Headers headers, byte[] raw) {
            this.path = path;
            this.body = body;
            this.account = account;
            this.token = token;
            this.headers = headers;
            this.raw = raw;
        }

        boolean has(String k) {
            String v = str(k);
            return v != null && !v.isEmpty();
        }

        /** The value as a string (numbers and booleans too); null when absent or JSON null. */
        String str(String k) {
            JsonElement e = body.get(k);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            if (e.isJsonPrimitive()) {
                JsonPrimitive p = e.getAsJsonPrimitive();
                if (p.isNumber()) {
                    BigDecimal d = p.getAsBigDecimal();
                    return d.stripTrailingZeros().scale() <= 0 ? d.toBigInteger().toString() : d.toPlainString();
                }
                return p.getAsString();
            }
            return e.toString();
        }

        String str(String k, String def) {
            String v = str(k);
            return v == null ? def : v;
        }

        /** Trimmed string, "" when absent. */
        String text(String k) {
            String v = str(k);
            return v == null ? "" : v.trim();
        }

        String required(String k, String messageWhenMissing) {
            String v = text(k);
            if (v.isEmpty()) {
                throw fail(messageWhenMissing);
            }
            return v;
        }

        Integer integer(String k) {
            String v = str(k);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                return new BigDecimal(v.trim()).intValue();
            } catch (NumberFormatException e) {
                throw fail("参数" + k + "格式错误");
            }
        }

        BigDecimal money(String k) {
            String v = str(k);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                return new BigDecimal(v.trim()).setScale(2, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                throw fail("金额格式错误");
            }
        }

        JsonObject object(String k) {
            JsonElement e = body.get(k);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                try {
                    JsonElement inner = JsonParser.parseString(e.getAsString());
                    return inner.isJsonObject() ? inner.getAsJsonObject() : null;
                } catch (RuntimeException ex) {
                    return null;
                }
            }
            return null;
        }

        int pageCurrent() {
            Integer p = integer("pageCurrent");
            return p == null || p < 1 ? 1 : p;
        }

        int pageSize() {
            Integer p = integer("pageSize");
            return p == null || p < 1 ? 20 : Math.min(p, 100);
        }

        /** The caller (a token is guaranteed on authenticated routes). */
        Data.Account me() {
            if (account == null) {
                throw fail("401", "登录已过期，请重新登录");
            }
            return account;
        }

        Data.Shop shop() {
            Data.Shop s = data.shops.get(me().shopId);
            if (s == null) {
                throw fail("门店不存在");
            }
            return s;
        }

        /** Only the store main account (roleCode 003) may call this. */
        Data.Account mainAccount() {
            Data.Account a = me();
            if (!a.isMain()) {
                throw fail("403", "仅门店主账号可以操作");
            }
            return a;
        }
    }

    // ---------------------------------------------------------------- helpers used by handlers

    /** Ordered JSON object from key/value pairs. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Money as a plain numeric string with two decimals. */
    static String m(BigDecimal v) {
        return (v == null ? BigDecimal.ZERO : v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    /** The paging shape read by BasePageEntity. */
    static Map<String, Object> page(Req r, List<?> all) {
        int size = r.pageSize();
        int current = r.pageCurrent();
        int total = all.size();
        int pages = total == 0 ? 0 : (total + size - 1) / size;
        int from = Math.min((current - 1) * size, total);
        int to = Math.min(from + size, total);
        return obj("pageCurrent", current, "pageSize", size, "total", total, "pages", pages,
                "pageList", new ArrayList<>(all.subList(from, to)));
    }

    static String baseUrl() {
        return baseUrl;
    }

    static String url(String path) {
        return baseUrl + path;
    }

    static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- generated files

    private static final class Generated {
        final String kind; // png, apk, pdf
        final int w;
        final int h;
        final Color color;
        final String text;

        Generated(String kind, int w, int h, Color color, String text) {
            this.kind = kind;
            this.w = w;
            this.h = h;
            this.color = color;
            this.text = text;
        }
    }

    private static final class StoredFile {
        final byte[] bytes;
        final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** Registers a solid-colour PNG {@code files/<name>.png} (colour derived from the name) and returns its URL. */
    static String image(String name, int w, int h) {
        String file = name + ".png";
        GENERATED.computeIfAbsent(file, k -> new Generated("png", w, h, colorFor(name), null));
        return url("files/" + file);
    }

    static String apk(String name) {
        GENERATED.computeIfAbsent(name, k -> new Generated("apk", 0, 0, null, null));
        return url("files/" + name);
    }

    static String pdf(String name, String text) {
        GENERATED.computeIfAbsent(name, k -> new Generated("pdf", 0, 0, null, text));
        return url("files/" + name);
    }

    private static Color colorFor(String name) {
        int h = name.hashCode();
        float hue = ((h >>> 8) % 360) / 360f;
        float sat = 0.35f + ((h & 0xff) % 40) / 100f;
        return Color.getHSBColor(hue, sat, 0.85f);
    }

    private static byte[] render(Generated g) throws IOException {
        if ("apk".equals(g.kind)) {
            // Any bytes will do for the update download; a zip-like header and a fixed pattern.
            byte[] b = new byte[256 * 1024];
            b[0] = 'P';
            b[1] = 'K';
            b[2] = 3;
            b[3] = 4;
            for (int i = 4; i < b.length; i++) {
                b[i] = (byte) (i * 31 + 7);
            }
            return b;
        }
        if ("pdf".equals(g.kind)) {
            return minimalPdf(g.text);
        }
        BufferedImage img = new BufferedImage(g.w, g.h, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = img.createGraphics();
        gr.setColor(g.color);
        gr.fillRect(0, 0, g.w, g.h);
        gr.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] minimalPdf(String text) {
        String safe = text.replaceAll("[^A-Za-z0-9 .,:-]", " ");
        String stream = "BT /F1 18 Tf 50 750 Td (" + safe + ") Tj ET";
        List<String> objs = new ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>");
        objs.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) {
            sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", o));
        }
        sb.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A real QR code PNG (bare base64, no data: prefix). */
    static String qrBase64(String content) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300, hints);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException("QR code failed", e);
        }
    }

    // ---------------------------------------------------------------- upload

    private static Object upload(Req r) {
        String ct = r.headers.getFirst("Content-Type");
        if (ct == null || !ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            throw fail("请使用multipart/form-data上传文件");
        }
        String boundary = null;
        for (String p : ct.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9).trim();
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            throw fail("缺少boundary");
        }
        Part file = null;
        for (Part p : multipart(r.raw, boundary)) {
            if ("file".equals(p.name)) {
                file = p;
                break;
            }
        }
        if (file == null || file.bytes.length == 0) {
            throw fail("请选择要上传的文件");
        }
        String ext = "png";
        if (file.filename != null) {
            int dot = file.filename.lastIndexOf('.');
            if (dot >= 0 && dot < file.filename.length() - 1) {
                String e = file.filename.substring(dot + 1).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
                if (!e.isEmpty() && e.length() <= 5) {
                    ext = e;
                }
            }
        }
        String name;
        synchronized (LOCK) {
            name = "u" + (++data.uploadSeq) + "-" + newToken().substring(0, 8) + "." + ext;
        }
        UPLOADS.put(name, new StoredFile(file.bytes, contentType(name)));
        String u = url("files/" + name);
        r.message = "上传成功";
        return obj("fileUrl", u, "url", u);
    }

    private static final class Part {
        String name;
        String filename;
        byte[] bytes;
    }

    private static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            } else if (start < body.length && body[start] == '\n') {
                start += 1;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sep = 4;
            if (headerEnd < 0 || headerEnd > next) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sep = 2;
            }
            if (headerEnd >= 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentStart = headerEnd + sep;
                int contentEnd = next;
                if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                    contentEnd -= 2;
                } else if (contentEnd - 1 >= contentStart && body[contentEnd - 1] == '\n') {
                    contentEnd -= 1;
                }
                Part p = new Part();
                for (String line : headers.split("\r?\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
                        p.name = headerParam(line, "name");
                        p.filename = headerParam(line, "filename");
                    }
                }
                byte[] b = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, b, 0, b.length);
                p.bytes = b;
                parts.add(p);
            }
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String line, String key) {
        for (String seg : line.split(";")) {
            seg = seg.trim();
            if (seg.startsWith(key + "=")) {
                String v = seg.substring(key.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".webp")) {
            return "image/webp";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        if (n.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (n.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- HTTP

    private static void exchange(HttpExchange ex) {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            if (unavailable) {
                send(ex, 503, "text/plain; charset=utf-8", "service unavailable".getBytes(StandardCharsets.UTF_8), false);
                return;
            }
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            if ("GET".equals(method) || "HEAD".equals(method)) {
                serveFile(ex, path, "HEAD".equals(method));
                return;
            }
            if (!"POST".equals(method)) {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8), false);
                return;
            }
            byte[] raw = readAll(ex.getRequestBody());
            Map<String, Object> envelope = api(path, raw, ex.getRequestHeaders());
            byte[] out = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/json; charset=utf-8", out, false);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                byte[] out = GSON.toJson(envelope(false, "500", "服务器内部错误", null)).getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", out, false);
            } catch (IOException ignored) {
                // client gone
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> api(String path, byte[] raw, Headers headers) {
        Route route = ROUTES.get(path);
        if (route == null) {
            return envelope(false, "404", "接口不存在：" + path, null);
        }
        JsonObject body = parseBody(raw, headers.getFirst("Content-Type"));
        String token = headers.getFirst("token");
        if (token == null || token.trim().isEmpty()) {
            String auth = headers.getFirst("Authorization");
            if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
                token = auth.substring(7);
            }
        }
        token = token == null ? null : token.trim();
        synchronized (LOCK) {
            Data.Account account = null;
            if (token != null && !token.isEmpty()) {
                String id = data.sessions.get(token);
                account = id == null ? null : data.accounts.get(id);
            }
            if (route.auth && account == null) {
                return envelope(false, "401", "登录已过期，请重新登录", null);
            }
            Req r = new Req(path, body, account, token, headers, raw);
            try {
                Object result = route.handler.handle(r);
                return envelope(true, "200", r.message, result);
            } catch (ApiError e) {
                return envelope(false, e.code, e.getMessage(), null);
            }
        }
    }

    private static JsonObject parseBody(byte[] raw, String contentType) {
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return new JsonObject();
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            // The app may send the JSON object as a JSON string literal: parse it a second time.
            for (int i = 0; i < 2 && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString(); i++) {
                e = JsonParser.parseString(e.getAsString());
            }
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException ex) {
            return new JsonObject();
        }
    }

    static Map<String, Object> envelope(boolean success, String code, String message, Object data) {
        return obj("success", success, "code", code, "message", message, "data", data);
    }

    private static void serveFile(HttpExchange ex, String path, boolean head) throws IOException {
        if (path.startsWith("files/")) {
            String name = path.substring(6);
            StoredFile f = UPLOADS.get(name);
            if (f != null) {
                send(ex, 200, f.contentType, f.bytes, head);
                return;
            }
            Generated g = GENERATED.get(name);
            if (g != null) {
                byte[] b = RENDERED.get(name);
                if (b == null) {
                    b = render(g);
                    RENDERED.put(name, b);
                }
                send(ex, 200, contentType(name), b, head);
                return;
            }
        } else if (path.startsWith("pages/")) {
            String html;
            synchronized (LOCK) {
                html = data.pages.get(path.substring(6));
            }
            if (html != null) {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), head);
                return;
            }
        } else if (path.equals("share/store") || path.equals("share/goods")) {
            String html;
            synchronized (LOCK) {
                html = sharePage(path, ex.getRequestURI().getRawQuery());
            }
            if (html != null) {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), head);
                return;
            }
        } else if (path.isEmpty()) {
            send(ex, 200, "text/plain; charset=utf-8",
                    "niujia replacement backend\n".getBytes(StandardCharsets.UTF_8), head);
            return;
        }
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), head);
    }

    /** The page a shared QR code leads to (store or goods of a store). */
    private static String sharePage(String path, String query) {
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), java.net.URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        Data.Shop shop = data.shops.get(q.getOrDefault("shopId", ""));
        if (shop == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(shop.shopName).append("</title></head><body><h2>").append(shop.shopName).append("</h2><p>")
                .append(shop.fullAddress()).append("</p>");
        if (path.endsWith("goods")) {
            Data.Goods g = data.goodsBySku.get(q.getOrDefault("skuId", ""));
            if (g == null) {
                return null;
            }
            sb.append("<h3>").append(g.goodsName).append("</h3><img style=\"width:100%\" src=\"").append(g.cover()).append("\"/>");
        }
        return sb.append("</body></html>").toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            if (out.size() > 32 * 1024 * 1024) {
                throw new IOException("request too large");
            }
        }
        return out.toByteArray();
    }

    /** Unmodifiable view helper for handlers. */
    static <T> List<T> list(List<T> l) {
        return Collections.unmodifiableList(l);
    }
}
