package b.a.a;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the extraction task library, which no registry here serves. a(url, dash, webm)
 * reads the page that the media-site stand-in serves in the background and lists its files by
 * format tag: DASH entries only when dash is asked for, WebM ones only when webm is. The result
 * goes to a(files), which hands it with the page's details to a(files, meta).
 */
public abstract class c extends AsyncTask<String, Void, Object> {
    private boolean dash;
    private boolean webm;
    private b_2 meta;

    public c(Context context) {
    }

    public void a(String pageUrl, boolean parseDash, boolean includeWebM) {
        dash = parseDash;
        webm = includeWebM;
        execute(pageUrl);
    }

    @Override
    protected Object doInBackground(String... pageUrl) {
        try {
            JSONObject page = org.schabi.newpipe.extractor.j.c.fetch(pageUrl[0]);
            meta = new b_2(page.optString("image"), page.optString("author"));
            SparseArray<d> files = new SparseArray<>();
            JSONArray formats = page.optJSONArray("formats");
            for (int i = 0; formats != null && i < formats.length(); i++) {
                JSONObject format = formats.getJSONObject(i);
                if (format.optBoolean("dash") && !dash || format.optBoolean("webm") && !webm) continue;
                files.put(format.getInt("itag"), new d(format.getString("url")));
            }
            return files;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object files) {
        a((SparseArray<d>) files);
    }

    protected void a(SparseArray<d> files) {
        a(files, meta);
    }

    public abstract void a(SparseArray<d> files, b_2 meta);
}
