package com.draratro.common.opinionBox;

final class PostSendTask implements Runnable
{
    private OpinionBoxActivity owner;

    PostSendTask(OpinionBoxActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.showResultToast();

        // Only a successful send discards the draft, dismisses the progress dialog and closes the
        // screen. Any other status leaves the form open after the toast.
        if (owner.status == SendStatus.SEND) {
            this.owner.discardDraft();
            if (this.owner.progressDialog != null) {
                this.owner.progressDialog.dismiss();
                this.owner.progressDialog = null;
            }
            this.owner.finish();
        }
    }
}
