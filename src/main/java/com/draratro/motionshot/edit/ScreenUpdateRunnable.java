/*
 * Posted by setScreen onto the activity's handler. It calls onPrepare, then the show method for
 * the target screen, then records that screen as current. Because currentScreen changes only after
 * the show call, showMainScreen can still tell whether it came from EFFECT or TIME.
 */
package com.draratro.motionshot.edit;

final class ScreenUpdateRunnable implements Runnable
{
    private BaseEditActivity activity;
    private EditMode screen;

    ScreenUpdateRunnable(BaseEditActivity activity, EditMode screen)
    {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public final void run()
    {
        String str = "updateScreen State: " + this.screen.name();
        this.activity.onPrepare();
        switch (this.screen)
        {
        case MAIN:
            this.activity.showMainScreen();
            break;
        case PREVIEW:
            this.activity.showPreviewPanel();
            break;
        case EFFECT:
            this.activity.showEffectPanel();
            break;
        case OBJECT_COUNT:
            this.activity.showObjectCountPanel();
            break;
        case TIME:
            this.activity.showTimePanel();
            break;
        default:
            break;
        }
        this.activity.currentScreen = this.screen;
    }
}
