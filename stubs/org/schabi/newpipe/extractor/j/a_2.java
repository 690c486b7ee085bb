package org.schabi.newpipe.extractor.j;

/**
 * STAND-IN for the extractor library's audio stream: a() its URL, b() its format name.
 */
public class a_2 {
    private final String url;
    private final String format;

    a_2(String url, String format) {
        this.url = url;
        this.format = format;
    }

    public String a() {
        return url;
    }

    public String b() {
        return format;
    }
}
