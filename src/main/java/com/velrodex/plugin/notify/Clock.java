package com.velrodex.plugin.notify;

/**
 * 时钟接口
 */
public interface Clock {
    long getTimestamp();
}
