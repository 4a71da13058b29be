package android.support.v4.a;

import android.content.Context;

/**
 * Static helpers of the app.
 */
public final class a {

    private a() {
    }

    /** The name the unlock app must answer for a feature. */
    public static String a(Context context, String feature) {
        return context.getPackageName() + "." + feature;
    }
}
