package com.velrodex.plugin.notify;

/**
 * Interface for checking if a feature is enabled or disabled.
 */
interface EnabledCheck {
    boolean isEnabled();
}
