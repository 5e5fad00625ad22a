package com.velrodex.plugin.notify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A {@link CacheBackend} on one file: each write appends a timestamped line, and the oldest
 * lines are dropped once the file grows past its size limit.
 */
class FileCacheBackend implements CacheBackend {
    private final File file;
    private final int maxSize;

    FileCacheBackend(File file, int maxSize) {
        this.file = file;
        this.maxSize = maxSize;
    }

    @Override
    public synchronized void write(long timestamp, String data) {
        String line = String.format(Locale.US, "%d %s%n", timestamp, data);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""), e);
        } finally {
            IoUtils.closeOrLog(out, Strings.decodeString(""));
        }
        if (file.length() > maxSize) {
            trim();
        }
    }

    @Override
    public synchronized ByteString getLogBytes() {
        byte[] bytes = readAll();
        return bytes == null ? null : ByteString.copyFrom(bytes);
    }

    @Override
    public synchronized byte[] readAll() {
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            if (read < bytes.length) {
                byte[] copy = new byte[read];
                System.arraycopy(bytes, 0, copy, 0, read);
                return copy;
            }
            return bytes;
        } catch (IOException e) {
            PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""), e);
            return null;
        } finally {
            IoUtils.closeOrLog(in, Strings.decodeString(""));
        }
    }

    @Override
    public void release() {
        // Every write goes straight to the file; nothing stays open.
    }

    @Override
    public void flush() {
        // Every write goes straight to the file.
    }

    // Keeps the newest whole lines that fit in maxSize.
    private void trim() {
        byte[] bytes = readAll();
        if (bytes == null) {
            return;
        }
        int start = bytes.length - maxSize;
        while (start < bytes.length && start > 0 && bytes[start - 1] != '\n') {
            start++;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(bytes, start, bytes.length - start);
        } catch (IOException e) {
            PluginKit.getLogger().error(Strings.decodeString(""), Strings.decodeString(""), e);
        } finally {
            IoUtils.closeOrLog(out, Strings.decodeString(""));
        }
    }
}
