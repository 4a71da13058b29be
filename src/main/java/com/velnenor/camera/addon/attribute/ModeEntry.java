package com.velnenor.camera.addon.attribute;

import com.velnenor.camera.addon.provider.ModeMatcher;

/**
 * Mode record whose identity is the package name plus the mode name. Id, icon, order, count and
 * flags take no part in equals. ModeQuery fills them from the provider's columns: the icon name
 * holds the activity class, and order, count and flags the thumbnail, title and subtitle resource
 * ids.
 */
public class ModeEntry implements ModeMatcher
{
    private final int count;

    private final int flags;

    private final String iconName;

    private final Long modeId;

    private final String modeName;

    private final int order;

    private final String packageName;

    static
    {
        ModeEntry.class.getSimpleName();
    }

    /**
     * Only the first seven arguments are stored. The rest are accepted and dropped.
     */
    ModeEntry(final Long modeId, final String packageName, final String iconName, final String modeName, final int order, final int count, final int flags, final int unusedInt, final int otherUnusedInt, final CapturingModeType capturingModeType, final boolean unusedFlag, final boolean otherUnusedFlag, final boolean thirdUnusedFlag)
    {
        this.modeId = modeId;
        this.packageName = packageName;
        this.iconName = iconName;
        this.modeName = modeName;
        this.order = order;
        this.count = count;
        this.flags = flags;
    }

    @Override
    public boolean equals(final Object o)
    {
        boolean result = false;
        if (o == null || !(o instanceof ModeEntry))
        {
            return result;
        }
        final ModeEntry modeEntry = (ModeEntry)o;
        // Throws NullPointerException if the other entry has a null package or mode name.
        if (modeEntry.packageName.equals(this.packageName) && modeEntry.modeName.equals(this.modeName))
        {
            result = true;
        }
        return result;
    }

    public final int getCount()
    {
        return this.count;
    }

    public final int getFlags()
    {
        return this.flags;
    }

    public final String getIconName()
    {
        return this.iconName;
    }

    public final Long getId()
    {
        return this.modeId;
    }

    public final String getName()
    {
        return this.modeName;
    }

    public final int getOrder()
    {
        return this.order;
    }

    public final String getPackageName()
    {
        return this.packageName;
    }

    @Override
    public final boolean matches(final String packageName, final String modeName)
    {
        // Throws NullPointerException when an argument is null. A null field only makes the result
        // false.
        return packageName.equals(this.packageName) && modeName.equals(this.modeName);
    }
}
