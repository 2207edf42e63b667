package com.app.classes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Small static helpers shared by the screens: toasts, dp conversion and opening links.
 */
public class Ext {

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds to the nearest pixel. For example, 20 dp at density 2.0 gives 40 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context open the link. A link no app can open,
     * such as the empty link of a hand-typed pigment, gives a toast instead of a crash.
     */
    public static void openBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            toast(context, "Unable to open link");
        }
    }
}
