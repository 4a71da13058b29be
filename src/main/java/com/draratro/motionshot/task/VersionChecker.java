/*
 * Decides whether a newer build of this app is published by fetching a JSON document from the
 * version URL and comparing its versionCode with the installed one. The fetch also stores two
 * country lists from the reply in the settings preferences: the global pmoCountries and the
 * billingCountries of this app's entry. Any network, URL or JSON error yields no entry, so
 * isUpdateAvailable returns false instead of throwing.
 */
package com.draratro.motionshot.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.draratro.motionshot.Util.AppUtils;

public final class VersionChecker {
    private Context context = null;

    public VersionChecker(Context context) {
        this.context = context;
    }

    // メソッド名：バージョンコード取得
    private int getInstalledVersionCode() {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // No such application
        }
        // Returns 0 when the package can't be found, so any positive server code then counts as
        // newer.
        return versionCode;
    }

    /**
     * Returns this app's entry from the Applications array, or null on any failure. Each entry's
     * package is matched case-insensitively against packageName, together with an Android
     * platform.
     */
    private JSONObject fetchVersionInfo(String packageName) {
        try {
            URL url = new URL(AppUtils.serverUrl(context, "https://app-info.example/api/motionshot/version.php"));
            StringBuilder jsonString = new StringBuilder();

            try {
                URLConnection conn = url.openConnection();
                conn.setRequestProperty("User-Agent", "motionshot.nad.kserln0g4u9");
                // 500 ms for the connect and for each read keeps the check short. A slow server
                // ends in a timeout, which the IOException catch turns into null.
                conn.setConnectTimeout(500);
                conn.setReadTimeout(500);
                // Caches are bypassed, so every check sees the server's current reply.
                conn.setUseCaches(false);
                conn.connect();

                BufferedReader br = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));

                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        jsonString.append(line);
                    }

                } finally {
                    br.close();
                }
            } catch (IOException e) {
                return null;
            }

            // Malformed text throws JSONException here, as does each getJSONArray below when its
            // key is missing or not an array. The outer catch then returns null, and any
            // preference not yet applied stays unwritten.
            JSONObject info = new JSONObject(jsonString.toString());

            // PMOデータを読み込み
            JSONArray pmoCountries = info.getJSONArray("pmoCountries");
            if (pmoCountries != null) {
                Set<String> set = new HashSet<String>();
                for (int i = 0; i < pmoCountries.length(); i++) {
                    set.add(pmoCountries.getString(i));
                }
                SharedPreferences.Editor editor = AppUtils.getSettingsPrefs(context).edit();
                // A fresh set replaces the stored one, so countries dropped on the server
                // disappear here too.
                editor.putStringSet("pmo_support_countries", set);
                editor.apply();
            }

            // このアプリのバージョン情報を取得
            JSONArray apps = info.getJSONArray("Applications");
            JSONObject app = null;
            boolean found = false;

            // The loop stops at the first match. For example, with an iOS entry and then an
            // Android entry for this package, it stops at index 1.
            for (int i = 0; i < apps.length(); i++) {
                app = apps.getJSONObject(i);

                // getString throws when an entry lacks package or platform, so one incomplete
                // entry before the match makes the whole fetch return null.
                String appPkg = app.getString("package");
                String platform = app.getString("platform");
                if (packageName.compareToIgnoreCase(appPkg) == 0
                        && platform.compareToIgnoreCase("Android") == 0) {
                    found = true;
                    break;
                }
            }

            // An empty list has no entry at all: nothing to store or compare.
            if (app == null) {
                return null;
            }

            // IABデータを読み込み
            JSONArray billingCountries = app.getJSONArray("billingCountries");

            // The billing list comes from the matched entry (the last one when none matches) and
            // is stored under iab_support_countries.
            if (billingCountries != null) {
                Set<String> set = new HashSet<String>();
                for (int i = 0; i < billingCountries.length(); i++) {
                    set.add(billingCountries.getString(i));
                }
                SharedPreferences.Editor editor = AppUtils.getSettingsPrefs(context).edit();
                editor.putStringSet("iab_support_countries", set);
                editor.apply();
            }

            // Only this app's entry is returned, and it must hold an int versionCode. If none
            // matches, or the code is missing or not numeric, isUpdateAvailable gives false.
            return found ? app : null;
        } catch (MalformedURLException e) {
            // nop
        } catch (JSONException e) {
            // nop
        }
        return null;
    }

    /**
     * Blocks on network I/O, so callers such as UpdateCheckTask run it off the main thread.
     */
    public final boolean isUpdateAvailable() {
        JSONObject app = fetchVersionInfo(context.getPackageName());
        // A null entry, which includes every network or parse failure, means no update is
        // reported.
        if (app != null) {
            try {
                // Example: installed 12 against server 14 gives true; equal codes give false.
                return getInstalledVersionCode() < app.getInt("versionCode");
            } catch (JSONException e) {
                // no such object
            }
        }
        return false;
    }
}
