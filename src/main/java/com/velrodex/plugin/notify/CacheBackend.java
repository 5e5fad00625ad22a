package com.velrodex.plugin.notify;

interface CacheBackend {
    void write(long timestamp, String data);

    ByteString getLogBytes();

    byte[] readAll();

    void release();

    void flush();
}
