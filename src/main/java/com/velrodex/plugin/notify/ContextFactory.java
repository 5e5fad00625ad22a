/*
 * Creates a T from an Android Context; providers call it when they hold no value yet.
 */
package com.velrodex.plugin.notify;

import android.content.Context;

public abstract interface ContextFactory<T>
{
  public abstract T create(Context context);
}
