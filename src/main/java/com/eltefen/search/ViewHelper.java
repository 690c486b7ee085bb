package com.eltefen.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class ViewHelper {

    static void hideKeyboard(Context context) {
        if (!(context instanceof Activity)) return;
        View focus = ((Activity) context).getCurrentFocus();
        if (focus == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    static int resolveTheme(int themeRes) {
        return themeRes;
    }

    /**
     * One entry per download strategy; an entry's index is the strategy id.
     */
    static String[] getDownloadOptions(Context context) {
        return context.getResources().getStringArray(R.array.download_methods);
    }

    /**
     * The app has no Material components, so the message shows as a toast; the action is left
     * out.
     */
    static void showSnackbar(View view, String text, int durationMs, String actionText, View.OnClickListener listener) {
        if (view == null) return;
        Toast.makeText(view.getContext(), text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
