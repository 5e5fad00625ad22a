package com.velrodex.plugin.notify;

import android.content.Context;

import java.io.File;
import java.util.Set;

class CacheManager {
    private static final String enabledKey = Strings.decodeString("");
    private static final String fileSuffix = Strings.decodeString("");
    private static final String filePrefix = Strings.decodeString("");
    private static final NoOpCacheBackend noOpBackend = new NoOpCacheBackend();
    static final int bufferSize = 65536;
    private final Context context;
    private final CacheDirProvider dirProvider;
    private CacheBackend backend;

    CacheManager(Context context, CacheDirProvider dirProvider) {
        this(context, dirProvider, null);
    }

    CacheManager(Context context, CacheDirProvider dirProvider, String name) {
        this.context = context;
        this.dirProvider = dirProvider;
        backend = noOpBackend;
        setName(name);
    }

    final void setName(String name) {
        backend.release();
        backend = noOpBackend;
        if (name == null) {
            return;
        }
        if (!IoUtils.getBoolean(context, enabledKey, true)) {
            PluginKit.getLogger().info(Strings.decodeString(""), Strings.decodeString(""));
            return;
        }
        useFileBackend(buildFile(name), bufferSize);
    }

    void write(long timestamp, String data) {
        backend.write(timestamp, data);
    }

    ByteString getLogBytes() {
        return backend.getLogBytes();
    }

    byte[] readAll() {
        return backend.readAll();
    }

    void flush() {
        backend.flush();
    }

    // Deletes every cache file whose identifier is not in keepIds.
    void pruneExcept(Set<String> keepIds) {
        File dir = dirProvider.getDir();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String id = identifierOf(file);
                if (!keepIds.contains(id)) {
                    file.delete();
                }
            }
        }
    }

    void useFileBackend(File file, int bufferSize) {
        backend = new FileCacheBackend(file, bufferSize);
    }

    private File buildFile(String name) {
        String fileName = filePrefix + name + fileSuffix;
        return new File(dirProvider.getDir(), fileName);
    }

    private String identifierOf(File file) {
        String name = file.getName();
        int suffixIndex = name.lastIndexOf(fileSuffix);
        if (suffixIndex == -1) {
            return name;
        }
        return name.substring(filePrefix.length(), suffixIndex);
    }

    public interface CacheDirProvider {
        File getDir();
    }

    static final class NoOpCacheBackend implements CacheBackend {
        private NoOpCacheBackend() {
        }

        @Override
        public void write(long timestamp, String data) {
        }

        @Override
        public ByteString getLogBytes() {
            return null;
        }

        @Override
        public byte[] readAll() {
            return null;
        }

        @Override
        public void release() {
        }

        @Override
        public void flush() {
        }
    }
}
