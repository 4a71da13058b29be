/*
 * Static helpers for Base64 object serialization, stream closing, reading the start of a file,
 * inflating with a factory, loading resources of other packages, warning logs, and counters stored
 * in the preferences that AppUtils.getLogPrefs returns. serializeToString and
 * deserializeFromString form a pair: the text from one is the input to the other, and both use the
 * NO_WRAP flag. The counters increment an int per key and read a missing key as 0.
 */
package com.draratro.motionshot.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Static helpers of the app.
 */
public final class Helpers {

    /**
     * The private constructor prevents instances.
     */
    private Helpers() {
    }

    /** Serializes a value into a Base64 string, for preferences. */
    public static String serializeToString(Serializable value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        // The stream is closed before toByteArray so that its buffered data reaches bytes. Without
        // this, the encoded text could be cut short.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** Reads back a value written by {@link #serializeToString(Serializable)}. */
    public static Object deserializeFromString(String text) throws IOException {
        // Bad Base64 or a bad stream header fails here, before readObject.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // The cause is kept only as message text, so callers handle a single exception type.
            throw new IOException(e.toString());
        } finally {
            in.close();
        }
    }

    /** Closes quietly; null is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are swallowed.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /** Reads the first len bytes of a file into dst. */
    public static void readFile(byte[] dst, String path, int len) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(path));
        try {
            // If the file is shorter than len, readFully throws EOFException. dst must hold at
            // least len bytes.
            in.readFully(dst, 0, len);
        } finally {
            in.close();
        }
    }

    /** Reads the first len bytes of a file. */
    public static byte[] readFile(String path, int len) throws IOException {
        // A len of 0 gives an empty array, but the file is still opened, so a missing file still
        // throws.
        byte[] bytes = new byte[len];
        readFile(bytes, path, len);
        return bytes;
    }

    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }

    /** Inflates through a cloned inflater that uses the given factory. */
    public static View inflate(Context context, int layout, ViewGroup root, LayoutInflater.Factory factory) {
        // The factory is set on a clone, so the context's own inflater is left unchanged.
        LayoutInflater inflater = LayoutInflater.from(context).cloneInContext(context);
        inflater.setFactory(factory);
        // With a non-null root, the view is attached to it and root is returned.
        return inflater.inflate(layout, root);
    }

    /** A drawable of another package, given the bounds. */
    public static Drawable getPackageDrawable(Context context, String pkg, int res, Rect bounds) {
        Drawable drawable;
        try {
            drawable = context.getPackageManager().getResourcesForApplication(pkg).getDrawable(res);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is turned into the unchecked Resources.NotFoundException, with the
            // package name as its message.
            throw new Resources.NotFoundException(pkg);
        }
        // A null bounds keeps the drawable's bounds as loaded.
        if (bounds != null) {
            drawable.setBounds(bounds);
        }
        return drawable;
    }

    /** A text of another package. */
    public static CharSequence getPackageText(Context context, String pkg, int res) {
        try {
            return context.getPackageManager().getResourcesForApplication(pkg).getText(res);
        } catch (PackageManager.NameNotFoundException e) {
            throw new Resources.NotFoundException(pkg);
        }
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logWarning(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    /** Counts a start of the record screen. */
    public static void countRecordStart(Activity activity) {
        count(activity, "record_start_count");
    }

    /** Counts a finished analysis. */
    public static void countAnalysisDone(Activity activity) {
        count(activity, "analysis_done_count");
    }

    /** Counts a personal space share and whether the app was there. */
    public static void countPersonalSpaceShare(boolean installed, Activity activity) {
        count(activity, "personal_space_share_count");
        // Each share overwrites the flag, so only the latest result is kept.
        AppUtils.getLogPrefs(activity).edit().putBoolean("personal_space_installed", installed).apply();
    }

    private static void count(Context context, String key) {
        SharedPreferences prefs = AppUtils.getLogPrefs(context);
        // A missing key reads as 0, so the first call stores 1. apply writes in the background.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
