/*
 * Supplies a collection of kits; the wildcard lets implementations return a collection of any Kit
 * subtype.
 */
package com.velrodex.plugin.notify;

import java.util.Collection;

public abstract interface KitProvider
{
  public abstract Collection<? extends Kit> getKits();
}
