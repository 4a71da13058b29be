/*
 * Assembles one explicit Intent through chained setters that each return the same builder, then
 * hands that Intent back from build. The target mode, the previous mode and the caller's package
 * and activity travel as string extras, while setComponent names the exact activity to start.
 */
package com.velnenor.camera.addon.provider;

import android.content.ComponentName;
import android.content.Intent;

import com.velnenor.camera.addon.capturingmode.CapturingModeSelector;

/**
 * Builds the intent that starts another add-on's activity in the selected mode.
 */
public final class ModeIntentBuilder
{
    /**
     * Extra name of the mode that was open before.
     */
    public static final String EXTRA_PREVIOUS_MODE =
            "com.velnenor.camera.addon.intent.extra.PREVIOUS_MODE";

    /**
     * Extra name of the calling package.
     */
    public static final String EXTRA_CALLING_PACKAGE =
            "com.velnenor.camera.addon.intent.extra.CALLING_PACKAGE";

    /**
     * Extra name of the calling activity.
     */
    public static final String EXTRA_CALLING_ACTIVITY =
            "com.velnenor.camera.addon.intent.extra.CALLING_ACTIVITY";

    /**
     * Every setter writes into this single Intent, and build returns it as is.
     */
    private final Intent intent = new Intent();

    /**
     * Private, so instances come only from create.
     */
    private ModeIntentBuilder()
    {
    }

    public static ModeIntentBuilder create()
    {
        return new ModeIntentBuilder();
    }

    public ModeIntentBuilder setModeName(final String modeName)
    {
        // Stored under the selector's EXTRA_CAPTURING_MODE key, not under a key defined in this
        // class.
        this.intent.putExtra(CapturingModeSelector.EXTRA_CAPTURING_MODE, modeName);
        return this;
    }

    public ModeIntentBuilder setComponent(final String packageName, final String className)
    {
        // A ComponentName makes the intent explicit, so only that class in that package is
        // started, with no intent resolution.
        this.intent.setComponent(new ComponentName(packageName, className));
        return this;
    }

    public ModeIntentBuilder setPreviousMode(final String modeName)
    {
        this.intent.putExtra(EXTRA_PREVIOUS_MODE, modeName);
        return this;
    }

    public ModeIntentBuilder setCallingComponent(final String packageName, final String className)
    {
        // Both extras are written together; a second call overwrites both.
        this.intent.putExtra(EXTRA_CALLING_PACKAGE, packageName);
        this.intent.putExtra(EXTRA_CALLING_ACTIVITY, className);
        return this;
    }

    public Intent build()
    {
        return this.intent;
    }
}
