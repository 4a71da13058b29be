package com.velnenor.camera.addon.attribute;

/**
 * The capture kind of a mode. The constant names are also the text the provider stores, and the
 * names CapturingModeSelector.CaptureType converts from.
 */
public enum CapturingModeType
{
    Photo,
    Video;

    /**
     * Returns the type with this exact name, or null when none has it.
     */
    public static CapturingModeType fromString(final String name)
    {
        for (final CapturingModeType type : values())
        {
            if (type.name().equals(name))
            {
                return type;
            }
        }
        return null;
    }

    public static CapturingModeType[] all()
    {
        return values();
    }
}
