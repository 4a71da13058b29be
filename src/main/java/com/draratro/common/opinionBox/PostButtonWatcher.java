/*
 * Keeps the post button in step with the edited text. On each change it enables the button only
 * for non-empty text, then afterTextChanged asks V1Activity to update its send button.
 */
package com.draratro.common.opinionBox;

import android.text.Editable;
import android.text.TextWatcher;

import com.draratro.motionshot.R;

final class PostButtonWatcher implements TextWatcher
{

    private V1Activity activity;

    PostButtonWatcher(V1Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        this.activity.updateSendButton();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.findViewById(R.id.obButtonPost).setEnabled(s.length() != 0);
    }
}
