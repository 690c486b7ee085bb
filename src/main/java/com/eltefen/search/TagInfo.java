package com.eltefen.search;

/**
 * Artist and title read from an item name of the form "Artist - Title". The title doubles as
 * the album.
 */
public class TagInfo {
    private static final String DASH = " - ";
    private String artist;
    private String title;

    TagInfo(String name) {
        int dash = name == null ? -1 : name.indexOf(DASH);
        if (dash > 0) {
            artist = name.substring(0, dash).trim();
            title = name.substring(dash + DASH.length()).trim();
        }
    }

    boolean isValid() {
        return artist != null && !artist.isEmpty() && !title.isEmpty();
    }

    String getTitle() {
        return title;
    }

    String getAlbum() {
        return title;
    }

    String getArtist() {
        return artist;
    }
}
