/*
 * Contract for getting a T for a Context, building it with the given factory when needed, and for
 * clearing it.
 */
package com.velrodex.plugin.notify;

import android.content.Context;

public abstract interface ContextProvider<T>
{
  public abstract T get(Context context, ContextFactory<T> factory);

  public abstract void clear(Context context);
}
