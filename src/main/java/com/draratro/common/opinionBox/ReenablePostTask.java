/*
 * Shows the owner's result toast, then dismisses and clears any progress dialog so it is not
 * dismissed twice. It then re-enables the post button so the user can send again.
 */
package com.draratro.common.opinionBox;

import com.draratro.motionshot.R;

final class ReenablePostTask implements Runnable
{
    private OpinionBoxActivity owner;

    ReenablePostTask(OpinionBoxActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.showResultToast();

        if (this.owner.progressDialog != null) {
            this.owner.progressDialog.dismiss();
            this.owner.progressDialog = null;
        }
        this.owner.findViewById(R.id.obButtonPost).setEnabled(true);
    }
}
