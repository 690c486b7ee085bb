/*
 * Reads the page URL's response as JSON over a plain HttpURLConnection, unlike NewPipe Extractor,
 * whose stream extractor fetches the site's own pages through its configured downloader and parses
 * them.
 */
package org.schabi.newpipe.extractor.j;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.c.b_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the extractor library's stream extractor: b() fetches the page (JSON from the
 * media-site stand-in), o() lists its audio streams and p() its video streams.
 */
public class c {
    private final String url;
    private JSONObject page;

    public c(String url) {
        this.url = url;
    }

    public void b() throws IOException, b_2 {
        page = fetch(url);
    }

    public List<a_2> o() {
        List<a_2> streams = new ArrayList<>();
        JSONArray audio = page.optJSONArray("audio");
        for (int i = 0; audio != null && i < audio.length(); i++) {
            JSONObject stream = audio.optJSONObject(i);
            streams.add(new a_2(stream.optString("url"), stream.optString("format")));
        }
        return streams;
    }

    public List<i> p() {
        List<i> streams = new ArrayList<>();
        JSONArray video = page.optJSONArray("video");
        for (int n = 0; video != null && n < video.length(); n++) {
            JSONObject stream = video.optJSONObject(n);
            streams.add(new i(stream.optString("url"), stream.optString("format"), stream.optString("resolution"),
                    stream.optBoolean("videoOnly")));
        }
        return streams;
    }

    /**
     * The page's JSON; shared with the extraction task stand-in.
     */
    public static JSONObject fetch(String pageUrl) throws IOException, b_2 {
        HttpURLConnection conn = (HttpURLConnection) new URL(pageUrl).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            return new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
        } catch (JSONException e) {
            throw new b_2("Not a stream page: " + pageUrl, e);
        } finally {
            conn.disconnect();
        }
    }
}
