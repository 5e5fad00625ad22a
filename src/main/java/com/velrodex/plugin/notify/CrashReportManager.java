/*
 * Records crash and non-fatal exception reports on disk and hands them to an uploader. Each
 * session's app, OS, device and meta parts are written under a session key as protobuf-coded files
 * with JSON copies; fatal and non-fatal throwables each become an event file under that key.
 * Finalizing a session copies its parts and events into one coded file in the active or pending
 * directory, deletes the loose files, and trims older sessions by name order. Almost all disk work
 * runs on the ReportExecutor; the crash path uses submitAndWait so it finishes before the handler
 * returns. install must run first, because isHandlingCrash stays false until crashHandler is set.
 */
package com.velrodex.plugin.notify;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.google.protobuf.CodedOutputStream;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Owns every report file under getFilesDir(); its methods assume each such file name begins with a
 * SESSION_ID_LENGTH-character session id and get that id back by taking a prefix.
 */
class CrashReportManager {

    private final CrashReporter crashReporter;
    private final ReportExecutor executor;
    private final RequestFactory requestFactory;
    private final AppEnvironment environment;
    private final PreferenceToggle preferenceToggle;
    private final FileLocator fileLocator;
    private final AppInfo appDetails;
    /**
     * Read once from configKeySource in the constructor and written into every app part; later
     * changes to the source are not seen.
     */
    private final String userId;
    private final EnabledCheck enabledCheck;
    private final EventSink eventSink;
    private final ReportDirProvider dirProvider;
    private final CacheManager cacheManager;
    private final ReportUploader.ReportFilesProvider fileListProvider;
    private final ReportUploader.HandlingCheck activeChecker;
    private final ChargingMonitor chargingMonitor;
    private final StackTraceTrimmer stackTraceTrimmer;
    /**
     * Numbers the non-fatal event files written in this process so each gets its own name; the
     * value is zero-padded by IoUtils.padWithZeros before it joins the file name.
     */
    private final AtomicInteger sequenceCounter = new AtomicInteger(0);
    /**
     * Set only by install(); while it is null, isHandlingCrash() returns false, so custom logs and
     * non-fatal reports are always written.
     */
    private CrashHandler crashHandler;

    /**
     * Accepts the per-session part files whose names set session order: the name must contain one
     * fixed marker, end with a fixed suffix, and not end with the ending that ContainsFileFilter
     * rejects.
     */
    static final FilenameFilter REPORT_FILTER = new ContainsFileFilter(StringDecoder.decode("")) {
        @Override
        public boolean accept(File dir, String filename) {
            return super.accept(dir, filename) && filename.endsWith(StringDecoder.decode(""));
        }
    };

    /**
     * A name passes only if its length is exactly SESSION_ID_LENGTH plus the suffix length and it
     * ends with that suffix, i.e. a bare 35-character id followed by the suffix; longer per-part
     * names fail.
     */
    static final FilenameFilter SESSION_ID_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.length() == SESSION_ID_LENGTH + StringDecoder.decode("").length()
                    && filename.endsWith(StringDecoder.decode(""));
        }
    };

    /**
     * Matches directories named by a bare session id, which is the shape writeNativeSession
     * creates.
     */
    static final FileFilter SESSION_DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory() && file.getName().length() == SESSION_ID_LENGTH;
        }
    };

    /**
     * Sorts by name, descending; listSortedReports relies on this to treat index 0 as the current
     * session and index 1 as the previous one.
     */
    static final Comparator<File> NEWEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            return f2.getName().compareTo(f1.getName());
        }
    };

    /**
     * Ascending name order, handed to FileTrimmer whenever a set of files is capped.
     */
    static final Comparator<File> OLDEST_FIRST = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            return f1.getName().compareTo(f2.getName());
        }
    };

    static final String USER_SUFFIX = StringDecoder.decode("");
    static final String REPORT_SUFFIX = StringDecoder.decode("");
    static final String FATAL_SUFFIX = StringDecoder.decode("");
    static final String APP_SUFFIX = StringDecoder.decode("");
    static final String OS_SUFFIX = StringDecoder.decode("");
    static final String DEVICE_SUFFIX = StringDecoder.decode("");

    static final String META_SUFFIX = StringDecoder.decode("");
    static final String CUSTOM_SUFFIX = StringDecoder.decode("");
    static final String NON_FATAL_SUFFIX = StringDecoder.decode("");

    static final String PARAM_FATAL = StringDecoder.decode("");
    static final String PARAM_TIMESTAMP = StringDecoder.decode("");
    static final String EVENT_NAME = StringDecoder.decode("");
    static final String PARAM_ENABLED = StringDecoder.decode("");
    static final String EVENT_ORIGIN = StringDecoder.decode("");
    static final String PENDING_DIR = StringDecoder.decode("");
    static final String ACTIVE_DIR = StringDecoder.decode("");
    static final String TEMP_DIR = StringDecoder.decode("");
    /**
     * How many of the newest sessions trimOldSessions keeps during finalization; one more is kept
     * when the newest session is skipped as still live.
     */
    static final int MAX_EVENT_FILES = 8;
    /**
     * Cap on distinct session ids whose files stay in the temp directory after trimPendingDir.
     */
    static final int MAX_PENDING_FILES = 4;
    /**
     * Size limit for the chained trimmer that every recorded stack trace passes through.
     */
    static final int MAX_STACK_TRACE_SIZE = 1024;
    static final int MAX_REPETITIONS = 10;
    /**
     * Also used as regex group index 1 in deleteUnmatched and as the attribute-count threshold in
     * writeEventBody.
     */
    static final int MIN_SESSION_COUNT = 1;


    private static final boolean DEBUG_MODE = false;
    private static final String API_KEY_RESOURCE = StringDecoder.decode("");
    private static final String VERSION_FORMAT = StringDecoder.decode("");
    private static final String FATAL_MARKER = StringDecoder.decode("");
    private static final String NON_FATAL_MARKER = StringDecoder.decode("");
    private static final String PREFS_KEY = StringDecoder.decode("");
    /**
     * Cap on non-fatal event files per session, applied after every writeNonFatalReport.
     */
    private static final int MAX_SESSION_FILES = 64;
    static final Map<String, String> EXTRA_HEADERS = Collections.singletonMap(StringDecoder
            .decode(""), StringDecoder.decode(""));
    /**
     * Group 1 of a match is the session id; deleteUnmatched and StaleFileFilter both depend on
     * that.
     */
    private static final Pattern SESSION_PATTERN = Pattern.compile(StringDecoder
            .decode(""));
    /**
     * getSessionId takes exactly this many leading characters, so a shorter name makes substring
     * throw StringIndexOutOfBoundsException; the moveToSendDir filter checks the length first for
     * that reason.
     */
    static final int SESSION_ID_LENGTH = 35;
    /**
     * writeLogs copies one file per suffix in this array's order, so this order sets the layout of
     * the log section in each combined session file.
     */
    private static final String[] EVENT_SUFFIXES = new String[]{StringDecoder.decode(""),
            StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")};

    /**
     * Written as protobuf field 11 in combined session files, and reused as the int value 1 for
     * the two analytics flag parameters.
     */
    private static final int VERSION_FLAG = 1;


    /**
     * Stores the collaborators and builds the helpers that depend on them.
     * crashReporter.getContext() must already return a usable context, because the cache manager
     * and charging monitor are bound to it here.
     */
    CrashReportManager(CrashReporter crashReporter, ReportExecutor executor,
                       RequestFactory requestFactory, AppEnvironment environment,
                       PreferenceToggle preferenceToggle, FileLocator fileLocator,
                       AppInfo appDetails, ConfigKeySource configKeySource, EnabledCheck enabledCheck,
                       EventSink eventSink) {
        this.crashReporter = crashReporter;
        this.executor = executor;
        this.requestFactory = requestFactory;
        this.environment = environment;
        this.preferenceToggle = preferenceToggle;
        this.fileLocator = fileLocator;
        this.appDetails = appDetails;
        this.userId = configKeySource.getMetaValue();
        this.enabledCheck = enabledCheck;
        this.eventSink = eventSink;

        Context context = crashReporter.getContext();

        // The cache manager stores its logs in the directory this provider creates under the files
        // dir.
        this.dirProvider = new ReportDirProvider(fileLocator);
        this.cacheManager = new CacheManager(context, dirProvider);
        this.fileListProvider = new FileListProvider();
        this.activeChecker = new HandlerActiveChecker();
        this.chargingMonitor = new ChargingMonitor(context);
        // Fatal traces, non-fatal traces and every other thread's stack all pass through this
        // trimmer before serialization.
        this.stackTraceTrimmer = new ChainedStackTraceTrimmer(MAX_STACK_TRACE_SIZE, new SimpleStackTraceTrimmer(MAX_REPETITIONS));
    }

    /**
     * Queues a new session's files first, then installs the handler. On a crash, the newest
     * session is found through getCurrentSessionId, which yields null if no session part exists
     * yet.
     */
    void install(Thread.UncaughtExceptionHandler existingHandler, boolean enabled) {
        flushSessionAsync();

        // Adapter that routes CrashHandler's callback into handleUncaughtException along with the
        // settings source and the enabled flag.
        CrashHandler.CrashReporter sender = new CrashHandler.CrashReporter() {
            @Override
            public void report(CrashHandler.ReportProvider source, Thread thread, Throwable ex, boolean enabled) {
                handleUncaughtException(source, thread, ex, enabled);
            }
        };

        // The previous default handler is passed in so CrashHandler can keep it.
        crashHandler = new CrashHandler(sender, new DefaultCrashSource(), enabled, existingHandler);

        // Replaces the process-wide default; from here on, isHandlingCrash asks this handler.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * Synchronized, so uncaught exceptions on several threads are handled one after another. Steps
     * in the task: mark the crash, write the fatal event, read settings, maybe send analytics,
     * finalize every session, start a new session, trim, then maybe upload.
     */
    synchronized void handleUncaughtException(final CrashHandler.ReportProvider source, final Thread thread,
                                              final Throwable ex, final boolean alwaysSend) {
        PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode("") + ex
                + StringDecoder.decode("") + thread.getName());
        // Stops charging updates before the report is built; writeEventBody still reads
        // chargingMonitor.isCharging() for the battery velocity.
        chargingMonitor.stop();

        // Captured before the task is queued, so the event time is the throw time and not the time
        // the executor reaches the task.
        final Date date = new Date();

        // Blocks the crashing thread until the task returns, so the files are on disk before
        // CrashHandler goes on.
        executor.submitAndWait(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                crashReporter.markCrashed();

                writeFatalReport(date, thread, ex);

                // May return null, for example if no settings could be obtained; limits and
                // featureFlags then stay null and the later steps take their null branches.
                final RemoteConfig settings = source.getReport();
                LimitConfig limits = null;
                FeatureFlags featureFlags = null;
                if (settings != null) {
                    limits = settings.limits;
                    featureFlags = settings.display;
                }

                // Sent when there are no flags at all, when flagQuinary is set, or when the caller
                // forces sending.
                if (featureFlags == null || featureFlags.flagQuinary || alwaysSend) {
                    sendAnalyticsEvent(date.getTime());
                }
                // Called with prune false, so index 0, the session that just crashed, is combined
                // along with the older ones.
                finalizeSession(limits);
                // A new session key is created only after the old sessions are combined, so any
                // later events land under the new id.
                writeSessionFiles();

                // Without limits there is no configured quota, so the stored combined files are
                // left as they are.
                if (limits != null) {
                    trimToMaxCount(limits.maxReportCount);
                }

                // Uploads right away only when the resource check passes and no prompt is needed.
                // shouldSendNow(null) is false, but uploadReports then returns at once on the null
                // config.
                if (new ResourceChannelReader().isCheckPassed(crashReporter.getContext()) && !shouldSendNow(settings)) {
                    uploadReports(settings);
                }
                return null;
            }
        });
    }

    /**
     * With no settings, only a warning is logged. Otherwise the user is asked through a dialog
     * when shouldSendNow is true (flagPrimary set, toggle off), and AlwaysSendPrompt is used in
     * every other case.
     */
    void uploadWithProgress(float sampleRate, RemoteConfig source) {
        if (source == null) {
            PluginKit.getLogger().warn(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return;
        }

        // The primary URL and the secondary link from the app settings become the two senders of
        // one composite action.
        UploadAction senders = createSenders(source.appSettings.url, source.appSettings.link);
        ReportUploader.SendPrompt prompt = (shouldSendNow(source)) ? new DialogPromptHandler(crashReporter, preferenceToggle, source.channel) : new ReportUploader.AlwaysSendPrompt();
        new ReportUploader(appDetails.apiKey, senders, fileListProvider, activeChecker).sendReports(sampleRate, prompt);
    }

    /**
     * The log line is dropped if a crash is being handled by the time the task runs, so it is not
     * written during the crash path's session switch.
     */
    void logCustomEvent(final long timestamp, final String message) {
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                if (!isHandlingCrash()) {
                    cacheManager.write(timestamp, message);
                }
                return null;
            }
        });
    }


    /**
     * The timestamp is taken on the calling thread; the event file is written later on the
     * executor, and only if no crash is being handled by then.
     */
    void recordException(final Thread thread, final Throwable ex) {
        final Date date = new Date();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!isHandlingCrash()) {
                    writeNonFatalReport(date, thread, ex);
                }
            }
        });
    }

    /**
     * Stored against the newest session id; when no session part exists that id is null, and the
     * null is passed to JsonFileStore as it is.
     */
    void saveUserData(final String id, final String name, final String email) {
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                String sessionId = getCurrentSessionId();
                new JsonFileStore(getFilesDir()).saveRecord(sessionId, new CacheRecord(id, name,
                        email));
                return null;
            }
        });
    }

    /**
     * The map is kept by reference until the task runs, so changes the caller makes before then
     * are included.
     */
    void saveAttributes(final Map<String, String> attributes) {
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                String sessionId = getCurrentSessionId();
                new JsonFileStore(getFilesDir()).saveMap(sessionId, attributes);
                return null;
            }
        });
    }


    /**
     * Starts a new session in the background by writing its meta, app, OS and device parts.
     */
    void flushSessionAsync() {
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                writeSessionFiles();
                return null;
            }
        });
    }

    /**
     * Newest session by name order, or null when no per-session file exists.
     */
    private String getCurrentSessionId() {
        File[] files = listSortedReports();
        return files.length > 0 ? getSessionId(files[0]) : null;
    }

    /**
     * Needs at least two sessions (length > 1); index 1 is the one before the current session.
     */
    private String getPreviousSessionId() {
        File[] files = listSortedReports();
        return (files.length > MIN_SESSION_COUNT) ? getSessionId(files[1]) : null;
    }

    /**
     * Example: for a name made of a 35-character id followed by any suffix, the id alone is
     * returned.
     */
    static String getSessionId(File file) {
        return file.getName().substring(0, SESSION_ID_LENGTH);
    }

    /**
     * Counts only the loose per-session parts in the files dir, not the combined files in the
     * active or pending directories.
     */
    boolean hasReports() {
        return listReportFiles().length > 0;
    }

    /**
     * Returns false without touching files while a crash is being handled; otherwise it combines
     * every session except the newest (prune true) and returns true once that is done.
     */
    boolean trySendReports(final LimitConfig limits) {
        return executor.submitAndWait(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                if (isHandlingCrash()) {
                    PluginKit.getLogger().debug(StringDecoder.decode(""),
                            StringDecoder.decode(""));
                    return false;
                }
                PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode(""));
                finalizeSessionFiles(limits, true);
                PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode(""));
                return true;
            }
        });
    }

    /**
     * Each call makes a new key with UuidGenerator, so each call opens a separate session. The
     * parts are written in a fixed order and the log cache is renamed last; an IOException from
     * any part skips the remaining parts and the rename.
     */
    private void writeSessionFiles() throws IOException {
        Date startedAt = new Date();
        String key = new UuidGenerator(environment).toString();
        PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode("") + key);
        writeMetaFile(key, startedAt);
        writeAppInfo(key);
        writeOsInfo(key);
        writeDeviceInfo(key);
        cacheManager.setName(key);
    }

    void finalizeSession(LimitConfig limits) throws IOException {
        finalizeSessionFiles(limits, false);
    }

    /**
     * prune true keeps the newest session live. It keeps 9 sessions instead of 8, needs at least 2
     * session files, writes the user part for index 1 and combines from index 1 on. Example with
     * 10 sessions and prune true: the ids at indexes 0-8 are kept, the files of the tenth are
     * deleted, and indexes 1-8 are combined.
     */
    private void finalizeSessionFiles(LimitConfig limits, boolean prune) throws IOException {
        trimOldSessions(MAX_EVENT_FILES + ((prune) ? 1 : 0));
        File[] sessionFiles = listSortedReports();
        int minCount = (prune) ? 1 : 0;
        // With prune true a single remaining session is the live one, so there is nothing to
        // combine.
        if (sessionFiles.length <= minCount) {
            PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        String sessionId = getSessionId(sessionFiles[(prune) ? 1 : 0]);
        // Only the session at the skip index gets a freshly written user part here; older sessions
        // are combined with whatever user part they already have.
        writeUserInfo(sessionId);
        // With no limits the user part is still written, but nothing is combined; the loose files
        // stay on disk for a later run.
        if (limits == null) {
            PluginKit.getLogger().debug(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return;
        }
        int skip = (prune) ? 1 : 0;
        int maxCount = limits.maxSessionFileCount;
        // maxCount comes from remote limits and caps the event files copied into each combined
        // session.
        processFiles(sessionFiles, skip, maxCount);
    }

    /**
     * Each listed file stands for one session; a combined report is built for each file from the
     * skip index on, and each session's loose files are deleted afterwards.
     */
    private void processFiles(File[] files, int skip, int maxCount) {
        PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode(""));
        for (int i = skip; i < files.length; i++) {
            File file = files[i];
            String sessionId = getSessionId(file);
            PluginKit.getLogger().debug(StringDecoder.decode(""),
                    StringDecoder.decode("") + sessionId);
            writeSessionReport(file, sessionId, maxCount);
        }
    }


    /**
     * Used only after a failed write. The output is closed without the rename, so an incomplete
     * file never takes the final name; close errors are logged, not rethrown.
     */
    private void closeWriter(TempFileOutputStream writer) {
        if (writer == null) {
            return;
        }
        try {
            writer.closeWithoutRename();
        } catch (IOException e) {
            PluginKit.getLogger().error(StringDecoder.decode(""),
                    StringDecoder.decode(""), e);
        }
    }

    private void deleteFiles(Set<File> files) {
        for (File file : files) {
            deleteRecursively(file);
        }
    }

    /**
     * Depth-first: the children are removed before their directory, so the directory is empty when
     * its own delete runs. Return values of delete are ignored.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                deleteRecursively(f);
            }
        }
        file.delete();
    }

    /**
     * Removes the session's loose files, using PrefixFileFilter to choose which names count as
     * belonging to the session.
     */
    private void deleteSessionFiles(String sessionId) {
        File[] toBeDeleted = listFilesFor(sessionId);
        for (File file : toBeDeleted) {
            file.delete();
        }
    }

    private File[] listFilesFor(final String sessionId) {
        return listFilesByNameFilter(new PrefixFileFilter(sessionId));
    }

    /**
     * Gathers combined session files from the active dir, then the pending dir, then the files
     * dir; a missing directory adds nothing because nonNullFiles returns an empty array.
     */
    File[] listAllReports() {
        List<File> result = new LinkedList<>();
        Collections.addAll(result, listFilesWith(getActiveDir(), SESSION_ID_FILTER));
        Collections.addAll(result, listFilesWith(getPendingDir(), SESSION_ID_FILTER));
        Collections.addAll(result, listFilesWith(getFilesDir(), SESSION_ID_FILTER));
        return result.toArray(new File[result.size()]);
    }

    /**
     * Native crash sessions are kept as directories named by session id, directly under the files
     * dir.
     */
    File[] listDirectories() {
        return listFilesByFilter(SESSION_DIR_FILTER);
    }

    File[] listReportFiles() {
        return listFilesByNameFilter(REPORT_FILTER);
    }

    /**
     * Sorted in place; callers index into the result as newest first.
     */
    private File[] listSortedReports() {
        File[] result = listReportFiles();
        Arrays.sort(result, NEWEST_FIRST);
        return result;
    }

    private File[] listFilesByFilter(FileFilter filter) {
        return nonNullFiles(getFilesDir().listFiles(filter));
    }

    private File[] listFilesByNameFilter(FilenameFilter filter) {
        return listFilesWith(getFilesDir(), filter);
    }

    private File[] listFilesWith(File directory, FilenameFilter filter) {
        return nonNullFiles(directory.listFiles(filter));
    }

    private File[] listAllFiles(File directory) {
        return nonNullFiles(directory.listFiles());
    }

    /**
     * File.listFiles returns null when the directory is missing or cannot be read; an empty array
     * lets callers loop without a null check.
     */
    private File[] nonNullFiles(File[] files) {
        if (files == null) {
            return new File[0];
        }
        return files;
    }


    /**
     * Caps one session's non-fatal event files at maxCount; which ones remain is up to
     * FileTrimmer, given the OLDEST_FIRST order.
     */
    private void trimFiles(String sessionId, int maxCount) {
        FileTrimmer.capFilesMatching(getFilesDir(),
                new ContainsFileFilter(sessionId + REPORT_SUFFIX),
                maxCount, OLDEST_FIRST);
    }

    /**
     * One quota is shared by three directories in order: active, then pending, then loose files.
     * Whatever count capFiles returns for one directory is subtracted before the next. Example:
     * quota 10, active returns 4, pending returns 6, and the files dir is capped at 0.
     */
    void trimToMaxCount(int configuredMax) {
        int quota = configuredMax;
        quota -= FileTrimmer.capFiles(getActiveDir(), quota, OLDEST_FIRST);
        quota -= FileTrimmer.capFiles(getPendingDir(), quota, OLDEST_FIRST);
        FileTrimmer.capFilesMatching(getFilesDir(), SESSION_ID_FILTER, quota, OLDEST_FIRST);
    }

    /**
     * Keeps the ids of the configuredMax newest sessions. Example: with a cap of 8 and 3 sessions,
     * count is 3 and all three survive. The cache manager drops logs of other sessions, then stale
     * part files of other sessions are deleted.
     */
    private void trimOldSessions(int configuredMax) {
        Set<String> last = new HashSet<>();
        File[] files = listSortedReports();
        final int count = Math.min(configuredMax, files.length);
        for (int i = 0; i < count; i++) {
            last.add(getSessionId(files[i]));
        }
        cacheManager.pruneExcept(last);
        File[] filesToRemove = listFilesByNameFilter(new StaleFileFilter());
        deleteUnmatched(filesToRemove, last);
    }

    /**
     * Deletes any file whose name does not match SESSION_PATTERN at all, and any match whose
     * group-1 id is not in the set; with an empty set, every file passed in is deleted.
     */
    private void deleteUnmatched(File[] files, Set<String> sessionIds) {
        for (File file : files) {
            String filename = file.getName();
            Matcher matcher = SESSION_PATTERN.matcher(filename);
            if (!matcher.matches()) {
                PluginKit.getLogger().debug(StringDecoder.decode(""),
                        StringDecoder.decode("") + filename);
                file.delete();
            } else {
                String id = matcher.group(MIN_SESSION_COUNT);
                if (!sessionIds.contains(id)) {
                    PluginKit.getLogger().debug(StringDecoder.decode(""),
                            StringDecoder.decode("") + filename);
                    file.delete();
                }
            }
        }
    }

    /**
     * Over the cap, the files are trimmed on disk and listed again, so the result holds only
     * survivors; at or under the cap, the input array is returned unchanged.
     */
    private File[] limitFiles(String sessionId, File[] allFiles, int maxCount) {
        File[] result = allFiles;
        if (allFiles.length > maxCount) {
            PluginKit.getLogger().debug(StringDecoder.decode(""), String.format(Locale.US,
                    StringDecoder.decode(""), maxCount));
            trimFiles(sessionId, maxCount);
            result = listFilesByNameFilter(new ContainsFileFilter(sessionId + REPORT_SUFFIX));
        }
        return result;
    }

    /**
     * Moves every session that has a file accepted by ReportFileFilter into the temp directory, in
     * the background.
     */
    void sendPendingReports() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                moveToSendDir(listFilesByNameFilter(new ReportFileFilter()));
            }
        });
    }

    /**
     * Collects session ids from the given files, then moves every loose file whose first 35
     * characters equal one of those ids. A file that cannot be renamed is deleted instead. Empty
     * input returns before the temp dir is created.
     */
    void moveToSendDir(File[] files) {
        Set<String> found = new HashSet<>();
        for (File file : files) {
            PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode("") + file);
            found.add(getSessionId(file));
        }
        if (found.isEmpty()) {
            return;
        }
        final Set<String> sessionIds = found;
        File dir = getTempDir();
        if (!dir.exists()) {
            dir.mkdir();
        }
        File[] toBeMoved = listFilesByNameFilter(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Shorter names cannot hold a session id, and substring would throw on them.
                if (filename.length() < SESSION_ID_LENGTH) {
                    return false;
                }
                String sessionId = filename.substring(0, SESSION_ID_LENGTH);
                return sessionIds.contains(sessionId);
            }
        });
        for (File file : toBeMoved) {
            PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode("") + file);
            if (!file.renameTo(new File(dir, file.getName()))) {
                PluginKit.getLogger().debug(StringDecoder.decode(""),
                        StringDecoder.decode("") + file);
                file.delete();
            }
        }
        // Run after every move, so the temp dir never keeps files of more than MAX_PENDING_FILES
        // sessions.
        trimPendingDir();
    }

    /**
     * Sorts the temp dir's report files in reverse natural File order and keeps the ids of the
     * first distinct sessions found. Example: files from 6 sessions leave 4 ids, and every other
     * file in the directory is deleted by deleteUnmatched.
     */
    private void trimPendingDir() {
        File tempDir = getTempDir();
        if (!tempDir.exists()) {
            return;
        }
        File[] files = listFilesWith(tempDir, new ReportFileFilter());
        Arrays.sort(files, Collections.reverseOrder());
        Set<String> sessionIds = new HashSet<>();
        // The loop stops once 4 distinct ids are held, even if more files remain unvisited.
        for (int i = 0; (i < files.length) && (sessionIds.size() < MAX_PENDING_FILES); ++i) {
            sessionIds.add(getSessionId(files[i]));
        }
        File[] toDelete = listAllFiles(tempDir);
        deleteUnmatched(toDelete, sessionIds);
    }

    /**
     * Turns a native crash into a directory named by the session id. The native report's pieces
     * and the session's own parts, user record, cached log and attribute map are each gzipped into
     * that directory, and empty pieces are skipped.
     */
    private void writeNativeSession(Context context, File nativeReport, String sessionId)
            throws IOException {
        byte[] stackTrace = CrashFileUtils.readMatchingFile(nativeReport);
        byte[] log = CrashFileUtils.readMatchingFileOrEmpty(nativeReport);
        byte[] crashStrings = CrashFileUtils.readCrashBytes(nativeReport, context);
        // Without a stack trace nothing is recorded, the fatal event is not dispatched, and no
        // directory is made.
        if ((stackTrace == null) || (stackTrace.length == 0)) {
            PluginKit.getLogger().warn(StringDecoder.decode(""),
                    StringDecoder.decode("") + nativeReport);
            return;
        }
        recordFatalEvent(sessionId, StringDecoder.decode(""));
        byte[] metadata = readSessionBytes(sessionId, StringDecoder.decode(""));
        byte[] sessionLog = readSessionBytes(sessionId, StringDecoder.decode(""));
        byte[] appMeta = readSessionBytes(sessionId, StringDecoder.decode(""));
        byte[] osMeta = readSessionBytes(sessionId, StringDecoder.decode(""));
        byte[] userRecord = CrashFileUtils.readFileBytes(new JsonFileStore(getFilesDir())
                .recordFile(sessionId));
        // A cache manager bound to this session id reads that session's log, and flush runs on it
        // after the read.
        CacheManager freshCache = new CacheManager(crashReporter.getContext(), dirProvider, sessionId);
        byte[] cacheLog = freshCache.readAll();
        freshCache.flush();
        byte[] keys = CrashFileUtils.readFileBytes(new JsonFileStore(getFilesDir()).mapFile
                (sessionId));
        File nativeDir = new File(fileLocator.getFilesDir(), sessionId);
        // mkdir returns false when the directory already exists or cannot be created; in both
        // cases no file is written into it.
        if (!nativeDir.mkdir()) {
            PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        writeGzipIfNotEmpty(stackTrace, new File(nativeDir, StringDecoder.decode("")));
        writeGzipIfNotEmpty(log, new File(nativeDir, StringDecoder.decode("")));
        writeGzipIfNotEmpty(crashStrings, new File(nativeDir, StringDecoder.decode("")));
        writeGzipIfNotEmpty(metadata, new File(nativeDir, StringDecoder.decode("")));
        writeGzipIfNotEmpty(sessionLog, new File(nativeDir, StringDecoder.decode("")));
        writeGzipIfNotEmpty(appMeta, new File(nativeDir, StringDecoder.decode("")));
        writeGzipIfNotEmpty(osMeta, new File(nativeDir, StringDecoder.decode("")));
        writeGzipIfNotEmpty(userRecord, new File(nativeDir, StringDecoder.decode("")));
        writeGzipIfNotEmpty(cacheLog, new File(nativeDir, StringDecoder.decode("")));
        writeGzipIfNotEmpty(keys, new File(nativeDir, StringDecoder.decode("")));
    }

    /**
     * Null input returns true at once without using the executor. Otherwise only the first file of
     * the sorted set is converted, against the second-newest session, and every file in the set is
     * deleted afterwards whether or not it was converted.
     */
    boolean finalizeNativeReport(final NativeReportFiles nativeFiles) {
        if (nativeFiles == null) {
            return true;
        }
        return executor.submitAndWait(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                TreeSet<File> files = nativeFiles.files;
                String sessionId = getPreviousSessionId();
                if (sessionId != null && !files.isEmpty()) {
                    File file = files.first();
                    if (file != null) {
                        writeNativeSession(crashReporter.getContext(), file, sessionId);
                    }
                }
                deleteFiles(files);
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Null or empty data produces no file, so the native session directory holds only pieces that
     * have content.
     */
    private void writeGzipIfNotEmpty(byte[] bytes, File file) throws IOException {
        if ((bytes != null) && (bytes.length > 0)) {
            writeGzip(bytes, file);
        }
    }

    /**
     * finish writes the gzip trailer before the stream is closed; closeQuietly then releases the
     * file without throwing.
     */
    private void writeGzip(byte[] bytes, File outFile) throws IOException {
        GZIPOutputStream out = null;
        try {
            out = new GZIPOutputStream(new FileOutputStream(outFile));
            out.write(bytes);
            out.finish();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * A missing session is logged and skipped. Every other exception is caught, so the crash path
     * still goes on to finalize sessions. The file name is the session id plus FATAL_SUFFIX, so
     * each session has one fatal file name.
     */
    private void writeFatalReport(Date now, Thread thread, Throwable ex) {
        TempFileOutputStream writer = null;
        CodedOutputStream coded = null;
        try {
            final String sessionId = getCurrentSessionId();
            if (sessionId == null) {
                PluginKit.getLogger().error(StringDecoder.decode(""),
                        StringDecoder.decode(""), null);
                return;
            }
            recordFatalEvent(sessionId, ex.getClass().getName());
            writer = new TempFileOutputStream(getFilesDir(), sessionId + FATAL_SUFFIX);
            coded = CodedOutputStream.newInstance(writer);
            writeEventBody(coded, now, thread, ex, FATAL_MARKER, true);
        } catch (Exception e) {
            PluginKit.getLogger().error(StringDecoder.decode(""),
                    StringDecoder.decode(""), e);
        } finally {
            // The coded stream is flushed before the writer closes; closing first would lose the
            // bytes still buffered in CodedOutputStream.
            IoUtils.flushOrLog(coded, StringDecoder.decode(""));
            IoUtils.closeOrLog(writer, StringDecoder.decode(""));
        }
    }

    /**
     * The session id is checked before the try, so a missing session returns without dispatching
     * the non-fatal event. After writing, the session's event files are capped at
     * MAX_SESSION_FILES.
     */
    private void writeNonFatalReport(Date now, Thread thread, Throwable ex) {
        TempFileOutputStream writer = null;
        CodedOutputStream coded = null;
        String sessionId = getCurrentSessionId();
        if (sessionId == null) {
            PluginKit.getLogger().error(StringDecoder.decode(""),
                    StringDecoder.decode(""), null);
            return;
        }
        recordNonFatalEvent(sessionId, ex.getClass().getName());

        try {
            PluginKit.getLogger().debug(StringDecoder.decode(""),
                    StringDecoder.decode("")
                            + ex + StringDecoder.decode("") + thread.getName());
            // getAndIncrement gives each call its own number even when calls race, so two events
            // never share a file name within one process.
            String num = IoUtils.padWithZeros(sequenceCounter.getAndIncrement());
            String filename = sessionId + REPORT_SUFFIX + num;
            writer = new TempFileOutputStream(getFilesDir(), filename);
            coded = CodedOutputStream.newInstance(writer);
            writeEventBody(coded, now, thread, ex, NON_FATAL_MARKER, false);
        } catch (Exception e) {
            PluginKit.getLogger().error(StringDecoder.decode(""),
                    StringDecoder.decode(""), e);
        } finally {
            IoUtils.flushOrLog(coded, StringDecoder.decode(""));
            IoUtils.closeOrLog(writer, StringDecoder.decode(""));
        }
        // A failing trim is only logged; the event file just written stays on disk.
        try {
            trimFiles(sessionId, MAX_SESSION_FILES);
        } catch (Exception e) {
            PluginKit.getLogger().error(StringDecoder.decode(""), StringDecoder.decode(""), e);
        }
    }

    /**
     * Writes one coded part through TempFileOutputStream. An exception from the record writer
     * still lets the finally block flush and close, and then reaches the caller.
     */
    private void writeSessionPart(String sessionId, String suffix,
                                  RecordWriter r)
            throws IOException {
        TempFileOutputStream writer = null;
        CodedOutputStream codedWriter = null;
        try {
            writer = new TempFileOutputStream(getFilesDir(), sessionId + suffix);
            codedWriter = CodedOutputStream.newInstance(writer);
            r.writeTo(codedWriter);
        } finally {
            IoUtils.flushOrLog(codedWriter, StringDecoder.decode("") + suffix + StringDecoder.decode(""));
            IoUtils.closeOrLog(writer, StringDecoder.decode("") + suffix +
                    StringDecoder.decode(""));
        }
    }

    /**
     * Writes the JSON copy straight to its final name with a plain stream, without the temp-file
     * step used for coded parts.
     */
    private void writeSessionStream(String sessionId, String suffix, StreamWriter r)
            throws IOException {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(new File(getFilesDir(), sessionId + suffix));
            r.writeTo(stream);
        } finally {
            IoUtils.closeOrLog(stream, StringDecoder.decode("") + suffix +
                    StringDecoder.decode(""));
        }
    }

    private byte[] readSessionBytes(String sessionId, String suffix) {
        return CrashFileUtils.readFileBytes(new File(getFilesDir(), sessionId + suffix));
    }

    /**
     * The same three values are written twice, once as a coded record and once as JSON. Time is
     * stored in whole seconds: 12,345 ms becomes 12.
     */
    private void writeMetaFile(final String sessionId, Date now) throws IOException {
        final String version = String.format(Locale.US, VERSION_FORMAT, crashReporter.getVersion());
        final long time = now.getTime() / 1000L;
        writeSessionPart(sessionId, META_SUFFIX, new RecordWriter() {
            @Override
            public void writeTo(CodedOutputStream out) throws IOException {
                ReportSerializer.writeMeta(out, sessionId, version, time);
            }
        });
        writeSessionStream(sessionId, StringDecoder.decode(""), new StreamWriter() {
            @Override
            public void writeTo(FileOutputStream stream) throws IOException {
                // Double-brace initialization makes an anonymous HashMap subclass; JSONObject
                // copies its entries.
                Map<String, Object> metaData = new HashMap<String, Object>() {
                    {
                        put(StringDecoder.decode(""), sessionId);
                        put(StringDecoder.decode(""), version);
                        put(StringDecoder.decode(""), time);
                    }
                };
                JSONObject meta = new JSONObject(metaData);
                // String.getBytes() with no argument uses the platform default charset.
                stream.write(meta.toString().getBytes());
            }
        });
    }

    /**
     * The installer package name is mapped to a delivery-mechanism id. A null or empty userId
     * becomes "" in the JSON copy, while the coded record receives userId as it is.
     */
    private void writeAppInfo(String sessionId) throws IOException {
        final String appId = environment.getAppVersion();
        final String version = appDetails.buildVersion;
        final String versionName = appDetails.versionName;
        final String appName = environment.getAppName();
        final int deliveryMechanism = PackageInfoProvider.fromInstallerPackageName(appDetails
                .installerPackageName).getId();
        writeSessionPart(sessionId, APP_SUFFIX, new RecordWriter() {
            @Override
            public void writeTo(CodedOutputStream out) throws IOException {
                ReportSerializer.writeApp(out, appId, appDetails.apiKey, version, versionName, appName,
                        deliveryMechanism, userId);
            }
        });
        writeSessionStream(sessionId, StringDecoder.decode(""), new StreamWriter() {
            @Override
            public void writeTo(FileOutputStream stream) throws IOException {
                Map<String, Object> metaData = new HashMap<String, Object>() {
                    {
                        put(StringDecoder.decode(""), appId);
                        put(StringDecoder.decode(""), appDetails.apiKey);
                        put(StringDecoder.decode(""), version);
                        put(StringDecoder.decode(""), versionName);
                        put(StringDecoder.decode(""), appName);
                        put(StringDecoder.decode(""), deliveryMechanism);
                        put(StringDecoder.decode(""), TextUtils.isEmpty(userId) ?
                                "" : userId);
                    }
                };
                JSONObject meta = new JSONObject(metaData);
                stream.write(meta.toString().getBytes());
            }
        });
    }

    private void writeOsInfo(String sessionId) throws IOException {
        // Checked once, so the coded record and the JSON copy always agree.
        final boolean rooted = IoUtils.isRooted(crashReporter.getContext());
        writeSessionPart(sessionId, OS_SUFFIX, new RecordWriter() {
            @Override
            public void writeTo(CodedOutputStream out) throws IOException {
                ReportSerializer.writeOs(out, Build.VERSION.RELEASE, Build.VERSION.CODENAME, rooted);
            }
        });
        writeSessionStream(sessionId, StringDecoder.decode(""), new StreamWriter() {
            @Override
            public void writeTo(FileOutputStream stream) throws IOException {
                Map<String, Object> metaData = new HashMap<String, Object>() {
                    {
                        put(StringDecoder.decode(""), Build.VERSION.RELEASE);
                        put(StringDecoder.decode(""), Build.VERSION.CODENAME);
                        put(StringDecoder.decode(""), rooted);
                    }
                };
                JSONObject meta = new JSONObject(metaData);
                stream.write(meta.toString().getBytes());
            }
        });
    }


    @SuppressWarnings("deprecation")
    private void writeDeviceInfo(String sessionId) throws IOException {
        Context context = crashReporter.getContext();

        // Measures the data partition, the same path writeEventBody uses for used disk space.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());

        final int cpuType = IoUtils.getCpuType();
        final int processors = Runtime.getRuntime().availableProcessors();
        final long totalRam = IoUtils.getTotalMemory();
        final long diskSpace = (long) statFs.getBlockCount() * statFs.getBlockSize();
        final boolean hasSim = IoUtils.hasSim(context);
        final Map<String, String> deviceIds = environment.getDeviceIdentifiers();
        final int deviceState = IoUtils.getDeviceState(context);
        final String manufacturer = Build.MANUFACTURER;
        final String product = Build.PRODUCT;
        writeSessionPart(sessionId, DEVICE_SUFFIX, new RecordWriter() {
            @Override
            public void writeTo(CodedOutputStream out) throws IOException {
                ReportSerializer.writeDevice(out, cpuType, Build.MODEL, processors, totalRam, diskSpace, hasSim, deviceIds,
                        deviceState, manufacturer, product);
            }
        });
        writeSessionStream(sessionId, StringDecoder.decode(""), new StreamWriter() {
            @Override
            public void writeTo(FileOutputStream stream) throws IOException {
                Map<String, Object> metaData = new HashMap<String, Object>() {
                    {
                        put(StringDecoder.decode(""), cpuType);
                        put(StringDecoder.decode(""), Build.MODEL);
                        put(StringDecoder.decode(""), processors);
                        put(StringDecoder.decode(""), totalRam);
                        put(StringDecoder.decode(""), diskSpace);
                        put(StringDecoder.decode(""), hasSim);
                        put(StringDecoder.decode(""), deviceIds);
                        put(StringDecoder.decode(""), deviceState);
                        put(StringDecoder.decode(""), manufacturer);
                        put(StringDecoder.decode(""), product);
                    }
                };
                JSONObject meta = new JSONObject(metaData);
                stream.write(meta.toString().getBytes());
            }
        });
    }


    /**
     * During crash handling the live values come from crashReporter; otherwise the record saved by
     * saveUserData is loaded from the session's JSON file.
     */
    private void writeUserInfo(String sessionId) throws IOException {
        final CacheRecord record = getUserInfo(sessionId);
        writeSessionPart(sessionId, USER_SUFFIX, new RecordWriter() {
            @Override
            public void writeTo(CodedOutputStream out) throws IOException {
                ReportSerializer.writeUser(out, record.id, record.name, record.email);
            }
        });
    }

    /**
     * Device state is read at write time, not at throw time. For fatal events every live thread's
     * stack is captured; otherThreads and stacks are filled in the same loop, so index i of each
     * refers to the same thread.
     */
    private void writeEventBody(CodedOutputStream coded, Date now, Thread thread, Throwable ex, String eventType, boolean isFatal) throws IOException {
        TrimmedThrowable trace = new TrimmedThrowable(ex, stackTraceTrimmer);
        Context context = crashReporter.getContext();

        // Seconds since the epoch, truncated, matching the meta part's unit.
        long eventTime = now.getTime() / 1000L;
        Float batteryLevel = IoUtils.getBatteryLevel(context);
        int batteryVelocity = IoUtils.getBatteryVelocity(context, chargingMonitor.isCharging());
        boolean proximitySensorEnabled = IoUtils.isProximitySensorEnabled(context);
        int orientation = context.getResources().getConfiguration().orientation;
        // Used RAM is derived as total memory minus what the activity manager reports as
        // available.
        long ramUsed = IoUtils.getTotalMemory() - IoUtils.getAvailableMemory(context);
        long diskUsed = IoUtils.getUsedDiskSpace(Environment.getDataDirectory().getPath());
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = IoUtils.getAppProcessInfo(context.getPackageName(), context);
        List<StackTraceElement[]> stacks = new LinkedList<>();
        StackTraceElement[] exceptionStack = trace.stacktrace;
        String buildId = appDetails.buildId;
        String appVersion = environment.getAppVersion();
        Thread[] otherThreads = new Thread[0];
        if (isFatal) {
            Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
            otherThreads = new Thread[allStackTraces.size()];
            int i = 0;
            for (Map.Entry<Thread, StackTraceElement[]> entry : allStackTraces.entrySet()) {
                otherThreads[i] = entry.getKey();
                stacks.add(stackTraceTrimmer.trim(entry.getValue()));
                i++;
            }
        }
        Map<String, String> attributes;
        // The boolean resource defaults to true; when it is false, an empty map is sent and the
        // reporter's attributes are ignored.
        if (!IoUtils.getBooleanResource(context, PREFS_KEY, true)) {
            attributes = new TreeMap<>();
        } else {
            attributes = crashReporter.getAttributes();
            // Maps with more than one entry are copied into a TreeMap, so keys are serialized in
            // sorted order; null, empty and single-entry maps are passed on as they are.
            if ((attributes != null) && (attributes.size() > MIN_SESSION_COUNT)) {
                attributes = new TreeMap<>(attributes);
            }
        }
        ReportSerializer.writeEvent(coded, eventTime, eventType, trace, thread, exceptionStack, otherThreads, stacks,
                attributes, cacheManager, runningAppProcessInfo, orientation, appVersion, buildId,
                batteryLevel, batteryVelocity, proximitySensorEnabled, ramUsed, diskUsed);

    }

    /**
     * Looks for the session's fatal file and non-fatal event files. With neither, no combined file
     * is written. In every case the session's loose files are deleted at the end, so a session
     * that holds only metadata is discarded.
     */
    private void writeSessionReport(File sessionDir, String sessionId, int maxSessionFileCount) {
        PluginKit.getLogger().debug(StringDecoder.decode(""),
                StringDecoder.decode("")
                        + sessionId);
        File[] fatalReportPathFile = listFilesByNameFilter(new ContainsFileFilter(sessionId
                + FATAL_SUFFIX));
        boolean hasFatalReport = fatalReportPathFile != null && fatalReportPathFile.length > 0;
        PluginKit.getLogger().debug(StringDecoder.decode(""), String.format(Locale.US,
                StringDecoder.decode(""), sessionId,
                hasFatalReport));
        File[] eventFiles = listFilesByNameFilter(new ContainsFileFilter(sessionId +
                REPORT_SUFFIX));
        boolean hasReports = eventFiles != null && eventFiles.length > 0;
        PluginKit.getLogger().debug(StringDecoder.decode(""), String.format(Locale.US,
                StringDecoder.decode(""), sessionId,
                hasReports));
        if ((!hasFatalReport) && (!hasReports)) {
            PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode("")
                    + sessionId);
        } else {
            eventFiles = limitFiles(sessionId, eventFiles, maxSessionFileCount);
            // Only the first matching fatal file is used, even if more than one exists.
            File fatalReportFile = hasFatalReport ? fatalReportPathFile[0] : null;
            writeSessionEntries(sessionDir, sessionId, eventFiles, fatalReportFile);
        }
        PluginKit.getLogger().debug(StringDecoder.decode(""),
                StringDecoder.decode("")
                        + sessionId);
        deleteSessionFiles(sessionId);
    }


    /**
     * Sessions with a fatal event go to the active dir, all others to the pending dir. The
     * combined file holds, in order: the session file's bytes, fields 4, 5, 11 and 12, the four
     * log parts, the event files, and then the fatal event. Parts are copied as raw bytes, so this
     * order is the file layout.
     */
    private void writeSessionEntries(File sessionDir, String sessionId, File[] eventFiles, File fatalReportFile) {
        boolean isFatal = fatalReportFile != null;
        File dir = isFatal ? getActiveDir() : getPendingDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        TempFileOutputStream writer = null;
        CodedOutputStream coded = null;
        boolean failed = false;
        try {
            writer = new TempFileOutputStream(dir, sessionId);
            coded = CodedOutputStream.newInstance(writer);
            PluginKit.getLogger().debug(StringDecoder.decode(""),
                    StringDecoder.decode("")
                            + sessionId);
            writeFileContents(coded, sessionDir);
            // Time of combining, in seconds; it is not the time of the crash.
            long sessionTime = new Date().getTime() / 1000L;
            // Field 5 records whether a fatal event is included; readers can use it without
            // scanning for the fatal part.
            coded.writeUInt64(4, sessionTime);
            coded.writeBool(5, isFatal);
            coded.writeUInt32(11, VERSION_FLAG);
            // Field 12 is always written with the value 3.
            coded.writeEnum(12, 3);
            writeLogs(coded, sessionId);
            writeEventFiles(coded, eventFiles, sessionId);
            if (isFatal) {
                writeFileContents(coded, fatalReportFile);
            }
        } catch (Exception e) {
            failed = true;
            PluginKit.getLogger().error(StringDecoder.decode(""),
                    StringDecoder.decode("") + sessionId, e);
        } finally {
            IoUtils.flushOrLog(coded, StringDecoder.decode(""));
            if (failed) {
                // an incomplete session file is closed without being renamed
                closeWriter(writer);
            } else {
                IoUtils.closeOrLog(writer, StringDecoder.decode(""));
            }
        }
    }

    /**
     * Sorts in place with the IoUtils comparator; a file that fails is logged and skipped, so the
     * other events are still included.
     */
    private static void writeEventFiles(CodedOutputStream coded, File[] eventFiles, String sessionId) {
        Arrays.sort(eventFiles, IoUtils.FILE_NAME_COMPARATOR);
        for (File eventFile : eventFiles) {
            try {
                PluginKit.getLogger().debug(StringDecoder.decode(""),
                        String.format(Locale.US, StringDecoder.decode(""), sessionId,
                                eventFile.getName()));
                writeFileContents(coded, eventFile);
            } catch (Exception e) {
                PluginKit.getLogger().error(StringDecoder.decode(""),
                        StringDecoder.decode(""), e);
            }
        }
    }


    /**
     * For each fixed suffix, only the first matching file is copied; a missing part is logged as
     * an error but does not stop the session from being combined.
     */
    private void writeLogs(CodedOutputStream coded, String sessionId) throws IOException {
        for (String suffix : EVENT_SUFFIXES) {
            String glob = sessionId + suffix + StringDecoder.decode("");
            File[] files = listFilesByNameFilter(new ContainsFileFilter(glob));
            if (files.length == 0) {
                PluginKit.getLogger().error(StringDecoder.decode(""),
                        StringDecoder.decode("") + suffix
                                + StringDecoder.decode("") + sessionId, null);
            } else {
                PluginKit.getLogger().debug(StringDecoder.decode(""),
                        StringDecoder.decode("") + suffix
                                + StringDecoder.decode("") + sessionId);
                writeFileContents(coded, files[0]);
            }
        }
    }

    /**
     * A file that vanished between listing and copying is logged and skipped instead of failing
     * the whole session.
     */
    private static void writeFileContents(CodedOutputStream coded, File logFile) throws IOException {
        if (!logFile.exists()) {
            PluginKit.getLogger().error(StringDecoder.decode(""),
                    StringDecoder.decode("") + logFile.getName(), null);
            return;
        }
        FileInputStream input = null;
        try {
            input = new FileInputStream(logFile);
            // The buffer is sized to the file length at this moment, cast to int.
            copyStream(input, coded, (int) logFile.length());
        } finally {
            IoUtils.closeOrLog(input, StringDecoder.decode(""));
        }
    }

    /**
     * Reads until the buffer is full or the stream ends. If the stream ends early, the unread tail
     * stays zero-filled and the whole buffer is still written.
     */
    private static void copyStream(InputStream is, CodedOutputStream coded, int bytesToRead)
            throws IOException {
        byte[] buffer = new byte[bytesToRead];
        int offset = 0;
        while (offset < buffer.length) {
            int readSize = is.read(buffer, offset, buffer.length - offset);
            if (readSize < 0) {
                break;
            }
            offset += readSize;
        }
        coded.writeRawBytes(buffer);
    }

    private CacheRecord getUserInfo(String sessionId) {
        return isHandlingCrash() ? new CacheRecord(crashReporter.getUserIdentifier(), crashReporter.getUserName(),
                crashReporter.getUserEmail()) : new JsonFileStore(getFilesDir()).loadRecord(sessionId);
    }

    /**
     * False before install() and whenever the handler reports it is not handling a crash.
     */
    boolean isHandlingCrash() {
        return (crashHandler != null) && crashHandler.isHandling();
    }


    File getFilesDir() {
        return fileLocator.getFilesDir();
    }

    /**
     * Sessions that include a fatal event; only the path is built here, and writeSessionEntries
     * creates the directory when it is needed.
     */
    File getActiveDir() {
        return new File(getFilesDir(), ACTIVE_DIR);
    }

    /**
     * Sessions with only non-fatal events.
     */
    File getPendingDir() {
        return new File(getFilesDir(), PENDING_DIR);
    }

    /**
     * Destination of moveToSendDir; it is created there on demand.
     */
    File getTempDir() {
        return new File(getFilesDir(), TEMP_DIR);
    }

    /**
     * Only logs when flagQuinary is set and the enabled check passes; no state changes.
     */
    void checkSendNotice(RemoteConfig config) {
        FeatureFlags display = config.display;
        if ((display.flagQuinary) && enabledCheck.isEnabled()) {
            PluginKit.getLogger().debug(StringDecoder.decode(""),
                    StringDecoder.decode(""));
        }
    }

    /**
     * Pairs with the stop() call at the start of crash handling.
     */
    void startMonitoring() {
        chargingMonitor.start();
    }


    /**
     * True means the user must be asked first: flagPrimary is set and the toggle is not enabled.
     * Null settings mean no prompt.
     */
    private boolean shouldSendNow(RemoteConfig settings) {
        if (settings == null) {
            return false;
        }
        FeatureFlags features = settings.display;
        return (features.flagPrimary && !preferenceToggle.isEnabled());
    }

    /**
     * Both senders share the key read from a string resource and the request factory; the first
     * posts to url, the second to nativeReportsUrl.
     */
    private UploadAction createSenders(String url, String nativeReportsUrl) {
        Context context = crashReporter.getContext();
        String key = IoUtils.getStringResource(context, API_KEY_RESOURCE);
        FileUploadRequest defaultSender = new FileUploadRequest(crashReporter, key, url, requestFactory);
        CrashReportUploader alternateSender = new CrashReportUploader(crashReporter, key, nativeReportsUrl, requestFactory);
        return new CompositeUploadAction(defaultSender, alternateSender);
    }

    /**
     * Queues one ReportSendTask per combined file, each checking the network when it runs; a null
     * config only logs a warning.
     */
    private void uploadReports(RemoteConfig config) {
        if (config == null) {
            PluginKit.getLogger().warn(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        Context context = crashReporter.getContext();

        UploadAction senders = createSenders(config.appSettings.url, config.appSettings.link);
        ReportUploader uploader = new ReportUploader(appDetails.apiKey, senders,
                fileListProvider, activeChecker);
        File[] files = listAllReports();
        for (File file : files) {
            FileGroup report = new SessionReport(file, EXTRA_HEADERS);
            executor.submit(new ReportSendTask(context, report, uploader));
        }
    }

    /**
     * With no license plugin registered, this only logs; otherwise the session id and exception
     * class name go out through dispatchError.
     */
    private static void recordNonFatalEvent(final String sessionId, final String exceptionName) {
        AppLicensePlugin kit = PluginKit.getKit(AppLicensePlugin.class);
        if (kit == null) {
            PluginKit.getLogger().debug(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return;
        }
        kit.dispatchError(new TokenHolder.SecondToken(sessionId, exceptionName));
    }

    /**
     * Same lookup as recordNonFatalEvent, but dispatched through dispatchResult with a FirstToken.
     */
    private static void recordFatalEvent(final String sessionId, final String exceptionName) {
        AppLicensePlugin kit = PluginKit.getKit(AppLicensePlugin.class);
        if (kit == null) {
            PluginKit.getLogger().debug(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return;
        }
        kit.dispatchResult(new TokenHolder.FirstToken(sessionId, exceptionName));
    }

    private void sendAnalyticsEvent(long sessionStartTimestamp) {
        // the event is skipped when the looked-up class is on the classpath
        if (isClassAvailable()) {
            PluginKit.getLogger().debug(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return;
        }

        // With no sink, only a debug line is logged. The bundle holds two flags set to 1 and the
        // timestamp the caller passed, which in the crash path is the throw time in milliseconds.
        if (eventSink != null) {
            PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode(""));
            Bundle params = new Bundle();
            params.putInt(PARAM_ENABLED, VERSION_FLAG);
            params.putInt(PARAM_FATAL, VERSION_FLAG);
            params.putLong(PARAM_TIMESTAMP, sessionStartTimestamp);
            eventSink.logEventWithOrigin(EVENT_ORIGIN, EVENT_NAME, params);
        } else {
            PluginKit.getLogger().debug(StringDecoder.decode(""),
                    StringDecoder.decode(""));
        }
    }

    /**
     * True only when the named class loads through Class.forName; a ClassNotFoundException means
     * it is absent.
     */
    private boolean isClassAvailable() {
        try {
            Class.forName(StringDecoder
                    .decode(""));
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    // region support classes

    interface StreamWriter {
        /**
         * Callback that writes a JSON copy straight to an open file stream; writeSessionStream
         * closes the stream afterwards.
         */
        void writeTo(FileOutputStream stream) throws IOException;
    }

    interface RecordWriter {
        /**
         * Callback that writes one coded part; writeSessionPart flushes and closes around it.
         */
        void writeTo(CodedOutputStream writer) throws IOException;
    }

    /**
     * Gives ReportUploader this manager's listings: combined session files, native session
     * directories, and the raw temp-dir listing. The temp listing is not passed through
     * nonNullFiles, so it returns null when the temp dir is missing.
     */
    final class FileListProvider implements ReportUploader.ReportFilesProvider {
        private FileListProvider() {
        }

        @Override
        public File[] listSessionFiles() {
            return listAllReports();
        }

        @Override
        public File[] listTempFiles() {
            return getTempDir().listFiles();
        }

        @Override
        public File[] listSessionDirs() {
            return listDirectories();
        }
    }

    /**
     * Lets the uploader ask whether a crash is being handled, through the same check the write
     * paths use.
     */
    final class HandlerActiveChecker implements ReportUploader.HandlingCheck {
        private HandlerActiveChecker() {
        }

        @Override
        public boolean isCrashHandlerActive() {
            return isHandlingCrash();
        }
    }

    /**
     * Checks the network when it runs, not when it is queued; with no network, the report is
     * skipped and not queued again.
     */
    static final class ReportSendTask implements Runnable {
        private final Context context;
        private final FileGroup report;
        private final ReportUploader reportUploader;

        public ReportSendTask(Context context, FileGroup report, ReportUploader uploader) {
            this.context = context;
            this.report = report;
            this.reportUploader = uploader;
        }

        @Override
        public void run() {
            if (!IoUtils.isNetworkAvailable(context)) {
                return;
            }
            PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode(""));
            reportUploader.sendReport(report);
        }
    }

    /**
     * Shows the send dialog on the UI thread of the current activity and blocks the calling thread
     * in await() until it is answered. The listener saves the user's choice in the toggle. With no
     * activity, or one that is finishing, it returns true and sending goes ahead.
     */
    static final class DialogPromptHandler implements ReportUploader.SendPrompt {
        private final Kit kit;
        private final PreferenceToggle sessionSettings;
        private final ChannelConfig promptConfig;

        public DialogPromptHandler(Kit kit, PreferenceToggle sessionSettings,
                                   ChannelConfig promptConfig) {
            this.kit = kit;
            this.sessionSettings = sessionSettings;
            this.promptConfig = promptConfig;
        }

        @Override
        public boolean showPromptAndWait() {
            Activity activity = kit.getKitManager().getCurrentActivity();
            final SendPromptDialog dialog;
            if ((activity != null) && !activity.isFinishing()) {
                final SendPromptDialog.Listener listener = new SendPromptDialog.Listener() {

                    @Override
                    public void onResult(boolean sessionEnabled) {
                        sessionSettings.setEnabled(sessionEnabled);
                    }

                };
                dialog = SendPromptDialog.create(activity, promptConfig, listener);
                Runnable showDialog = new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                };
                activity.runOnUiThread(showDialog);
                PluginKit.getLogger().debug(StringDecoder.decode(""), StringDecoder.decode(""));
                dialog.await();
                return dialog.shouldSend();
            }
            return true;
        }
    }

    /**
     * Settings source used by CrashHandler; each getReport call waits on the shared config
     * manager.
     */
    static final class DefaultCrashSource implements CrashHandler.ReportProvider {
        private DefaultCrashSource() {
        }

        @Override
        public RemoteConfig getReport() {
            return ConfigManager2.getInstance().awaitConfig();
        }
    }

    /**
     * Creates the cache directory under the files dir on each call if it is missing, so the cache
     * manager always gets a directory that exists.
     */
    static final class ReportDirProvider implements CacheManager.CacheDirProvider {
        private static final String DIR_NAME = StringDecoder.decode("");
        private final FileLocator fileLocator;

        public ReportDirProvider(FileLocator locator) {
            fileLocator = locator;
        }

        @Override
        public File getDir() {
            File filesDir = fileLocator.getFilesDir();
            final File cacheDir = new File(filesDir, DIR_NAME);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            return cacheDir;
        }
    }

    /**
     * Accepts files TempFileOutputStream marks as its own, and any name containing a fixed marker.
     */
    static class ReportFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            return TempFileOutputStream.FILE_FILTER.accept(dir, filename)
                    || filename.contains(StringDecoder.decode(""));
        }
    }

    /**
     * Stale means matching SESSION_PATTERN without having the exact combined-file shape that
     * SESSION_ID_FILTER accepts.
     */
    static class StaleFileFilter implements FilenameFilter {
        private StaleFileFilter() {
        }

        @Override
        public boolean accept(File directory, String filename) {
            boolean isSessionFile = SESSION_ID_FILTER.accept(directory, filename);
            Matcher matcher = SESSION_PATTERN.matcher(filename);
            return (!isSessionFile) && (matcher.matches());
        }
    }

    /**
     * Accepts names that contain the prefix anywhere, except the exact prefix-plus-suffix name and
     * names with the excluded ending.
     */
    static class PrefixFileFilter implements FilenameFilter {
        private final String prefix;

        public PrefixFileFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.equals(prefix + StringDecoder.decode("")) ? false : filename.contains
                    (prefix) && !filename.endsWith(StringDecoder.decode(""));
        }
    }

    /**
     * Matches the text anywhere in the name, not only at the start, and rejects names ending with
     * one fixed ending; REPORT_FILTER and the session-part lookups build on it.
     */
    static class ContainsFileFilter implements FilenameFilter {

        private final String containsText;

        public ContainsFileFilter(String containsText) {
            this.containsText = containsText;
        }

        @Override
        public boolean accept(File dir, String filename) {
            return filename.contains(containsText) && !filename.endsWith(StringDecoder.decode(""));
        }

    }

    // endregion

}
