package com.velnenor.camera.addon.provider;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.draratro.motionshot.Util.Helpers;
import com.velnenor.camera.addon.attribute.ModeEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers around the capturing modes provider. init must run before filterOneshot.
 */
public final class ModeUtils
{
    private static final String TAG = ModeUtils.class.getSimpleName();

    /**
     * Column of the provider that holds a mode's place in the selector.
     */
    public static final String COLUMN_ORDER = "mode_order";

    /**
     * Store search that lists camera add-ons.
     */
    private static final Uri GET_MORE_URI = Uri.parse("market://search?q=camera%20add-on");

    private static String packageName;

    private ModeUtils()
    {
    }

    public static void init(final Context context)
    {
        ModeUtils.packageName = context.getPackageName();
    }

    /**
     * A one-shot selector offers only the modes of other packages.
     */
    public static List filterOneshot(final List list)
    {
        final List result = new ArrayList();
        for (final Object obj : list)
        {
            if (!((ModeEntry)obj).getPackageName().equals(ModeUtils.packageName))
            {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * True for packages that cannot be removed: system packages and packages not found.
     */
    public static boolean isUnremovable(final Context context, final String packageName)
    {
        try
        {
            final ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return true;
        }
    }

    public static void showGetMore(final Context context)
    {
        try
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, GET_MORE_URI));
        }
        catch (ActivityNotFoundException e)
        {
            Helpers.logWarning(TAG, "showGetMore: failed.", e);
        }
    }

    /**
     * The provider names activities by their full class name, so the name is used as is.
     */
    public static String getActivityName(final String className)
    {
        return className;
    }

    /**
     * The provider names modes as the selector does, so the name is used as is.
     */
    public static String getModeName(final String modeName)
    {
        return modeName;
    }

    /**
     * Stores each mode's index in ids as its order, e.g. [5, 2] gives mode 5 order 0 and mode 2
     * order 1.
     */
    public static void saveModeOrder(final Context context, final long[] ids)
    {
        final ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < ids.length; i++)
        {
            final ContentValues values = new ContentValues();
            values.put(COLUMN_ORDER, i);
            resolver.update(ContentUris.withAppendedId(CameraProviderUris.capturingModesUri, ids[i]),
                    values, null, null);
        }
    }
}
