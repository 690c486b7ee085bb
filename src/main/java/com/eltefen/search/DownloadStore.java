/*
 * Keeps one SQLite table of downloads behind a single shared helper. savePending writes a
 * resumable record with byte counts and URLs, addAudio and addVideo write a finished one, and
 * because the url and type pair is the key, each write replaces any earlier record of that pair,
 * so a finished write overwrites a pending one and the reverse. query turns rows back into
 * DownloadItem objects with progress, status and the paused flag filled in.
 */
package com.eltefen.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The downloads on record, one row per page url and type (1 audio, 0 video): finished ones and
 * pending ones that can be resumed.
 */
public class DownloadStore extends SQLiteOpenHelper {
    private static final String TABLE = "downloads";
    private static DownloadStore instance;
    private final Context context;

    private DownloadStore(Context context) {
        super(context, "downloads.db", null, 1);
        this.context = context;
    }

    static synchronized DownloadStore getInstance(Context context) {
        // The helper is always built on the application context, so no activity is kept alive by
        // it; a call with a different application context closes the old helper and opens a new
        // one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) instance.close();
            instance = new DownloadStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created; total, done, source and image stay
        // null in records written by addAudio and addVideo.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT NOT NULL, type INTEGER NOT NULL, path TEXT, name TEXT,"
                + " total INTEGER, done INTEGER, source TEXT, image TEXT, finished INTEGER NOT NULL,"
                + " PRIMARY KEY (url, type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    DownloadItem find(String url, int type) {
        // The primary key allows at most one row per url and type, so the list holds zero or one
        // item.
        ArrayList<DownloadItem> found = query("url = ? AND type = ?", url, String.valueOf(type));
        return found.isEmpty() ? null : found.get(0);
    }

    void remove(DownloadItem item) {
        delete(item.url, item.isVideo ? 0 : 1);
    }

    void savePending(String url, String path, String name, int type, long totalBytes, long downloadedBytes, String sourceUrl, String imageUrl) {
        ContentValues values = values(url, type, path, name, 0);
        values.put("total", totalBytes);
        values.put("done", downloadedBytes);
        values.put("source", sourceUrl);
        values.put("image", imageUrl);
        // CONFLICT_REPLACE deletes the existing row of the same url and type before inserting this
        // one, so the record gets a new rowid and sorts as newest.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void addAudio(String url, String path, String name) {
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(url, 1, path, name, 1), SQLiteDatabase.CONFLICT_REPLACE);
    }

    void addVideo(String url, String path, String name) {
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(url, 0, path, name, 1), SQLiteDatabase.CONFLICT_REPLACE);
    }

    ArrayList<DownloadItem> getCompletedItems() {
        return query("finished = ?", "1");
    }

    ArrayList<DownloadItem> getPendingItems() {
        return query("finished = ?", "0");
    }

    boolean deleteAudio(String url) {
        // True only when a record of that url and type existed and was removed.
        return delete(url, 1) > 0;
    }

    boolean deleteVideo(String url) {
        return delete(url, 0) > 0;
    }

    private int delete(String url, int type) {
        return getWritableDatabase().delete(TABLE, "url = ? AND type = ?", new String[]{url, String.valueOf(type)});
    }

    private static ContentValues values(String url, int type, String path, String name, int finished) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("type", type);
        values.put("path", path);
        values.put("name", name);
        values.put("finished", finished);
        return values;
    }

    /**
     * Newest first. A video record carries its path in sourceKey, an audio one in extra.
     */
    private ArrayList<DownloadItem> query(String selection, String... args) {
        ArrayList<DownloadItem> items = new ArrayList<>();
        // Ordering by rowid descending lists the most recently inserted or replaced records first.
        try (Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "rowid DESC")) {
            while (c.moveToNext()) {
                boolean video = c.getInt(c.getColumnIndexOrThrow("type")) == 0;
                String path = c.getString(c.getColumnIndexOrThrow("path"));
                DownloadItem item = new DownloadItem(c.getString(c.getColumnIndexOrThrow("url")),
                        c.getString(c.getColumnIndexOrThrow("name")), video ? null : path, video ? path : null);
                item.isVideo = video;
                item.resolvedUrl = c.getString(c.getColumnIndexOrThrow("source"));
                item.thumbnailUrl = c.getString(c.getColumnIndexOrThrow("image"));
                if (c.getInt(c.getColumnIndexOrThrow("finished")) == 1) {
                    item.progress = 100;
                    item.status = ResourceUtil.getString(context, R.string.AstronomyNeverNeedham);
                } else {
                    long total = c.getLong(c.getColumnIndexOrThrow("total"));
                    // A pending record's percent is done * 100 / total in long arithmetic, for
                    // example 512 of 2048 bytes gives 25; a total of 0 or null, which getLong
                    // reads as 0, gives 0 instead of dividing by zero.
                    item.progress = total > 0 ? (int) (c.getLong(c.getColumnIndexOrThrow("done")) * 100 / total) : 0;
                    // Every pending record comes back paused, which is what lets
                    // DownloadService.start count a new attempt on the same url as a repeat.
                    item.paused = true;
                    item.status = ResourceUtil.getString(context, R.string.paused);
                }
                items.add(item);
            }
        }
        return items;
    }
}
