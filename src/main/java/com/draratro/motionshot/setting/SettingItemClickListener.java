/*
 * Forwards a tap on a settings list row to the SettingItem at that position by calling its
 * performClick; the adapter view is cast to ListView to fetch the item.
 */
package com.draratro.motionshot.setting;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class SettingItemClickListener implements AdapterView.OnItemClickListener {
    
    SettingItemClickListener(final SettingActivity owner) {
        super();
    }
    
    @Override
    public final void onItemClick(final AdapterView adapter, final View view, final int position,
            final long id) {
        ListView listView = (ListView)adapter;
        SettingItem item = (SettingItem)listView.getItemAtPosition(position);
        item.performClick();
    }
    
}
