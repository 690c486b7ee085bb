package org.schabi.newpipe.extractor.c;

/**
 * STAND-IN for the extractor library's extraction failure: the page could not be read or parsed.
 */
public class b_2 extends Exception {
    public b_2(String message, Throwable cause) {
        super(message, cause);
    }
}
