package org.schabi.newpipe.extractor.j;

/**
 * STAND-IN for the extractor library's video stream: a() its URL, b() its format name, d() its
 * resolution such as 720p, e() whether it has no sound.
 */
public class i {
    private final String url;
    private final String format;
    private final String resolution;
    private final boolean videoOnly;

    i(String url, String format, String resolution, boolean videoOnly) {
        this.url = url;
        this.format = format;
        this.resolution = resolution;
        this.videoOnly = videoOnly;
    }

    public String a() {
        return url;
    }

    public String b() {
        return format;
    }

    public String d() {
        return resolution;
    }

    public boolean e() {
        return videoOnly;
    }
}
