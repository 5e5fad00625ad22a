/*
 * Logging contract with level control, tagged calls for each severity with and without a
 * Throwable, and raw logging by priority. The default methods are short aliases for the abstract
 * ones: log(tag, message) goes to info, and w and warnWithCause go to the three-argument warn.
 * Implementations therefore only supply the abstract methods.
 */
package com.velrodex.plugin.notify;

public abstract interface KitLogger
{
  public abstract void setLogLevel(int level);

  public abstract void log(int priority, String tag, String message);

  public abstract void log(int priority, String tag, String message, boolean force);

  public abstract void warn(String tag, String message, Throwable throwable);

  public abstract void info(String tag, String message, Throwable throwable);

  public abstract void debug(String tag, String message, Throwable throwable);

  public abstract int getLogLevel();

  public abstract void verbose(String tag, String message, Throwable throwable);

  public abstract void error(String tag, String message, Throwable throwable);

  public abstract boolean isLoggable(String tag, int level);

  public abstract void debug(String tag, String message);

  public abstract void info(String tag, String message);

  public abstract void verbose(String tag, String message);

  public abstract void warn(String tag, String message);

  public abstract void error(String tag, String message);

  /**
   * The two-argument log routes to info, not to the priority-based log.
   */
  default void log(String tag, String message) { info(tag, message); }

  default void e(String tag, String message, Throwable throwable) { error(tag, message, throwable); }

  default void w(String tag, String message, Throwable throwable) { warn(tag, message, throwable); }

  default void warning(String tag, String message) { warn(tag, message); }

  default void warnWithCause(String tag, String message, Throwable throwable) { warn(tag, message, throwable); }

  default void d(String tag, String message, Throwable throwable) { debug(tag, message, throwable); }

  default void v(String tag, String message) { verbose(tag, message); }
}
