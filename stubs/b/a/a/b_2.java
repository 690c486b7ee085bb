package b.a.a;

/**
 * STAND-IN for the extraction task library's page details: a() the cover image URL, b() the
 * author.
 */
public class b_2 {
    private final String image;
    private final String author;

    b_2(String image, String author) {
        this.image = image;
        this.author = author;
    }

    public String a() {
        return image;
    }

    public String b() {
        return author;
    }
}
