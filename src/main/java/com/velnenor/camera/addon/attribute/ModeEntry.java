/*
 * Immutable mode record used by the selector and returned by lookups. equals and matches compare
 * the same key, package name plus mode name, so an entry matches exactly the pairs it equals.
 * Getters expose the stored fields.
 */
package com.velnenor.camera.addon.attribute;

import com.velnenor.camera.addon.provider.ModeMatcher;

/**
 * Mode record whose identity is the package name plus the mode name. Id, activity and the
 * thumbnail, title and subtitle resource ids take no part in equals. ModeQuery fills them from the
 * provider's columns.
 */
public class ModeEntry implements ModeMatcher
{
    private final int titleResId;

    private final int subtitleResId;

    private final String activityName;

    private final Long modeId;

    private final String modeName;

    private final int thumbnailResId;

    private final String packageName;

    ModeEntry(final Long modeId, final String packageName, final String activityName, final String modeName, final int thumbnailResId, final int titleResId, final int subtitleResId, final int unusedInt, final int otherUnusedInt, final CapturingModeType capturingModeType, final boolean unusedFlag, final boolean otherUnusedFlag, final boolean thirdUnusedFlag)
    {
        this.modeId = modeId;
        this.packageName = packageName;
        this.activityName = activityName;
        this.modeName = modeName;
        this.thumbnailResId = thumbnailResId;
        this.titleResId = titleResId;
        this.subtitleResId = subtitleResId;
    }

    @Override
    public boolean equals(final Object o)
    {
        boolean result = false;
        // Subclasses of ModeEntry pass this check; null and other types return false.
        if (o == null || !(o instanceof ModeEntry))
        {
            return result;
        }
        final ModeEntry modeEntry = (ModeEntry)o;
        // The other entry's fields are dereferenced, so a null package or mode name in it throws
        // NullPointerException.
        if (modeEntry.packageName.equals(this.packageName) && modeEntry.modeName.equals(this.modeName))
        {
            result = true;
        }
        return result;
    }

    public final int getTitleResId()
    {
        return this.titleResId;
    }

    public final int getSubtitleResId()
    {
        return this.subtitleResId;
    }

    public final String getActivityName()
    {
        return this.activityName;
    }

    public final Long getId()
    {
        return this.modeId;
    }

    public final String getName()
    {
        return this.modeName;
    }

    public final int getThumbnailResId()
    {
        return this.thumbnailResId;
    }

    public final String getPackageName()
    {
        return this.packageName;
    }

    @Override
    public final boolean matches(final String packageName, final String modeName)
    {
        // Compares exact, case-sensitive strings; a null argument throws NullPointerException
        // because equals is called on it.
        return packageName.equals(this.packageName) && modeName.equals(this.modeName);
    }
}
