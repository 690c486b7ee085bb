package b.a.a;

/**
 * STAND-IN for the extraction task library's file entry: a() its URL.
 */
public class d {
    private final String url;

    d(String url) {
        this.url = url;
    }

    public String a() {
        return url;
    }
}
