/*
 * Reads a string resource by its id through the given context.
 */
package com.eltefen.search;

import android.content.Context;

public class ResourceUtil {
    public static String getString(Context ctx, int resId) {
        return ctx.getString(resId);
    }
}
