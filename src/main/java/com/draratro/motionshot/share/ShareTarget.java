package com.draratro.motionshot.share;

import android.graphics.drawable.Drawable;

/**
 * 共有先情報保持モデルクラス
 */
public final class ShareTarget {
    /**
     * Every target placed in the grid has all four fields set. createShareDialog drops entries
     * that lack a package or activity name before they reach the grid.
     */
    private String label;			// Activity表示名
    private Drawable icon;			// Activityアイコン
    private String packageName;	// Activityパッケージ
    private String activityName;	// Activityクラス名

    /**
     * @return ShareTarget ラベル
     */
    public final String getLabel() {
        return label;
    }

    /**
     * @param icon Activityアイコンドロワブル
     */
    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * @param label Activity表示名
     */
    public final void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return Activityアイコン
     */
    public final Drawable getIcon() {
        return icon;
    }

    /**
     * @param packageName パッケージ名
     */
    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return パッケージ名
     */
    public final String getPackageName() {
        return packageName;
    }

    /**
     * @param activityName クラス名
     */
    public final void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * @return クラス名
     */
    public final String getActivityName() {
        return activityName;
    }
}
