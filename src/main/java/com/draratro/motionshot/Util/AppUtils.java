/*
 * Static helpers used across the app: storage-space checks, settings kept in three lazily cached
 * SharedPreferences files, toast and fullscreen dialog builders, media-store queries, duration and
 * file-name formatting, and locale and country decisions for web content and billing. The setting
 * helpers go through getSettingsPrefs, so the first Context passed fixes the cached instance. The
 * splash dialog ties several together: it picks a language, asks isBillingSupportedCountry (which
 * also stores its answer), and routes the address through serverUrl so the server_address setting
 * can redirect it.
 */
package com.draratro.motionshot.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.motionshot.R;
import com.draratro.motionshot.gallery.ImageList;
import com.draratro.motionshot.setting.ExternalLinkClient;
import com.draratro.motionshot.task.ExternalLinkWebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Utility class for Motion Shot application.
 *
 */
public class AppUtils {
    /**
     * Each preference handle is created on first request and then reused; volatile makes a handle
     * written by one thread visible to others.
     */
    private static volatile SharedPreferences settingsPrefs;
    private static volatile SharedPreferences logPrefs;
    private static volatile SharedPreferences billingPrefs;

    /**
     * Checks the external cache directory first and the app pictures directory only if that
     * passed, so the first failing status wins; e.g. a missing cache dir returns
     * STATUS_UNAVAILABLE without looking at pictures.
     */
    public static int getStorageStatus(Context context) {
        int status = checkStorageSpace(StorageDirs.getExternalCacheDir(context));
        if (status == RecordModeResolver.STATUS_OK) {
            status = checkStorageSpace(StorageDirs.getPicturesAppDir(context));
            if (status == RecordModeResolver.STATUS_OK) {
                return RecordModeResolver.STATUS_OK;
            }
        }
        return status;
    }

    public static int getDimensionPixels(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Null or nonexistent directories count as unavailable; otherwise free space below 500 MiB
     * (524,288,000 bytes) is reported as low.
     */
    private static int checkStorageSpace(File dir) {
        if (dir == null) {
            return RecordModeResolver.STATUS_UNAVAILABLE;
        }
        if (dir.exists() == false) {
            return RecordModeResolver.STATUS_UNAVAILABLE;
        }
        long availableSize = dir.getFreeSpace();
        if (availableSize < (500L * 1024L * 1024L)) {
            return RecordModeResolver.STATUS_LOW_SPACE;
        }
        return RecordModeResolver.STATUS_OK;
    }

    /**
     * Converts each Camera.Size to a Point2 of width and height, serializes the list to one string
     * and stores it under image_resolution_list.
     */
    @SuppressWarnings("deprecation")
	public static void saveResolutionList(Context context, List list) {
        // Make list instance for storing.
        ArrayList<Point2> pointList = new ArrayList<Point2>();
        for (Camera.Size size : (List<Camera.Size>) list) {
            Point2 wh = new Point2(size.width, size.height);
            pointList.add(wh);
        }

        SharedPreferences.Editor editor = getSettingsPrefs(context).edit();
        // If serialization throws, nothing is put, and the commit leaves the stored list
        // unchanged.
        try {
            editor.putString("image_resolution_list", Helpers.serializeToString(new ArrayList(pointList)));
        } catch (IOException e) {
        }
        editor.commit();
    }

    @SuppressWarnings({ "unchecked", "deprecation" })
	public static ArrayList loadResolutionList(Context context) {
        SharedPreferences pref = getSettingsPrefs(context);
        String baseString = pref.getString("image_resolution_list", ""); // default value should not be null.
        ArrayList resolutionList = null;
        try {
            resolutionList = (ArrayList) Helpers.deserializeFromString(baseString);
        } catch (IOException e) {
        }
        return resolutionList;
    }

    /**
     * Returns the stored resolution index, or -1 when saveImageResolution has never run.
     */
    public static int getSavedImageResolution(Context context) {
        SharedPreferences pref = getSettingsPrefs(context);
        return pref.getInt("image_resolution", -1);
    }

    /**
     * Uses apply, so the in-memory value updates at once while the disk write happens
     * asynchronously.
     */
    public static void saveImageResolution(Context context, int index) {
        SharedPreferences.Editor editor = getSettingsPrefs(context).edit();
        editor.putInt("image_resolution", index);
        editor.apply();
    }

    /**
     * True until markFirstLaunchDone stores false under first_launch.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences pref = getSettingsPrefs(context);
        boolean firstLaunch = pref.getBoolean("first_launch", true);

        return firstLaunch;
    }

	/**
	 * Only the first_launch flag is written, with a synchronous commit.
	 */
	public static void markFirstLaunchDone(Context context, boolean newBillingInfo) {
        SharedPreferences.Editor editor = getSettingsPrefs(context).edit();
        editor.putBoolean("first_launch", false);
        editor.commit();
    }

    /**
     * Caps width at the stored animation_resolution_width, which defaults to 640; e.g. 1280 with
     * nothing stored gives 640, while 480 stays 480.
     */
    public static int clampAnimationWidth(Context context, int width) {
        SharedPreferences pref = getSettingsPrefs(context);
        int billingOption = pref.getInt("animation_resolution_width", 640);
        return Math.min(width, billingOption);

    }

    /**
     * Turns an implicit service intent into an explicit one by package and class name, but only
     * when exactly one service matches; zero or several matches return null.
     */
    public static Intent resolveServiceIntent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        Intent eintent = null;
        List<ResolveInfo> rInfo = pm.queryIntentServices(intent, 0);
        if (rInfo != null && rInfo.size() == 1) {
            ResolveInfo ri = rInfo.get(0);
            String packageName = ri.serviceInfo.packageName;
            String className = ri.serviceInfo.name;
            ComponentName cn = new ComponentName(packageName, className);
            eintent = new Intent();
            eintent.setComponent(cn);
        }
        return eintent;
    }

    /**
     * Looks up the media-store image row whose DATA column equals path and builds a content URI
     * from its _ID; returns null when no row matches.
     */
    public static Uri findImageUri(Context context, String path) {
        Uri imageUri = null;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[] {
                        path
                }, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            imageUri = Uri.parse("content://media/external/images/media/"
                    + cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
        }
        cursor.close();
        return imageUri;
    }

    /**
     * Country comes from the resource configuration locale and may be empty when that locale has
     * no country.
     */
    public static String getCountryCode(Activity activity) {
        Locale locale = activity.getResources().getConfiguration().locale;
        return locale.getCountry();
    }

    /**
     * requestWindowFeature must run before the activity sets its content view, or Android throws.
     */
    public static void enableFullscreen(Activity context) {
        context.requestWindowFeature(Window.FEATURE_NO_TITLE);
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Bottom-positioned toast, already shown when returned; may be null.
     */
    public static Toast makeToast(Activity activity, int resId) {
        String message = activity.getResources().getString(resId);
        return buildToast(activity, message, false);
    }

    /**
     * Passes true to buildToast, so the toast is centered.
     */
    public static Toast makeToastWithGravity(Activity activity, int resId, boolean center) {
        String message = activity.getResources().getString(resId);
        return buildToast(activity, message, true);
    }

    /**
     * Inflates toast_common, sets the message and a long duration, and places it either at bottom
     * center raised by toast_bottom_margin or at screen center. The toast is shown here unless the
     * activity is finishing; any exception while building returns null, so callers must
     * null-check.
     */
    private static Toast buildToast(Activity activity, String message, boolean center) {
        Toast toast = null;
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.toast_common, (ViewGroup) activity
                    .findViewById(R.id.toastRoot));
            TextView textView = (TextView) view.findViewById(R.id.toastTextView);
            textView.setText(message);
            toast = new Toast(activity);
            toast.setDuration(Toast.LENGTH_LONG);
            if (!center) {
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        getDimensionPixels(activity,
                                R.dimen.toast_bottom_margin));
            } else {
                toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            toast.setView(view);
            if (!activity.isFinishing()) {
                toast.show();
            }
        } catch (Exception e) {
            toast = null;
        }
        return toast;
    }

    // Read video files for Gallery
    public static ImageList getVideoEntries(Activity activity) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED
        };
        String selection = null;
        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        Cursor cursor = activity.getContentResolver().query(uri, projection, selection, null,
                sortOrder);
        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<Uri> uriList = new ArrayList<Uri>();

        if (cursor.moveToFirst()) {
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                long videoId = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Video.Media._ID));
                String videoData = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DATA));

                Uri thumUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
                String[] thumColumns = {
                        MediaStore.Video.Thumbnails.DATA,
                        MediaStore.Video.Thumbnails.VIDEO_ID
                };
                String thumSelection = MediaStore.Video.Thumbnails.VIDEO_ID + "="
                        + videoId
                        + " AND "
                        + MediaStore.Video.Thumbnails.KIND + "="
                        + MediaStore.Video.Thumbnails.MINI_KIND;
                Cursor thumCursor = activity.getContentResolver().query(thumUri, thumColumns,
                        thumSelection, null, null);
                String filePath = null;

                // No thumbnail row leaves filePath null for this video.
                if (thumCursor != null && thumCursor.getCount() > 0) {
                    thumCursor.moveToFirst();
                    filePath = thumCursor
                            .getString(thumCursor
                                    .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                }
                Helpers.closeQuietly(thumCursor);

                if (filePath != null) {
                    filePath = "file://" + filePath;
                }

                imageList.add(filePath);
                // The video URI is the video content URI with the row id appended as a path
                // segment.
                uriList.add(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ""
                        + videoId));
            }
        }
        cursor.close();

        ImageList list = new ImageList(imageList.toArray(new String[imageList.size()]),
                uriList.toArray(new Uri[imageList.size()]));

        return list;
    }

    /**
     * Clamps duration to videoDuration, then formats milliseconds as mm:ss with an hh: prefix only
     * from one hour up; e.g. 3,725,000 ms gives 3725 s, 62 min, 1 h, 5 s left and 2 min left, so
     * 01:02:05.
     */
    public static CharSequence formatDuration(long duration, long videoDuration) {
        if (duration > videoDuration) {
            duration = videoDuration;
        }
        StringBuffer sb = new StringBuffer();
        int durationInSecond = (int)(duration / 1000);
        int minutes = durationInSecond / 60;
        int hours = minutes / 60;
        int seconds = durationInSecond - minutes * 60;
        minutes = minutes - hours * 60;
        if (hours > 0) {
            sb.append(String.format("%02d", hours)).append(":");
        }
        sb.append(String.format("%02d:%02d", minutes, seconds));

        return sb;
    }

    /**
     * Clamps like formatDuration, then writes whole seconds, a double quote, and the leftover
     * milliseconds divided by ten as two digits; e.g. 12,345 ms gives 12, the quote, then 34.
     */
    public static CharSequence formatTenths(long duration, long videoDuration) {
        if (duration > videoDuration) {
            duration = videoDuration;
        }
        StringBuffer sb = new StringBuffer();
        int seconds = (int) (duration / 1000);

        sb.append(String.format("%01d", seconds)).append("\"")
                .append(String.format("%02d", ((duration - (seconds * 1000)) / 10)));

        return sb;
    }

    /**
     * Builds the name as Motion_Shot_ followed by the timestamp, with the space replaced by an
     * underscore; context is not read.
     */
    public static String makeFileName(Context context, long date) {
        String title = formatTimestamp(date);
        String applicationName = "Motion Shot";
        applicationName = applicationName.replace(" ", "_");
        return applicationName + "_" + title;
    }

    /**
     * The pattern yields year, month, day, hour, minute and second joined by underscores.
     */
    public static String formatTimestamp(long date) {
        return DateFormat.format("yyyy_MM_dd_kk_mm_ss", date).toString();
    }

    /**
     * Null-safe, and dismisses only a dialog that is showing.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns 0 if the package info lookup fails for any reason.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
        }
        return versionCode;
    }

    // Returns app version string.
    public static String getVersionText(Context context) {
        // An unknown package leaves the name empty; the result is the version string resource
        // formatted with that name.
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return String.format(context.getResources().getString(R.string.version), versionName);
    }

    /**
     * Builds a fullscreen dialog whose WebView, with JavaScript on and long clicks ignored, loads
     * a localized splash page.
     */
    public static AlertDialog.Builder buildSplashDialog(Activity activity) {
        AlertDialog.Builder builder = new FullscreenAlertBuilder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        View layout = inflater.inflate(R.layout.activity_update, null);
        WebView webView = (WebView) layout.findViewById(R.id.webViewLicense);
        webView.setWebViewClient(new ExternalLinkWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        Locale locale = activity.getResources().getConfiguration().locale;
        String language = locale.getLanguage().toLowerCase(Locale.getDefault());
        // Supported languages are kept, and a few with regional pages gain an Android-style region
        // suffix, e.g. zh with country TW becomes zh-rTW; any other language falls back to en. The
        // country here comes from the default locale, not the resource locale.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("de")
                || language.equalsIgnoreCase("en") || language.equalsIgnoreCase("es")
                || language.equalsIgnoreCase("fr") || language.equalsIgnoreCase("it")
                || language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("ko")
                || language.equalsIgnoreCase("nl") || language.equalsIgnoreCase("pt")
                || language.equalsIgnoreCase("ru") || language.equalsIgnoreCase("zh")) {
            String country = Locale.getDefault().getCountry().toUpperCase(Locale.getDefault());
            if (language.equalsIgnoreCase("en") && country.equalsIgnoreCase("GB")
                    || language.equalsIgnoreCase("pt") && country.equalsIgnoreCase("BR")
                    || language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("CN")
                    || language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("HK")
                    || language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("TW")) {
                language += "-r" + country;
            }
        } else {
            language = "en";
        }

        // The path ends in 1 or 0 by billing support, which also stores that answer in settings;
        // serverUrl may then swap the scheme and host.
        String umpUrl = serverUrl(activity, "https://content.example/api/motionshot/splash/"
                + "2.1/" + language + "/" + (isBillingSupportedCountry(activity) ? "1" : "0") + ".html");

        webView.loadUrl(umpUrl);
        webView.requestFocus();
        webView.setOnLongClickListener(new LongClickIgnorer());
        webView.setLongClickable(false);
        builder.setView(layout);
        return builder;
    }

    /**
     * Loads the bundled license HTML from assets with JavaScript off and long clicks ignored.
     */
    public static AlertDialog.Builder buildLicenseDialog(Activity activity) {
        AlertDialog.Builder builder = new FullscreenAlertBuilder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        View layout = inflater.inflate(R.layout.activity_license, null);
        WebView webView = (WebView) layout.findViewById(R.id.webViewLicense);
        webView.setWebViewClient(new ExternalLinkClient());
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl("file:///android_asset/license/index.html");
        webView.requestFocus();
        webView.setOnLongClickListener(new LicenseLongClickIgnorer());
        webView.setLongClickable(false);
        builder.setView(layout);
        return builder;
    }

    /**
     * Shows the EULA text for the resource locale's country from assets/eula.
     */
    public static AlertDialog.Builder buildTermsDialog(Activity activity) {
        AlertDialog.Builder builder = new FullscreenAlertBuilder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        View layout = inflater.inflate(R.layout.activity_terms_of_use, null);
        WebView webView = (WebView) layout.findViewById(R.id.webViewTerms);
        webView.setWebViewClient(new ExternalLinkClient());
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);
        webView.setOnLongClickListener(new TermsLongClickIgnorer());
        webView.setLongClickable(false);

        String mCountryId;
        String path;

        mCountryId = getCountryCode(activity).toLowerCase(Locale.ENGLISH);

        // Falls back when eula/<country>.txt is absent: eight Latin American codes (mx, cl, ar,
        // pe, co, pa, ve, ec) use es, and every other code uses international; e.g. jp with no
        // jp.txt gets international. A failed asset listing also selects international.
        try {
            if (!Arrays.asList(activity.getResources().getAssets().list("eula")).contains(
                    mCountryId + ".txt")) {
                if (mCountryId.equalsIgnoreCase("mx") || mCountryId.equalsIgnoreCase("cl")
                        || mCountryId.equalsIgnoreCase("ar") || mCountryId.equalsIgnoreCase("pe")
                        || mCountryId.equalsIgnoreCase("co") || mCountryId.equalsIgnoreCase("pa")
                        || mCountryId.equalsIgnoreCase("ve") || mCountryId.equalsIgnoreCase("ec")) {
                    mCountryId = "es";
                } else {
                    mCountryId = "international";
                }
            }
        } catch (IOException e) {
            mCountryId = "international";
            e.printStackTrace();
        }

        path = "file:///android_asset/eula/" + mCountryId + ".txt";
        webView.loadUrl(path);
        webView.requestFocus();
        builder.setView(layout);
        return builder;
    }

    // Error dialog shown when a video file could not be read or written.
    public static Dialog createErrorDialog(Activity activity) {
        FullscreenAlertBuilder builder = new FullscreenAlertBuilder(activity);
        builder.setTitle(R.string.other_error_title)
                .setMessage(R.string.gallery_io_error_video)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok, new FinishOnClickListener(activity))
                .setOnKeyListener(new BackKeyFinisher(activity));
        // A tap outside does not dismiss it, so it stays until the user acts through the OK button
        // or a key.
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    /**
     * The first Context passed creates the cached instance; later calls ignore their context and
     * return that instance.
     */
    public static SharedPreferences getSettingsPrefs(Context context) {
        if (settingsPrefs == null) {
            settingsPrefs = context.getSharedPreferences("motionshot_settings", Context.MODE_PRIVATE);
        }
        return AppUtils.settingsPrefs;
    }

    /**
     * Same lazy caching as getSettingsPrefs, for the motionshot_logs file.
     */
    public static SharedPreferences getLogPrefs(Context context) {
        if (logPrefs == null)
            logPrefs = context.getSharedPreferences("motionshot_logs", Context.MODE_PRIVATE);
        return logPrefs;
    }

    /**
     * Same lazy caching as getSettingsPrefs, for the motionshot_billings file.
     */
    public static SharedPreferences getBillingPrefs(Context context) {
        if (billingPrefs == null)
            billingPrefs = context.getSharedPreferences("motionshot_billings", Context.MODE_PRIVATE);
        return billingPrefs;
    }

    // Checks the device country against the in-app billing countries and stores the result.
    public static boolean isBillingSupportedCountry(Context context) {
        // The country is tried from the SIM, then the network, then the default locale. If all are
        // empty, the previously stored answer is returned, or false if none was stored. Otherwise
        // the upper-cased code is checked against the stored iab_support_countries set, or against
        // iabCountries when that set was never stored, and the answer is committed; e.g. SIM jp
        // becomes JP, which is in the defaults, so the result is true.
        SharedPreferences pref = getSettingsPrefs(context);
        String country = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            if (country.isEmpty()) {
                country = telephonyManager.getNetworkCountryIso();
            }
        }
        if (country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }

        boolean supported;
        if (country.isEmpty()) {
            supported = pref.getBoolean("billing_supported_country", false);
        } else {
            String countryLogMsg = "device country : " + country;
            String upperCountry = country.toUpperCase(Locale.ENGLISH);
            Set<String> defaultCountries = new HashSet<String>();
            for (String code : CountryCodes.iabCountries) {
                defaultCountries.add(code);
            }
            supported = pref.getStringSet("iab_support_countries", defaultCountries).contains(upperCountry);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("billing_supported_country", supported);
            editor.commit();
        }
        return supported;
    }

    /**
     * Reads the display size with getSize on API 13 and later, or the older width and height
     * getters before that, and returns it landscape-first; e.g. 1080 by 1920 comes back as 1920,
     * 1080.
     */
    public static Point2 getScreenSize(Context context) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int height;
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        if (width < height) {
            return new Point2(height, width);
        } else {
            return new Point2(width, height);
        }
    }

    public static void openMarket(String packagename, Context c) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + packagename));
        c.startActivity(marketIntent);
    }

    // The "server_address" setting (scheme://host:port) points the server addresses at another machine.
    public static String serverUrl(Context context, String url) {
        // An empty setting returns url unchanged. Otherwise the regex replaces the leading scheme,
        // ://, and host (with any port) up to the first slash, keeping path and query.
        String server = getSettingsPrefs(context).getString("server_address", "");
        return server.isEmpty() ? url : url.replaceFirst("^\\w+://[^/]+", server);
    }

    /**
     * Runs a FileDownloader on a new thread and returns at once, without waiting for or reporting
     * the result.
     */
    public static void downloadFile(String url, File dstFile) {
        Thread downloadThread = new Thread(new FileDownloader(url, dstFile));
        downloadThread.start();
    }

    public static String[] listImageFiles(Context context, boolean attachFileURIScheme) {
        String[] absolutePathArray;

        File picturesDir = StorageDirs.getPicturesAppDir(context);
        File[] imageFiles = null;
        if (picturesDir != null && picturesDir.exists()) {
            imageFiles = picturesDir.listFiles(new ImageFileFilter());
            Arrays.sort(imageFiles, new FileDateComparator());
        }
        if (imageFiles == null || imageFiles.length == 0) {
            absolutePathArray = new String[0];
        } else {
            absolutePathArray = new String[imageFiles.length];
            for (int i = 0; i < imageFiles.length; i++) {
                if(attachFileURIScheme == true)
                    absolutePathArray[i] = "file://";
                else
                    absolutePathArray[i] = "";
                absolutePathArray[i] += imageFiles[i].getAbsolutePath();
            }
        }
        return absolutePathArray;
    }
}
