/*
 * Model for one settings row: a title, an optional subtitle, and the click listener run when the
 * row is chosen.
 */
package com.draratro.motionshot.setting;

import android.view.View;

/**
 *	設定画面で使用される設定項目のモデルクラス
 */
public final class SettingItem {
    private CharSequence title;
    private CharSequence subtitle;
    private View.OnClickListener listener;

    /**
     * Items built here have a null subtitle, which the adapter shows as a title-only row.
     */
    public SettingItem(CharSequence title, View.OnClickListener listener) {
        this.title = title;
        this.listener = listener;
    }

    public SettingItem(CharSequence title, CharSequence subtitle, View.OnClickListener listener) {
        this.title = title;
        this.subtitle = subtitle;
        this.listener = listener;
    }


    /**
     *	設定項目押下時の処理を実行する
     */
    public final void performClick() {
        // リスナーに渡すViewがないので、nullを渡す
        listener.onClick(null);
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The title must be non-null, since toString is called on it directly.
     */
    public final String getTitle() {
        return title.toString();
    }

    public final String getSubtitle() {
        return (subtitle != null ? subtitle.toString() : null);
    }
}
