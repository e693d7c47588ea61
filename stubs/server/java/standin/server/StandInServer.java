/*
 * Stand-in for the app's backend servers (the API server named by ApiRepository.getDomain(), the
 * activation/licence server of ActivationManager, the programme-guide server of EpgFetcher2 and the
 * IP-location server of ApiRepository.getIpInfoUrl()). It runs on 127.0.0.1 only and answers from
 * the files in stubs/server/data, computing each answer from the request and that data. The app is
 * pointed at it with the system property kktv.server=http://127.0.0.1:PORT (see ServerAddress).
 *
 * Start: java -cp <test class path> standin.server.StandInServer [port] [dataDir]
 * In tests: StandInServer.start(port) ... StandInServer.stop().
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One handler serves every address. It logs the request and answers 503 for any path listed in the
 * comma-separated standin.down property. Otherwise it routes by exact raw path, then by prefix,
 * and turns any thrown exception into a 500 JSON error. Each answer re-reads its file from the
 * data folder, so edited data takes effect on the next request without a restart. The static start
 * and stop keep at most one running instance, and start stops the previous one first. QR tickets
 * sit in a concurrent map shared by the pool's threads: qrTicket creates a ticket, qrScan confirms
 * it once, and qrPoll removes it when it reports success or expiry.
 */
public class StandInServer {
    public static final int DEFAULT_PORT = 8090;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StandInServer running;

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    /** QR tickets handed out: ticket -> state. */
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    private final AtomicLong nextUserId = new AtomicLong(100001);
    /** Every request path seen, newest last (tests may read it). */
    private final java.util.List<String> requestLog = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    private static class Ticket {
        final String dvId;
        final long expiresAt;
        volatile boolean confirmed;
        volatile long userId;
        volatile String authorization;

        Ticket(String dvId, long expiresAt) {
            this.dvId = dvId;
            this.expiresAt = expiresAt;
        }
    }

    public StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts the shared server on 127.0.0.1:port with the default data folder. */
    public static synchronized StandInServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    public static synchronized StandInServer start(int port, File dataDir) throws IOException {
        stop();
        StandInServer s = new StandInServer(port, dataDir);
        s.server.start();
        running = s;
        return s;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    public static synchronized StandInServer current() {
        return running;
    }

    /** "http://127.0.0.1:PORT", the value for the kktv.server property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public java.util.List<String> requests() {
        synchronized (requestLog) {
            return new java.util.ArrayList<>(requestLog);
        }
    }

    /** Data folder: property standin.data, else stubs/server/data under the working directory. */
    public static File defaultDataDir() {
        String dir = System.getProperty("standin.data");
        return new File(dir != null ? dir : "stubs/server/data");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = args.length > 1 ? new File(args[1]) : defaultDataDir();
        StandInServer s = start(port, data);
        System.out.println("stand-in server on " + s.baseUrl() + " (data " + data.getAbsolutePath()
                + "); start the app with -Dkktv.server=" + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        requestLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        if (java.util.Arrays.asList(System.getProperty("standin.down", "").split(",")).contains(path)) {
            json(ex, 503, error("errCode", 503, "service unavailable"));
            return;
        }
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "/user/aaa": userAaa(ex, q); return;
                case "/user/activateUser": activateUser(ex, q); return;
                case "/api/getChannelZipUrl": channelZipUrl(ex, q); return;
                case "/api/bakChannel": json(ex, 200, envelopeFile(channelListTextFor(ex))); return;
                case "/api/streams_v3": streams(ex, q); return;
                case "/api/config": config(ex); return;
                case "/api/update": update(ex); return;
                case "/api/offlineProgram": offline(ex); return;
                case "/api/getShareData": shareData(ex); return;
                case "/api/getNetShare": netShare(ex, q); return;
                case "/api/miuiUpdate": pluginUpdate(ex); return;
                case "/api/getAdvertiseConfig": adConfig(ex); return;
                case "/files/adconfig.json": adFile(ex); return;
                case "/api/qrTicket": qrTicket(ex, q); return;
                case "/api/qrScan": qrScan(ex, q); return;
                case "/api/qrPoll": qrPoll(ex, q); return;
                case "/epg/epginfo": epg(ex, q); return;
                case "/r": ipInfo(ex); return;
                default:
                    break;
            }
            if (path.startsWith("/files/channels-") && path.endsWith(".gz")) {
                channelFile(ex, path);
            } else if (path.startsWith("/files/update/")) {
                staticFile(ex, new File(new File(dataDir, "update"), name(path)), "application/vnd.android.package-archive");
            } else if (path.startsWith("/files/plugin/")) {
                staticFile(ex, new File(new File(dataDir, "plugin"), name(path)), "application/vnd.android.package-archive");
            } else if (path.startsWith("/files/pic/")) {
                picture(ex, name(path));
            } else if (path.startsWith("/media/")) {
                media(ex, name(path));
            } else {
                json(ex, 404, error("errCode", 404, "no such address: " + path));
            }
        } catch (Exception e) {
            json(ex, 500, error("errCode", 500, String.valueOf(e)));
        }
    }

    // ---------------------------------------------------------------- activation (always refused)

    /** Device lookup: the device is never registered, so platformCode is empty and status 1. */
    private void userAaa(HttpExchange ex, Map<String, String> q) throws IOException {
        String deviceId = q.get("deviceId");
        JsonObject root = new JsonObject();
        if (deviceId == null || deviceId.isEmpty()) {
            root.addProperty("code", 400);
            root.addProperty("msg", "deviceId missing");
            json(ex, 200, root);
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", "u" + md5(deviceId.getBytes(StandardCharsets.UTF_8)).substring(0, 12));
        data.addProperty("deviceId", deviceId);
        data.addProperty("tenantCode", q.containsKey("tenantCode") ? q.get("tenantCode") : "");
        data.addProperty("platformCode", "");
        data.addProperty("status", 1);
        data.addProperty("vip", 0);
        data.addProperty("expire", 1);
        root.addProperty("code", 200);
        root.addProperty("msg", "device " + deviceId + " is not activated");
        root.add("data", data);
        json(ex, 200, root);
    }

    /** Activation with a code: this licence stand-in refuses every code. */
    private void activateUser(HttpExchange ex, Map<String, String> q) throws IOException {
        String code = q.containsKey("code") ? q.get("code") : "";
        JsonObject root = new JsonObject();
        root.addProperty("code", 403);
        root.addProperty("msg", "activation code '" + code + "' refused for user " + q.get("userId"));
        json(ex, 200, root);
    }

    // ---------------------------------------------------------------- channel list

    private String channelFileName() throws Exception {
        return "channels-" + md5(read("channels.json").getBytes(StandardCharsets.UTF_8)).substring(0, 10) + ".gz";
    }

    /** The envelope: data = encrypted {"fileUrl": ".../files/channels-HASH.gz"}. */
    private void channelZipUrl(HttpExchange ex, Map<String, String> q) throws Exception {
        JsonObject inner = new JsonObject();
        inner.addProperty("fileUrl", base(ex) + "/files/" + channelFileName());
        inner.addProperty("platform", q.containsKey("platform") ? q.get("platform") : "");
        inner.addProperty("time", System.currentTimeMillis());
        json(ex, 200, okEnvelope(Crypto.encrypt(GSON.toJson(inner))));
    }

    /** The gzip file: gzip of {"data": encrypted channel list}. Only the current name exists. */
    private void channelFile(HttpExchange ex, String path) throws Exception {
        if (!name(path).equals(channelFileName())) {
            json(ex, 404, error("errCode", 404, "no such channel file"));
            return;
        }
        String text = GSON.toJson(envelopeFile(channelListTextFor(ex)));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        send(ex, 200, "application/gzip", bytes.toByteArray());
    }

    private String channelListTextFor(HttpExchange ex) throws IOException {
        JsonElement list = JsonParser.parseString(read("channels.json"));
        return GSON.toJson(absolutize(list, base(ex)));
    }

    private JsonObject envelopeFile(String plain) {
        JsonObject o = new JsonObject();
        o.addProperty("data", Crypto.encrypt(plain));
        return o;
    }

    // ---------------------------------------------------------------- streams and media

    private void streams(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.get("channelId");
        JsonObject all = JsonParser.parseString(read("streams.json")).getAsJsonObject();
        JsonObject root = new JsonObject();
        if (id == null || !all.has(id)) {
            root.addProperty("errCode", 404);
            root.addProperty("msg", "no streams for channel " + id);
            root.add("data", new JsonArray());
        } else {
            root.addProperty("errCode", 0);
            root.addProperty("msg", "ok");
            root.addProperty("channelId", id);
            root.add("data", absolutize(all.get(id), base(ex)));
        }
        json(ex, 200, root);
    }

    /**
     * Media named in media.json answer with generated bytes of the listed kind and size: "ts" gives
     * MPEG-TS packets, "aac" ADTS frames, "mp4" an ISO box stream. Names not listed answer 404.
     */
    private void media(HttpExchange ex, String name) throws IOException {
        JsonObject media = JsonParser.parseString(read("media.json")).getAsJsonObject();
        if (!media.has(name)) {
            json(ex, 404, error("errCode", 404, "no such media: " + name));
            return;
        }
        JsonObject m = media.getAsJsonObject(name);
        if (m.has("delay")) {
            // A slow source: answers only after this many milliseconds.
            try {
                Thread.sleep(m.get("delay").getAsLong());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String kind = m.get("kind").getAsString();
        int size = m.get("size").getAsInt();
        byte[] body = MediaBytes.generate(kind, name, size, m.has("seconds") ? m.get("seconds").getAsInt() : 0);
        String type = "ts".equals(kind) ? "video/mp2t" : "aac".equals(kind) ? "audio/aac" : "video/mp4";
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        send(ex, 200, type, body);
    }

    // ---------------------------------------------------------------- ApiService calls

    private void config(HttpExchange ex) throws IOException {
        JsonObject config = absolutize(JsonParser.parseString(read("config.json")), base(ex)).getAsJsonObject();
        json(ex, 200, config);
    }

    /** The update entity from update.json, with the APK's address, size and MD5 worked out. */
    private void update(HttpExchange ex) throws Exception {
        JsonObject entity = JsonParser.parseString(read("update.json")).getAsJsonObject();
        String apk = entity.remove("apkFile").getAsString();
        File file = new File(new File(dataDir, "update"), apk);
        byte[] bytes = Files.readAllBytes(file.toPath());
        entity.addProperty("url", base(ex) + "/files/update/" + apk);
        entity.addProperty("md5", md5(bytes));
        entity.addProperty("size", bytes.length);
        entity.addProperty("hasUpdate", true);
        JsonObject root = new JsonObject();
        root.addProperty("errCode", 0);
        root.addProperty("msg", "ok");
        root.add("data", entity);
        json(ex, 200, root);
    }

    /** Offline notices; beginTime/endTime are worked out from the minute offsets around now. */
    private void offline(HttpExchange ex) throws IOException {
        JsonArray in = JsonParser.parseString(read("offline.json")).getAsJsonArray();
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            long begin = o.remove("beginOffsetMinutes").getAsLong();
            long end = o.remove("endOffsetMinutes").getAsLong();
            o.addProperty("beginTime", now + begin * 60000L);
            o.addProperty("endTime", now + end * 60000L);
            out.add(absolutize(o, base(ex)));
        }
        json(ex, 200, okEnvelope(Crypto.encrypt(GSON.toJson(out))));
    }

    /** Share code sent as JSON {"code": "..."}: known codes give their channels, others errCode 1. */
    private void shareData(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String code = null;
        try {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            code = o.has("code") ? o.get("code").getAsString() : null;
        } catch (Exception ignored) {
            // not JSON: refused below
        }
        JsonElement channels = shareChannels(code, ex);
        JsonObject root = new JsonObject();
        if (channels == null) {
            root.addProperty("errCode", 1);
            root.addProperty("msg", "share code '" + code + "' not found");
            root.add("data", new JsonArray());
        } else {
            root.addProperty("errCode", 0);
            root.addProperty("msg", "ok");
            root.add("data", channels);
        }
        json(ex, 200, root);
    }

    /** The same share codes, answered as an encrypted envelope. */
    private void netShare(HttpExchange ex, Map<String, String> q) throws IOException {
        String code = q.get("sign");
        JsonElement channels = shareChannels(code, ex);
        if (channels == null) {
            JsonObject root = error("errCode", 1, "share code '" + code + "' not found");
            root.addProperty("data", "");
            json(ex, 200, root);
        } else {
            json(ex, 200, okEnvelope(Crypto.encrypt(GSON.toJson(channels))));
        }
    }

    private JsonElement shareChannels(String code, HttpExchange ex) throws IOException {
        JsonObject shares = JsonParser.parseString(read("share.json")).getAsJsonObject();
        if (code == null || !shares.has(code)) {
            return null;
        }
        JsonArray list = absolutize(shares.get(code), base(ex)).getAsJsonArray();
        // One share entry holds all its sources in "url", separated by ",".
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("url").isJsonArray()) {
                StringBuilder sb = new StringBuilder();
                for (JsonElement u : o.getAsJsonArray("url")) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(u.getAsString());
                }
                o.addProperty("url", sb.toString());
            }
        }
        return list;
    }

    /** Play plug-in update: offered only when data/plugin/miui.apk exists. */
    private void pluginUpdate(HttpExchange ex) throws Exception {
        File plugin = new File(new File(dataDir, "plugin"), "miui.apk");
        if (!plugin.isFile()) {
            json(ex, 200, okEnvelope(""));
            return;
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("fileUrl", base(ex) + "/files/plugin/miui.apk");
        inner.addProperty("md5", md5(Files.readAllBytes(plugin.toPath())));
        json(ex, 200, okEnvelope(Crypto.encrypt(GSON.toJson(inner))));
    }

    /** Ad config: data = encrypted {"fileUrl": ".../files/adconfig.json"}. */
    private void adConfig(HttpExchange ex) throws IOException {
        JsonObject inner = new JsonObject();
        inner.addProperty("fileUrl", base(ex) + "/files/adconfig.json");
        json(ex, 200, okEnvelope(Crypto.encrypt(GSON.toJson(inner))));
    }

    /** The ad file: {"data": encrypted ads.json with absolute addresses}. */
    private void adFile(HttpExchange ex) throws IOException {
        String ads = GSON.toJson(absolutize(JsonParser.parseString(read("ads.json")), base(ex)));
        json(ex, 200, envelopeFile(ads));
    }

    // ---------------------------------------------------------------- QR login

    /** A new ticket, valid for standin.qrSeconds (system property, default 300); its url (the QR content) is the address a phone opens to confirm the login. */
    private void qrTicket(HttpExchange ex, Map<String, String> q) throws IOException {
        String dvId = q.get("dvId");
        if (dvId == null || dvId.isEmpty()) {
            json(ex, 200, error("code", 400, "dvId missing"));
            return;
        }
        int seconds = Integer.getInteger("standin.qrSeconds", 300);
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, new Ticket(dvId, System.currentTimeMillis() + seconds * 1000L));
        JsonObject data = new JsonObject();
        data.addProperty("ticket", ticket);
        data.addProperty("url", base(ex) + "/api/qrScan?ticket=" + ticket);
        data.addProperty("expire_seconds", seconds);
        JsonObject root = new JsonObject();
        root.addProperty("code", 0);
        root.addProperty("msg", "ok");
        root.add("data", data);
        json(ex, 200, root);
    }

    /** The phone side: opening the QR address confirms the login for that ticket. */
    private void qrScan(HttpExchange ex, Map<String, String> q) throws IOException {
        Ticket t = q.get("ticket") == null ? null : tickets.get(q.get("ticket"));
        if (t == null || t.expiresAt < System.currentTimeMillis()) {
            json(ex, 200, error("code", 4004, t == null ? "invalid ticket" : "ticket expired"));
            return;
        }
        if (!t.confirmed) {
            t.userId = nextUserId.getAndIncrement();
            t.authorization = "Bearer " + md5((q.get("ticket") + ":" + t.userId + ":" + t.dvId).getBytes(StandardCharsets.UTF_8));
            t.confirmed = true;
        }
        JsonObject root = new JsonObject();
        root.addProperty("code", 0);
        root.addProperty("msg", "login confirmed for device " + t.dvId);
        json(ex, 200, root);
    }

    /**
     * Poll: 6 while waiting, 200 with data {userid, authorization} once confirmed (the ticket is then
     * used up), 4004 for an unknown and 4005 for an expired ticket.
     */
    private void qrPoll(HttpExchange ex, Map<String, String> q) throws IOException {
        String ticket = q.get("ticket");
        Ticket t = ticket == null ? null : tickets.get(ticket);
        JsonObject root = new JsonObject();
        if (t == null) {
            root = error("code", 4004, "invalid ticket");
        } else if (t.expiresAt < System.currentTimeMillis()) {
            tickets.remove(ticket);
            root = error("code", 4005, "ticket expired");
        } else if (!t.confirmed) {
            root.addProperty("code", 6);
            root.addProperty("msg", "waiting for scan");
        } else {
            tickets.remove(ticket);
            root.addProperty("code", 200);
            root.addProperty("msg", "ok");
            JsonObject user = new JsonObject();
            user.addProperty("userid", t.userId);
            user.addProperty("authorization", t.authorization);
            root.add("data", user);
        }
        json(ex, 200, root);
    }

    // ---------------------------------------------------------------- programme guide

    /**
     * epginfo?c=CODE&d=yyyyMMdd: the programmes of that channel for that day, in the guide's
     * format {"CODE": {"channelName": ..., "program": [{"t","st","et","showTime"}, ...]}}.
     * The day is filled from 00:00 with the titles and lengths listed in epg.json, in turn.
     */
    private void epg(HttpExchange ex, Map<String, String> q) throws Exception {
        String code = q.get("c");
        String day = q.get("d");
        JsonObject guide = JsonParser.parseString(read("epg.json")).getAsJsonObject();
        JsonObject root = new JsonObject();
        if (code == null || day == null || !guide.has(code) || !day.matches("\\d{8}")) {
            root.addProperty("errcode", 1001);
            root.addProperty("msg", "no guide for c=" + code + " d=" + day);
            json(ex, 200, root);
            return;
        }
        JsonObject channel = guide.getAsJsonObject(code);
        JsonArray titles = channel.getAsJsonArray("programmes");
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        dayFormat.setLenient(false);
        Date start = dayFormat.parse(day);
        Calendar cal = Calendar.getInstance();
        cal.setTime(start);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        long dayEnd = cal.getTimeInMillis() / 1000L;
        long st = start.getTime() / 1000L;
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        JsonArray program = new JsonArray();
        // Different days start at different places in the list, so the days differ.
        int i = (int) ((st / 86400L) % titles.size());
        while (st < dayEnd) {
            JsonObject item = titles.get(i % titles.size()).getAsJsonObject();
            long et = Math.min(dayEnd, st + item.get("minutes").getAsLong() * 60L);
            JsonObject p = new JsonObject();
            p.addProperty("t", item.get("title").getAsString());
            p.addProperty("st", st);
            p.addProperty("et", et);
            p.addProperty("showTime", hm.format(new Date(st * 1000L)));
            p.addProperty("duration", et - st);
            program.add(p);
            st = et;
            i++;
        }
        JsonObject body = new JsonObject();
        body.addProperty("channelName", channel.get("channelName").getAsString());
        body.add("program", program);
        root.add(code, body);
        json(ex, 200, root);
    }

    // ---------------------------------------------------------------- IP location

    /** {"geo", "desc": "country-province-city-ISP", "remote": caller's address, "curtime"}. */
    private void ipInfo(HttpExchange ex) throws IOException {
        JsonObject area = JsonParser.parseString(read("iplocation.json")).getAsJsonObject();
        JsonObject root = new JsonObject();
        String remote = ex.getRemoteAddress().getAddress().getHostAddress();
        root.addProperty("geo", area.get("geo").getAsString());
        root.addProperty("desc", area.get("country").getAsString() + "-" + area.get("province").getAsString()
                + "-" + area.get("city").getAsString() + "-" + area.get("isp").getAsString());
        root.addProperty("remote", remote);
        root.addProperty("curtime", System.currentTimeMillis() / 1000L);
        json(ex, 200, root);
    }

    // ---------------------------------------------------------------- pictures and files

    /** Pictures named in pictures.json: a PNG of the listed size and colour. */
    private void picture(HttpExchange ex, String name) throws IOException {
        JsonObject pics = JsonParser.parseString(read("pictures.json")).getAsJsonObject();
        if (!pics.has(name)) {
            json(ex, 404, error("errCode", 404, "no such picture: " + name));
            return;
        }
        JsonObject p = pics.getAsJsonObject(name);
        int rgb = Integer.parseInt(p.get("color").getAsString().replace("#", ""), 16);
        send(ex, 200, "image/png", png(p.get("width").getAsInt(), p.get("height").getAsInt(), rgb));
    }

    private void staticFile(HttpExchange ex, File file, String type) throws IOException {
        if (!file.isFile()) {
            json(ex, 404, error("errCode", 404, "no such file: " + file.getName()));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        // "Range: bytes=N-" (a resumed download) answers the rest of the file.
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from < bytes.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
                send(ex, 206, type, java.util.Arrays.copyOfRange(bytes, from, bytes.length));
                return;
            }
        }
        send(ex, 200, type, bytes);
    }

    // ---------------------------------------------------------------- helpers

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** "http://" + the Host the caller used. */
    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    /** Copies a JSON tree, turning strings that start with /media/ or /files/ into full addresses. */
    private static JsonElement absolutize(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                out.add(entry.getKey(), absolutize(entry.getValue(), base));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(absolutize(item, base));
            }
            return out;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (base != null && p.isString() && (p.getAsString().startsWith("/media/") || p.getAsString().startsWith("/files/"))) {
            return new JsonPrimitive(base + p.getAsString());
        }
        return p;
    }

    private static JsonObject okEnvelope(String encrypted) {
        JsonObject root = new JsonObject();
        root.addProperty("errCode", 0);
        root.addProperty("msg", "ok");
        root.addProperty("data", encrypted);
        return root;
    }

    private static JsonObject error(String codeName, int code, String msg) {
        JsonObject root = new JsonObject();
        root.addProperty(codeName, code);
        root.addProperty("msg", msg);
        return root;
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(k, v);
            } catch (Exception ignored) {
                // skip a malformed pair
            }
        }
        return map;
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13);
        ihdr.putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.nio.ByteBuffer len = java.nio.ByteBuffer.allocate(4).putInt(data.length);
        out.write(len.array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
