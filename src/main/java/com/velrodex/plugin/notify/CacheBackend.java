package com.velrodex.plugin.notify;

interface CacheBackend {
    void write(long offset, String data);

    ByteString getReader();

    byte[] readAll();

    void release();

    void flush();
}
