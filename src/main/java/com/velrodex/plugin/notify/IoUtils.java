package com.velrodex.plugin.notify;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.protobuf.CodedOutputStream;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers of the library: streams, resources, preferences, hashing and device facts.
 */
class IoUtils {

    static final String TAG = PluginKit.TAG;
    private static final String SHA1 = "SHA-1";
    private static final String SU_BINARY = "su";
    private static final String[] SU_PATHS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"};
    private static final int PAD_WIDTH = 10;
    static final int STATE_EMULATOR = 1;
    static final int STATE_ROOTED = 2;
    static final int STATE_DEBUGGER = 4;
    private static final int VELOCITY_FULL = 3;
    private static final int VELOCITY_CHARGING = 2;
    private static final int VELOCITY_DISCHARGING = 1;

    static final Comparator<File> FILE_NAME_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return a.getName().compareTo(b.getName());
        }
    };

    private IoUtils() {
    }

    // ---- strings, streams, hashing

    static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    static String normalize(String value) {
        return value == null ? null : value.trim().toLowerCase(Locale.US);
    }

    static String padWithZeros(int value) {
        StringBuilder sb = new StringBuilder(Integer.toString(value));
        while (sb.length() < PAD_WIDTH) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    static String streamToString(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, read);
        }
        return sb.toString();
    }

    static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static String sha1(byte[] data) {
        try {
            return toHexString(MessageDigest.getInstance(SHA1).digest(data));
        } catch (NoSuchAlgorithmException e) {
            PluginKit.getLogger().error(TAG, TAG, e);
            return "";
        }
    }

    static String hashString(String value) {
        return sha1((value == null ? "" : value).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    static String toFingerprint(byte[] source) {
        return source == null ? null : sha1(source);
    }

    static String createInstanceId(String buildId) {
        return isNullOrEmpty(buildId) ? null : hashString(buildId);
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    static void closeOrLog(Closeable closeable, String message) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                PluginKit.getLogger().error(TAG, message, e);
            }
        }
    }

    static void flushOrLog(CodedOutputStream output, String message) {
        if (output != null) {
            try {
                output.flush();
            } catch (IOException e) {
                PluginKit.getLogger().error(TAG, message, e);
            }
        }
    }

    static void log(Context context, String message) {
        if (isDevelopment(context)) {
            PluginKit.getLogger().debug(TAG, message);
        }
    }

    static void logError(Context context, String message, Throwable throwable) {
        if (isDevelopment(context)) {
            PluginKit.getLogger().error(TAG, message, throwable);
        }
    }

    // ---- resources, preferences, package

    static int findResourceId(Context context, String name, String type) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int iconId = app.getApplicationInfo().icon;
        String pkg = iconId > 0 ? resourcePackageName(app, iconId) : app.getPackageName();
        return app.getResources().getIdentifier(name, type, pkg);
    }

    private static String resourcePackageName(Context context, int id) {
        try {
            return context.getResources().getResourcePackageName(id);
        } catch (android.content.res.Resources.NotFoundException e) {
            return context.getPackageName();
        }
    }

    static String getStringResource(Context context, String key) {
        int id = findResourceId(context, key, "string");
        return id > 0 ? context.getString(id) : null;
    }

    static String getResourceString(Context context, String key) {
        return getStringResource(context, key);
    }

    static String getString(Context context, String key) {
        return getStringResource(context, key);
    }

    static boolean getBooleanResource(Context context, String key, boolean defaultValue) {
        if (context != null) {
            int id = findResourceId(context, key, "bool");
            if (id > 0) {
                return context.getResources().getBoolean(id);
            }
            String text = getStringResource(context, key);
            if (text != null) {
                return Boolean.parseBoolean(text);
            }
        }
        return defaultValue;
    }

    static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBooleanResource(context, key, defaultValue);
    }

    static boolean getFlag(Context context, String key, boolean defaultValue) {
        return getBooleanResource(context, key, defaultValue);
    }

    static String readString(Context context, String key) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, null);
    }

    static boolean isDevelopment(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    static int getIconResourceId(Context context) {
        return context.getApplicationContext().getApplicationInfo().icon;
    }

    static String getBuildId(Context context) {
        return getStringResource(context, Constants.buildIdKey);
    }

    static String getInstallerPackage(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    static byte[] readFingerprintSource(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return signatures == null || signatures.length == 0 ? null : signatures[0].toByteArray();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---- device

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getDeviceModel(Context context) {
        return Build.MANUFACTURER + '/' + Build.MODEL;
    }

    static String readHostAddress(Context context) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            PluginKit.getLogger().debug(TAG, TAG, e);
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("robolectric")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    static boolean isRooted(Context context) {
        if (isEmulator(context)) {
            return false;
        }
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path, SU_BINARY).exists()) {
                return true;
            }
        }
        return false;
    }

    static int getDeviceState(Context context) {
        int state = 0;
        if (isEmulator(context)) {
            state |= STATE_EMULATOR;
        }
        if (isRooted(context)) {
            state |= STATE_ROOTED;
        }
        if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
            state |= STATE_DEBUGGER;
        }
        return state;
    }

    /** The processor family: 1 x86, 2 x86-64, 3 arm, 4 arm64, 0 any other. */
    static int getCpuType() {
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.US);
        if (arch.equals("x86_64") || arch.equals("amd64")) {
            return 2;
        }
        if (arch.contains("86")) {
            return 1;
        }
        if (arch.equals("aarch64") || arch.equals("arm64")) {
            return 4;
        }
        return arch.startsWith("arm") ? 3 : 0;
    }

    static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am == null) {
            return Runtime.getRuntime().freeMemory();
        }
        am.getMemoryInfo(info);
        return info.availMem;
    }

    @SuppressWarnings("deprecation")
    static long getUsedDiskSpace(String path) {
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        return blockSize * statFs.getBlockCount() - blockSize * statFs.getAvailableBlocks();
    }

    static boolean hasSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    static Float getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return null;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? null : level / (float) scale;
    }

    /** 3 when full, 2 while charging, 1 while discharging, 0 when unknown. */
    static int getBatteryVelocity(Context context, boolean charging) {
        Float level = getBatteryLevel(context);
        if (level == null) {
            return 0;
        }
        if (!charging) {
            return VELOCITY_DISCHARGING;
        }
        return level >= 0.99f ? VELOCITY_FULL : VELOCITY_CHARGING;
    }

    static boolean isProximitySensorEnabled(Context context) {
        if (isEmulator(context)) {
            return false;
        }
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null;
    }

    static ActivityManager.RunningAppProcessInfo getAppProcessInfo(String packageName, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(packageName)) {
                    return process;
                }
            }
        }
        return null;
    }
}
