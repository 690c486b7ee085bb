package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.j.c;

/**
 * STAND-IN for the stream extractor library, which no registry here serves. It keeps the names
 * the app calls: a(serviceId) gives the video site's service, c(url) its stream extractor for a
 * page. The extractor reads the page that the media-site stand-in serves.
 */
public class h_2 {
    private h_2() {
    }

    public static h_2 a(int serviceId) {
        return new h_2();
    }

    public c c(String url) {
        return new c(url);
    }
}
