/*
 * Keeps a list of mode entries in step with a content provider. Each reload queues a
 * ModeGroupLoadTask on a single-thread executor. That task queries the entries, drops those whose
 * app is missing or disabled, stores the result in groups and posts a ModeGroupNotifyTask to a
 * main-looper handler, which hands groups to the listener. The constructor starts the first
 * reload, and ModeGroupObserver starts another on each content change. groups is written on the
 * executor thread and read by findMode and the notify task.
 */
package com.velnenor.camera.addon.attribute;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.velnenor.camera.addon.provider.ModeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModeGroupManager {

    private Context context;

    /**
     * Single thread, so loads run one after another in the order they were queued.
     */
    private final ExecutorService executor;

    final Handler handler;

    final CapturingModeType[] modes;

    final ModeVisibility groupType;

    final ModeQuery modeQuery;

    /**
     * Starts empty, so findMode returns null until the first load finishes; each load replaces it
     * as a whole.
     */
    List groups;

    ModeGroupListener listener;

    public ModeGroupManager(final Context context, final CapturingModeType[] modes,
            final ModeVisibility groupType, final ModeGroupListener listener) {
        this.context = context;
        this.modes = modes;
        this.groupType = groupType;
        this.listener = listener;
        // Created before the query object because the observer needs it; observer callbacks and
        // notifications run on the main looper's thread.
        this.handler = new Handler(context.getMainLooper());
        this.groups = new ArrayList<>();
        this.executor = Executors.newSingleThreadExecutor();
        this.modeQuery = new ModeQuery(context.getContentResolver(), new ModeGroupObserver(this,
                this.handler));
        // Runs last, after every field the load task reads has been set.
        reload();
    }

    static boolean isOneshot(final int mode) {
        return mode == 1;
    }

    /**
     * Keeps only entries whose app package is installed and enabled. For the Oneshot visibility
     * type, the survivors are then passed through ModeUtils.filterOneshot. A null list throws.
     */
    List filterEnabled(final List list) {
        final List enabledList = new ArrayList();
        boolean enabled;
        final PackageManager pm = context.getPackageManager();
        // Elements must be ModeEntry; anything else throws ClassCastException.
        for (final ModeEntry entry : (List<ModeEntry>) list) {
            enabled = false;
            try {
                // A package that is not installed throws NameNotFoundException and, like a
                // disabled app, leaves enabled false, so the entry is dropped.
                enabled = pm.getApplicationInfo(entry.getPackageName(),
                        PackageManager.GET_META_DATA).enabled;
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (enabled) {
                enabledList.add(entry);
            }
        }
        return (this.groupType == ModeVisibility.Oneshot) ? ModeUtils.filterOneshot(enabledList)
                : enabledList;
    }

    final void reload() {
        this.executor.execute(new ModeGroupLoadTask(this));
    }

    /**
     * Linear search of the current groups for the first entry matching both package and name; null
     * entries are skipped, and null is returned when none match. pkg and name must be non-null.
     */
    public ModeEntry findMode(final String pkg, final String name) {
        for (final Object obj : groups) {
            final ModeEntry item = (ModeEntry)obj;
            if (item != null && pkg.equals(item.getPackageName()) && name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Delegates to the query object; no reload is queued here.
     */
    public void refresh() {
        modeQuery.registerObserver();
    }
}
