/*
 * On click, first returns the editor to the MAIN screen and then opens the settings activity
 * through SettingActivity.launch, passing the editor.
 */
package com.draratro.motionshot.edit;

import android.view.View;

import com.draratro.motionshot.setting.SettingActivity;

final class SettingClickListener implements View.OnClickListener {
    private BaseEditActivity editor;

    SettingClickListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onClick(View v) {
        this.editor.setScreen(EditMode.MAIN);
        SettingActivity.launch(this.editor);
    }
}
