/*
 * Adapter that turns a list of SettingItem entries into rows of the setting_row layout, each with
 * a title and an optional subtitle line.
 */
package com.draratro.motionshot.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draratro.motionshot.R;

import java.util.ArrayList;

/**
 *	アダプタークラス
 */
public final class SettingAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList items;

    /**
     * The superclass always gets setting_row, whatever textViewResourceId holds, and the list is
     * kept because getView reads it and casts each entry to SettingItem.
     */
    public SettingAdapter(Context context, int textViewResourceId, ArrayList items) {
        super(context, R.layout.setting_row, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // Each call inflates a fresh row; convertView is not read.
        v = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_row, null);

        SettingItem item = (SettingItem)items.get(position);
        // メインテキストを設定
        ((TextView)v.findViewById(R.id.textViewSettingItemMain)).setText(item.getTitle());

        TextView subText = (TextView)v.findViewById(R.id.textViewSettingItemSub);
        // GONE makes the sub view take no space, so a row without a subtitle shows only the title.
        if (item.getSubtitle() != null) {
            subText.setText(item.getSubtitle());
            subText.setVisibility(View.VISIBLE);
        } else {
            subText.setVisibility(View.GONE);
        }

        return v;
    }
}
