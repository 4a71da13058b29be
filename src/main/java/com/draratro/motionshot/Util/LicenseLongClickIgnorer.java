/*
 * Consumes every long press, so the view's default long-click handling never runs.
 */
package com.draratro.motionshot.Util;

import android.view.View;

final class LicenseLongClickIgnorer implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View arg0) {
        return true;
    }
}
