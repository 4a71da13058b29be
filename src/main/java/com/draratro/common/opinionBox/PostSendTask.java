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

        // Only a successful send comes here (other results go to ReenablePostTask); it discards the
        // draft, dismisses the progress dialog and closes the screen.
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
