/*
 * Builds a map from kit identifier to KitInfo. It combines one fixed entry, added only when a
 * certain class can be loaded, with entries read from properties files inside the app's APK. It
 * implements Callable so PluginKit can run the scan on its executor and read the map through a
 * Future. Static entries are added first, so an APK entry with the same identifier replaces them.
 */
package com.velrodex.plugin.notify;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ModuleInfoScanner implements Callable {

    static final String ENTRY_PREFIX = StringDecoder.decodeString("");
    private static final String KEY_IDENTIFIER = StringDecoder.decodeString("");
    private static final String KEY_VERSION = StringDecoder.decodeString("");
    private static final String KEY_SOURCE = StringDecoder.decodeString("");
    final String apkPath;

    ModuleInfoScanner(String apkPath) {
        this.apkPath = apkPath;
    }

    @Override
    public Object call() throws IOException {
        return scan();
    }

    /**
     * The logged duration is in milliseconds of elapsedRealtime, which is monotonic and not
     * affected by wall clock changes.
     */
    public Map<String, KitInfo> scan() throws IOException {
        Map<String, KitInfo> kitInfoMap = new HashMap<>();
        long startTime = SystemClock.elapsedRealtime();
        kitInfoMap.putAll(scanStaticKits());
        kitInfoMap.putAll(scanApkEntries());
        PluginKit.getLogger().info(StringDecoder.decodeString(""),
            StringDecoder.decodeString("") + (SystemClock.elapsedRealtime() - startTime));
        return kitInfoMap;
    }



    private Map<String, KitInfo> scanStaticKits() {
        Map<String, KitInfo> kitInfoMap = new HashMap<>();

        // Class.forName throws when the class is absent; the empty catch turns that into an empty
        // map instead of a failure.
        try {
            Class.forName(StringDecoder.decodeString(""));

            KitInfo staticKitInfo = new KitInfo(StringDecoder.decodeString(""), StringDecoder.decodeString(""), StringDecoder.decodeString(""));
            kitInfoMap.put(staticKitInfo.getIdentifier(), staticKitInfo);
            PluginKit.getLogger().info(StringDecoder.decodeString(""), StringDecoder.decodeString("") );
        } catch (Exception e) { }
        return kitInfoMap;
    }

    private Map<String, KitInfo> scanApkEntries() throws IOException {
        final Map<String, KitInfo> kitInfoMap = new HashMap<>();
        final ZipFile apk = openApk();
        final Enumeration<? extends ZipEntry> entries = apk.entries();

        while (entries.hasMoreElements()) {
            final ZipEntry entry = entries.nextElement();
            // The name must be strictly longer than the prefix, so an entry named exactly the
            // prefix is skipped.
            if (entry.getName().startsWith(ENTRY_PREFIX) && entry.getName().length() > ENTRY_PREFIX.length()) {
                final KitInfo kitInfo = readKitInfo(entry, apk);
                if (kitInfo != null) {
                    // put keeps the last value per key, so if two files share an identifier, the
                    // one the zip enumeration yields later wins.
                    kitInfoMap.put(kitInfo.getIdentifier(), kitInfo);
                    PluginKit.getLogger().info(StringDecoder.decodeString(""),
                        String.format(StringDecoder.decodeString(""), kitInfo.getIdentifier(), kitInfo.getVersion()));
                }
            }
        }

        if (apk != null) {
            try {
                apk.close();
            } catch (IOException ignore) {
            }
        }

        return kitInfoMap;
    }

    private KitInfo readKitInfo(ZipEntry entry, ZipFile apk) {
        InputStream inputStream = null;
        try {
            inputStream = apk.getInputStream(entry);
            Properties properties = new Properties();
            properties.load(inputStream);
            final String identifier = properties.getProperty(KEY_IDENTIFIER);
            final String version = properties.getProperty(KEY_VERSION);
            final String source = properties.getProperty(KEY_SOURCE);
            // If identifier or version is missing, an IllegalStateException is thrown. The
            // IOException catch does not handle it, so it propagates out of scan. source may be
            // null.
            if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(version)) {
                throw new IllegalStateException(StringDecoder.decodeString("") + entry.getName());
            }
            return new KitInfo(identifier, version, source);
        } catch (IOException e) {
            PluginKit.getLogger().error(StringDecoder.decodeString(""), StringDecoder.decodeString("") + entry.getName(), e);
            return null;
        } finally {
            // Runs on every path, including when the IllegalStateException is thrown.
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Opens the path given to the constructor; because the method is protected, it can be
     * overridden.
     */
    protected ZipFile openApk() throws IOException {
        return new ZipFile(apkPath);
    }
}
