/*
 * Fetches one page of search results in the background and turns the JSON reply into DownloadItem
 * rows. The query is URL-encoded as UTF-8 and formatted, with the page number and lite flag, into
 * the search URL resource; each entry of the reply's items array becomes one row. onPostExecute
 * hands the list, or null, to the loader along with the task itself, so the loader can ignore
 * tasks it has already replaced.
 */
package com.eltefen.search;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One page of search results from the media site. The result is null when the site could not be
 * reached.
 */
public class SearchTask extends AsyncTask<Void, Void, ArrayList<DownloadItem>> {
    private final SearchResultsLoader loader;
    private final String query;
    private final int page;

    SearchTask(SearchResultsLoader loader, String query, int page) {
        this.loader = loader;
        this.query = query;
        this.page = page;
    }

    @Override
    protected ArrayList<DownloadItem> doInBackground(Void... nothing) {
        try {
            String body = HttpClient.get(String.format(ResourceUtil.getString(loader.context, R.string.search_url),
                    URLEncoder.encode(query, StandardCharsets.UTF_8), page, loader.liteMode));
            // A null body is treated like an interrupted read or bad JSON: the page comes back
            // null, and the loader shows its warning.
            if (body == null) return null;
            JSONArray found = new JSONObject(body).getJSONArray("items");
            ArrayList<DownloadItem> items = new ArrayList<>();
            for (int i = 0; i < found.length(); i++) {
                JSONObject entry = found.getJSONObject(i);
                // A missing id, name or page throws JSONException and makes the whole page null;
                // the optional fields fall back to empty strings, except the thumbnail, which
                // falls back to null, and the rating, which falls back to 0.
                String id = entry.getString("id");
                // The row id is the url's hash, the key the progress broadcasts carry.
                items.add(new DownloadItem(id.hashCode(), id, entry.optString("description"), entry.getString("name"),
                        entry.optString("author"), entry.getString("page"), entry.optString("thumbnail", null),
                        (float) entry.optDouble("rating", 0), entry.optString("language"), entry.optString("duration"),
                        false, false));
            }
            return items;
        } catch (InterruptedIOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<DownloadItem> items) {
        loader.deliver(this, items);
    }
}
