/*
 * Serves every item's media from one shared sample file per extension and draws each thumbnail and
 * cover as a single flat colour, so no download or image carries content of its own item, unlike a
 * real media site.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the media site and the converter services that the app's download strategies
 * talk to: one HTTP server on this machine (port 8917, and port 80 where it may bind, since
 * strategy 0 rebuilds its link without the port). Every answer is computed from the request and
 * the catalogue in stubs/site/catalogue.json: searches filter and page the catalogue, thumbnails
 * are drawn in each item's colour, media files are the samples in stubs/site/media, and each key,
 * token or job id is made for one request and checked when it comes back.
 */
public final class MediaSite {
    public static final int PORT = 8917;
    public static final String BASE = "http://localhost:" + PORT;
    /**
     * The same server under a host name with a dot: the app passes strategy 0's link and strategy
     * 5's server through URLUtil.guessUrl, which turns a dotless host such as localhost into
     * www.localhost.com.
     */
    static final String DOTTED = "127.0.0.1:" + PORT;
    private static final int PAGE_SIZE = 20;

    private final File dir;
    private final JSONArray catalogue;
    private final HttpServer server;
    private HttpServer plainPort;
    /** Issued keys, tokens and jobs, each with what it was issued for. */
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    /** How often each job or request id has been polled. */
    private final Map<String, Integer> polls = new ConcurrentHashMap<>();
    /** Media requests (file?query) containing any of these fail, to try error paths. */
    public final Set<String> broken = ConcurrentHashMap.newKeySet();
    /** The media downloaded, as file?query, in order. */
    public final List<String> served = Collections.synchronizedList(new ArrayList<>());
    /** Ids of the items whose media come slowly, about a second a kilobyte, and whose jobs take five polls. */
    public final Set<String> slow = ConcurrentHashMap.newKeySet();
    /** Ids of the items whose media stop halfway, as a dropped connection does. */
    public final Set<String> truncated = ConcurrentHashMap.newKeySet();
    /** Services (the first path segment, such as direct or signed) that answer 503. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();

    public MediaSite(File dir) throws IOException {
        this.dir = dir;
        try {
            catalogue = new JSONArray(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = listen(PORT);
        try {
            plainPort = listen(80);
        } catch (IOException e) {
            System.err.println("MediaSite: port 80 not available, strategy 0 links won't answer: " + e);
        }
    }

    /** Starts the stand-in from the project folder. */
    public static MediaSite start() throws IOException {
        return new MediaSite(new File("stubs/site"));
    }

    public void stop() {
        server.stop(0);
        if (plainPort != null) plainPort.stop(0);
    }

    private HttpServer listen(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Dropped e) {
                // HttpServer drops the connection of a handler that throws.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                if (exchange.getResponseCode() == -1) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
            exchange.close();
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http;
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = fields(ex.getRequestURI().getRawQuery());
        Map<String, String> form = "POST".equals(ex.getRequestMethod())
                ? fields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : new HashMap<>();
        String[] part = path.substring(1).split("/");
        if (down.contains(part[0])) {
            send(ex, 503, "text/plain", new byte[0]);
            return;
        }
        switch (part[0]) {
            case "search":
                json(ex, search(query.getOrDefault("q", ""), Integer.parseInt(query.getOrDefault("page", "0")),
                        Boolean.parseBoolean(query.get("lite"))));
                return;
            case "watch":
                page(ex, item(part[1]));
                return;
            case "thumb":
                image(ex, item(part[1].replace(".png", "")), 120);
                return;
            case "cover":
                image(ex, item(part[1]), 480);
                return;
            case "media":
                media(ex, part[1], ex.getRequestURI().getRawQuery());
                return;
            case "proxy":
                proxy(ex, part[1], query, form);
                return;
            case "direct":
                direct(ex, part[1], part[2], form);
                return;
            case "signed":
                signed(ex, part, form);
                return;
            case "poll":
                poll(ex, part);
                return;
            case "s5":
                searchService(ex, part, form);
                return;
            case "alt":
                alternate(ex, part, form);
                return;
            default:
                send(ex, 404, "text/plain", new byte[0]);
        }
    }

    // The site: search, stream pages, images, media.

    private JSONObject search(String q, int page, boolean lite) throws JSONException {
        JSONArray found = new JSONArray();
        String needle = q.toLowerCase(Locale.ROOT);
        for (int i = 0, matched = 0; i < catalogue.length(); i++) {
            JSONObject item = catalogue.getJSONObject(i);
            String text = (item.getString("name") + " " + item.getString("description") + " " + item.getString("author")).toLowerCase(Locale.ROOT);
            if (!text.contains(needle) || matched++ < page * PAGE_SIZE || found.length() == PAGE_SIZE) continue;
            JSONObject row = new JSONObject().put("id", item.getString("id")).put("name", item.getString("name"))
                    .put("author", item.getString("author")).put("language", item.getString("language"))
                    .put("duration", item.getString("duration")).put("rating", item.getInt("rating"))
                    .put("page", BASE + "/watch/" + item.getString("id"));
            if (!lite) {
                row.put("description", item.getString("description")).put("thumbnail", BASE + "/thumb/" + item.getString("id") + ".png");
            }
            found.put(row);
        }
        return new JSONObject().put("items", found);
    }

    private void page(HttpExchange ex, JSONObject item) throws Exception {
        if (item == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String id = item.getString("id");
        String media = BASE + "/media/" + id;
        JSONArray audio = new JSONArray();
        if (!item.optBoolean("noM4a")) audio.put(new JSONObject().put("url", media + ".m4a").put("format", "M4A"));
        audio.put(new JSONObject().put("url", media + ".webm").put("format", "WEBMA"));
        JSONArray video = new JSONArray();
        for (String resolution : new String[]{"240p", "360p", "720p", "1080p"}) {
            video.put(new JSONObject().put("url", media + ".mp4?res=" + resolution).put("format", "MPEG_4")
                    .put("resolution", resolution).put("videoOnly", resolution.equals("1080p") || item.optBoolean("videoOnly")));
        }
        JSONArray formats = new JSONArray()
                .put(format(141, media + ".m4a?itag=141", true, false))
                .put(format(140, media + ".m4a?itag=140", true, false))
                .put(format(172, media + ".webm?itag=172", true, true))
                .put(format(171, media + ".webm?itag=171", true, true))
                .put(format(22, media + ".mp4?itag=22", false, false))
                .put(format(18, media + ".mp4?itag=18", false, false));
        json(ex, new JSONObject().put("id", id).put("title", item.getString("name")).put("author", item.getString("author"))
                .put("image", BASE + "/cover/" + id + "/maxres.png").put("audio", audio).put("video", video).put("formats", formats));
    }

    private static JSONObject format(int itag, String url, boolean dash, boolean webm) throws JSONException {
        return new JSONObject().put("itag", itag).put("url", url).put("dash", dash).put("webm", webm);
    }

    private void image(HttpExchange ex, JSONObject item, int size) throws Exception {
        if (item == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode("#" + item.getString("color")).getRGB();
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** A sample file for the item, whole or from a Range offset; a token must have been issued. */
    private void media(HttpExchange ex, String file, String query) throws Exception {
        int dot = file.lastIndexOf('.');
        String ext = file.substring(dot + 1);
        // A .webm request is answered with the M4A sample and, through type, the audio/mp4 content
        // type, where a real WebM stream carries WebM data.
        File sample = new File(dir, "media/sample." + (ext.equals("webm") ? "m4a" : ext));
        String token = fields(query).get("token");
        String requested = file + "?" + query;
        if (dot < 0 || item(file.substring(0, dot)) == null || isBroken(requested) || !sample.isFile()
                || token != null && !issued.containsKey(token)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if ("GET".equals(ex.getRequestMethod())) served.add(requested);
        boolean slowly = slow.contains(file.substring(0, dot));
        byte[] data = Files.readAllBytes(sample.toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the start of a Range header is read: bytes=0-99 gets 206 with the rest of the file
        // from byte 0, and a start at or past the end gets the whole file with 200, where a server
        // honouring ranges per HTTP sends bytes 0 to 99 or answers 416.
        Matcher from = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (from != null && from.find() && Integer.parseInt(from.group(1)) < data.length) {
            int start = Integer.parseInt(from.group(1));
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
            byte[] rest = new byte[data.length - start];
            System.arraycopy(data, start, rest, 0, rest.length);
            send(ex, 206, type(ext), rest, slowly, truncated.contains(file.substring(0, dot)));
        } else {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(ex, 200, type(ext), data, slowly, truncated.contains(file.substring(0, dot)));
        }
    }

    private static String type(String ext) {
        return ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4" : "audio/mp4";
    }

    private boolean isBroken(String requested) {
        return broken.stream().anyMatch(requested::contains);
    }

    /** A media URL that needs a token, issued now. */
    private String tokenUrl(String base, String id, String ext) {
        return base + "/media/" + id + "." + ext + "?token=" + issue("media " + id);
    }

    // Strategy 0: a key from a signed request, then the stream link for a video and that key.

    private void proxy(HttpExchange ex, String step, Map<String, String> query, Map<String, String> form) throws Exception {
        if (step.equals("key")) {
            String video = form.getOrDefault("video", "");
            String signature = Base64.getEncoder().encodeToString(video.getBytes(StandardCharsets.UTF_8));
            if (!"eltefen".equals(form.get("client")) || item(video) == null || !signature.equals(form.get("signature"))) {
                send(ex, 403, "text/plain", new byte[0]);
                return;
            }
            String key = issue("key");
            send(ex, 200, "text/plain", Base64.getEncoder().encode((key + "\r\n").getBytes(StandardCharsets.UTF_8)));
        } else {
            String video = query.getOrDefault("video", "");
            boolean ok = "key".equals(issued.get(query.get("key"))) && item(video) != null && !isBroken(video + ".mp3");
            json(ex, ok ? new JSONObject().put("state", 100).put("url", tokenUrl("http://" + DOTTED, video, "mp3"))
                    : new JSONObject().put("state", 403));
        }
    }

    // Strategy 1: a token from one server number, then the link for that token and video.

    private void direct(HttpExchange ex, String server, String step, Map<String, String> form) throws Exception {
        if (step.equals("token")) {
            JSONObject item = itemOfPage(form.get("url"));
            if (item == null || !"1".equals(form.get("start"))) {
                send(ex, 400, "text/html", new byte[0]);
                return;
            }
            String token = issue("direct " + server + " " + item.getString("id"));
            html(ex, "<html><body><div class=\"convert\" token=\"" + token + "\"></div></body></html>");
        } else {
            String video = form.getOrDefault("video_id", "");
            if (!("direct " + server + " " + video).equals(issued.get(form.get("_id"))) || !"128".equals(form.get("mp3_quality"))) {
                html(ex, "<html><body>expired</body></html>");
                return;
            }
            html(ex, "<script>var result = {\"link\":\"" + tokenUrl(BASE, video, "mp3").replace("/", "\\/") + "\"};</script>");
        }
    }

    // Strategy 2: a job, polled until done.

    private void signed(HttpExchange ex, String[] part, Map<String, String> form) throws Exception {
        if (part[1].equals("start")) {
            JSONObject item = itemOfPage(form.get("url"));
            if (item == null || !"mp3".equals(form.get("format"))) {
                json(ex, new JSONObject().put("data", new JSONObject().put("error", "unknown page")));
                return;
            }
            String job = issue("signed " + item.getString("id"));
            json(ex, new JSONObject().put("data", new JSONObject().put("job", "/signed/job/" + job)));
        } else {
            String job = issued.get(part[2]);
            if (job == null || !job.startsWith("signed ")) {
                send(ex, 404, "application/json", new byte[0]);
                return;
            }
            JSONObject data = new JSONObject();
            if (poll(part[2]) < polls(job.substring(7))) data.put("status", "working");
            else data.put("status", "done").put("download", tokenUrl(BASE, job.substring(7), "mp3"));
            json(ex, new JSONObject().put("data", data));
        }
    }

    // Strategy 3: a page naming a request id and the polling API, which wants the page as Referer.

    private void poll(HttpExchange ex, String[] part) throws Exception {
        if (!part[1].equals("api")) {
            if (item(part[2]) == null) {
                send(ex, 404, "text/html", new byte[0]);
                return;
            }
            html(ex, "<div class=\"job\" data-request=\"" + issue("poll " + part[2]) + "\" data-api=\"" + BASE + "/poll/api\"></div>");
            return;
        }
        // /poll/api/<format>/<video>/<request id>
        String video = part[3];
        String referer = ex.getRequestHeaders().getFirst("Referer");
        if (!("poll " + video).equals(issued.get(part[4])) || !(BASE + "/poll/" + part[2] + "/" + video).equals(referer)) {
            json(ex, new JSONObject().put("status", "0"));
            return;
        }
        json(ex, poll(part[4]) < polls(video) ? new JSONObject().put("status", "2")
                : new JSONObject().put("status", "1").put("file", tokenUrl(BASE, video, "mp3")));
    }

    // Strategy 5: a site key, a server with its parameters, a token from that server, a check.

    private void searchService(HttpExchange ex, String[] part, Map<String, String> form) throws Exception {
        if (part[1].equals("extract")) {
            String video = issued.getOrDefault(form.getOrDefault("session", ""), "");
            if (!video.startsWith("session ")) {
                html(ex, "<p>no session</p>");
                return;
            }
            html(ex, "<form><input type=\"hidden\" data-token=\"" + issue("s5 " + video.substring(8)) + "\"></form>");
            return;
        }
        if (part[1].equals("file")) {
            String token = part[2].replace(".mp3", "");
            String video = issued.getOrDefault(token, "");
            if (!video.startsWith("s5 ")) {
                send(ex, 404, "audio/mpeg", new byte[0]);
                return;
            }
            media(ex, video.substring(3) + ".mp3", null);
            return;
        }
        JSONObject data = new JSONObject(form.getOrDefault("data", "{}"));
        switch (data.optString("action")) {
            case "start": {
                JSONObject item = itemOfPage(data.optString("url"));
                json(ex, item == null ? new JSONObject() : new JSONObject().put("sitekey", issue("sitekey " + item.getString("id"))));
                return;
            }
            case "server": {
                String video = issued.getOrDefault(data.optString("id"), "");
                if (!video.startsWith("sitekey ")) {
                    json(ex, new JSONObject());
                    return;
                }
                String session = issue("session " + video.substring(8));
                json(ex, new JSONObject().put("server", DOTTED + "/s5")
                        .put("params", new JSONObject().put("session", session).put("lang", "en")));
                return;
            }
            case "parse": {
                String video = issued.getOrDefault(data.optString("sitekey"), "");
                json(ex, video.startsWith("s5 ") ? new JSONObject().put("status", 1).put("url", "ok")
                        : new JSONObject().put("status", 0));
                return;
            }
            default:
                json(ex, new JSONObject());
        }
    }

    // The alternate video link: analyse a page, process it on a worker, ask for the status, then the link.

    private void alternate(HttpExchange ex, String[] part, Map<String, String> form) throws Exception {
        String job = form.getOrDefault("data[job]", "");
        String video = issued.getOrDefault(job, "");
        if (part[1].equals("api") && "analyze".equals(form.get("action"))) {
            JSONObject item = itemOfPage(form.get("data[page]"));
            if (item == null || !"mp4".equals(form.get("data[format]"))) {
                json(ex, new JSONObject().put("result", new JSONObject().put("id", "0").put("worker", BASE + "/alt/w")
                        .put("title", "").put("job", "").put("state", "unknown")));
                return;
            }
            json(ex, new JSONObject().put("result", new JSONObject().put("id", "0").put("title", item.getString("name"))
                    .put("job", issue("alt " + item.getString("id"))).put("worker", BASE + "/alt/w").put("state", "new")));
        } else if (part[1].equals("w")) {
            String status = !video.startsWith("alt ") ? "failed" : poll(job) < 1 ? "processing" : "finished";
            json(ex, new JSONObject().put("result", new JSONObject().put("status", status)));
        } else if (part[1].equals("api")) {
            json(ex, new JSONObject().put("result", new JSONObject()
                    .put("id", video.startsWith("alt ") ? issue("link " + video.substring(4)) : "0")));
        } else {
            String linked = issued.getOrDefault(form.getOrDefault("id", ""), "");
            html(ex, linked.startsWith("link ") ? "<a class=\"download\" href=\"" + tokenUrl(BASE, linked.substring(5), "mp4") + "\">Download</a>"
                    : "<p>not ready</p>");
        }
    }

    // Helpers.

    private String issue(String what) {
        String id = UUID.randomUUID().toString();
        issued.put(id, what);
        return id;
    }

    private int poll(String id) {
        return polls.merge(id, 1, Integer::sum) - 1;
    }

    /** How many polls a job for this item takes. */
    private int polls(String id) {
        return slow.contains(id) ? 5 : 1;
    }

    private JSONObject item(String id) throws JSONException {
        for (int i = 0; i < catalogue.length(); i++) {
            if (catalogue.getJSONObject(i).getString("id").equals(id)) return catalogue.getJSONObject(i);
        }
        return null;
    }

    private JSONObject itemOfPage(String pageUrl) throws JSONException {
        String prefix = BASE + "/watch/";
        return pageUrl != null && pageUrl.startsWith(prefix) ? item(pageUrl.substring(prefix.length())) : null;
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void json(HttpExchange ex, JSONObject body) throws IOException {
        send(ex, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        send(ex, code, type, body, false, false);
    }

    /** HEAD gets the headers of GET, Content-Length included, and no body; a cut body ends halfway. */
    private static void send(HttpExchange ex, int code, String type, byte[] body, boolean slowly, boolean cut) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        int end = cut ? body.length / 2 : body.length;
        for (int at = 0; at < end; at += 1024) {
            out.write(body, at, Math.min(1024, end - at));
            out.flush();
            if (slowly) sleep(1000);
        }
        if (cut) throw new Dropped();
        out.close();
    }

    /** Ends a response halfway by dropping its connection. */
    private static class Dropped extends IOException {
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
