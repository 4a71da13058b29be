/*
 * Full-screen guide screen whose OK button and back key both close it through finishWithResult.
 * The caller therefore gets the same result code with an empty intent either way.
 */
package com.draratro.motionshot.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

public class GuideActivity extends Activity {
    
    final void finishWithResult() {
        Intent intent = new Intent();
        setResult(5964, intent);
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.enableFullscreen(this);
        setContentView(R.layout.activity_guide);
        
        View okButton = findViewById(R.id.buttonGuideOk);
        okButton.setOnClickListener(new GuideOkListener(this));
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean used;
        // Only the back key is consumed here; every other key falls through to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                used = true;
                break;
            default:
                used = super.onKeyDown(keyCode, event);
                break;
        }
        return used;
    }
    
}
