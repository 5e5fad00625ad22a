/*
 * Immutable holder for five boolean flags, filled in constructor order by
 * ConfigJsonCodec.parseFlags, plus an enabled field derived from one of them.
 */
package com.velrodex.plugin.notify;

/**
 * Holds boolean flags for various SDK features.
 */
public class FeatureFlags {
    public final boolean flagPrimary;
    public final boolean flagSecondary;
    public final boolean flagTertiary;
    public final boolean flagQuaternary;
    public final boolean flagQuinary;
    /**
     * This is a copy of flagQuaternary, not a separate input, so changing that argument changes
     * both fields.
     */
    public final boolean enabled;


    public FeatureFlags(final boolean flagPrimary, final boolean flagSecondary,
						final boolean flagTertiary, final boolean flagQuaternary, final boolean flagQuinary) {

        this.flagPrimary = flagPrimary;
        this.flagSecondary = flagSecondary;
        this.flagTertiary = flagTertiary;
        this.flagQuaternary = flagQuaternary;
        this.flagQuinary = flagQuinary;
        this.enabled = flagQuaternary;
    }
}
