/*
 * Declares no members, and being final it cannot be subclassed.
 */
package com.velrodex.plugin.notify;

public final class KitConstants {
}
