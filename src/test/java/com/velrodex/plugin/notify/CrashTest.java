package com.velrodex.plugin.notify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    private Thread.UncaughtExceptionHandler originalHandler;
    private StubServer stub;

    @Before
    public void setUp() {
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        PluginKit.instance = null;
        // no settings left by another test: with settings the kit's start closes the sessions,
        // which under the hidden names empties the files directory the tests write to
        ConfigManager2.getInstance().reset();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        PluginKit.instance = null;
        if (stub != null) {
            stub.stop();
        }
    }

    private static final String SESSION = "5F3A0C1D2E4B-0001-0002-ABCDEF012345";

    private static File write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    // Settings pointing the crash uploads at url; askFirst is the flag that asks for the prompt,
    // bridgeCheck the one that asks the reflective bridge.
    private static RemoteConfig settings(String url, boolean askFirst, boolean bridgeCheck) {
        MessageInfo app = new MessageInfo("app", "title", url, "body", url, false, null);
        ChannelConfig prompt = new ChannelConfig("Send report?", "The app stopped.", "Send", false,
                "Always send", false, "Don't send");
        return new RemoteConfig(0L, app, new LimitConfig(1, 1000, 4, 64, 1, true, 8), prompt,
                new FeatureFlags(askFirst, false, false, false, bridgeCheck), null, null, 0, 0);
    }

    private static CrashReporter start(CrashReporter2 kits) {
        PluginKit.initWith(RuntimeEnvironment.getApplication(), kits);
        return CrashReporter2.getInstance().apiModule;
    }

    // [thrower, (a, b) x 1500, caller1..caller3]: a recursion deeper than the 1024 frames kept.
    private static StackTraceElement[] recursion() {
        List<StackTraceElement> frames = new ArrayList<>();
        frames.add(new StackTraceElement("app.Thrower", "fail", "Thrower.java", 7));
        for (int i = 0; i < 1500; i++) {
            frames.add(new StackTraceElement("app.Walker", "a", "Walker.java", 10));
            frames.add(new StackTraceElement("app.Walker", "b", "Walker.java", 20));
        }
        for (int i = 1; i <= 3; i++) {
            frames.add(new StackTraceElement("app.Main", "caller" + i, "Main.java", i));
        }
        return frames.toArray(new StackTraceElement[0]);
    }

    private static StackTraceTrimmer managerTrimmer() {
        return new ChainedStackTraceTrimmer(CrashReportManager.MAX_STACK_TRACE_SIZE,
                new SimpleStackTraceTrimmer(CrashReportManager.MAX_REPETITIONS));
    }

    // The length-delimited fields of a protocol buffer message, by field number.
    private static List<byte[]> fields(byte[] message, int field) throws IOException {
        List<byte[]> found = new ArrayList<>();
        CodedInputStream in = CodedInputStream.newInstance(message);
        int tag;
        while ((tag = in.readTag()) != 0) {
            if (WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                byte[] value = in.readByteArray();
                if (WireFormat.getTagFieldNumber(tag) == field) {
                    found.add(value);
                }
            } else {
                in.skipField(tag);
            }
        }
        return found;
    }

    @Test
    public void exceptionEventRecordCarriesTheTrimmedTrace() throws Exception {
        Throwable ex = new IllegalStateException("boom", new IOException("disk"));
        ex.setStackTrace(recursion());
        TrimmedThrowable trace = new TrimmedThrowable(ex, managerTrimmer());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        TempFileOutputStream out = new TempFileOutputStream(dir, "event0");
        CodedOutputStream coded = CodedOutputStream.newInstance(out);
        ReportSerializer.writeEvent(coded, 42L, "nonfatal", trace, Thread.currentThread(), trace.stacktrace,
                new Thread[0], new ArrayList<StackTraceElement[]>(), Collections.singletonMap("k", "v"),
                new CacheManager(RuntimeEnvironment.getApplication(), () -> dir), null, 1, "1.0", "b7",
                0.5f, 1, false, 10L, 20L);
        coded.flush();
        out.close();

        byte[] event = fields(Files.readAllBytes(out.getFinalFile().toPath()), ReportSerializer.SESSION_EVENT).get(0);
        byte[] execution = fields(fields(event, 3).get(0), 1).get(0);
        byte[] exception = fields(execution, 2).get(0);
        assertEquals(IllegalStateException.class.getName(), new String(fields(exception, 1).get(0)));
        assertEquals("boom", new String(fields(exception, 2).get(0)));
        List<byte[]> frames = fields(exception, 3);
        assertEquals(trace.stacktrace.length, frames.size());
        assertEquals(1 + 2 * CrashReportManager.MAX_REPETITIONS + 3, frames.size());
        assertEquals("app.Throwerfail", new String(fields(frames.get(0), 1).get(0)));
        assertEquals("app.Maincaller3", new String(fields(frames.get(frames.size() - 1), 1).get(0)));
        byte[] cause = fields(exception, 4).get(0);
        assertEquals("disk", new String(fields(cause, 2).get(0)));
    }

    @Test
    public void deepRecursionTrimKeepsHeadAndTail() {
        StackTraceElement[] deep = recursion();
        StackTraceElement[] trimmed = managerTrimmer().trim(deep);
        assertEquals(1 + 2 * CrashReportManager.MAX_REPETITIONS + 3, trimmed.length);
        assertSame(deep[0], trimmed[0]);
        assertArrayEquals(Arrays.copyOfRange(deep, deep.length - 3, deep.length),
                Arrays.copyOfRange(trimmed, trimmed.length - 3, trimmed.length));

        // no repetition to fold: the first and last halves of the kept size remain
        StackTraceElement[] distinct = new StackTraceElement[3000];
        for (int i = 0; i < distinct.length; i++) {
            distinct[i] = new StackTraceElement("app.C" + i, "m", "C.java", i);
        }
        StackTraceElement[] cut = managerTrimmer().trim(distinct);
        int half = CrashReportManager.MAX_STACK_TRACE_SIZE / 2;
        assertEquals(CrashReportManager.MAX_STACK_TRACE_SIZE, cut.length);
        assertArrayEquals(Arrays.copyOfRange(distinct, 0, half), Arrays.copyOfRange(cut, 0, half));
        assertArrayEquals(Arrays.copyOfRange(distinct, distinct.length - half, distinct.length),
                Arrays.copyOfRange(cut, half, cut.length));
    }

    @Test
    public void uncaughtExceptionReachesPreviousHandlerAndIsToldOnNextStart() throws Exception {
        AtomicReference<Throwable> previous = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> previous.set(ex));
        CrashReporter kit = start(new CrashReporter2());
        // the handler reads the settings the settings kit publishes; the kit's start waits for them
        for (int i = 0; i < 3000 && !kit.initTask.isFinished(); i++) {
            Thread.sleep(10);
        }
        RuntimeException crash = new RuntimeException("fatal");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join(30000);
        assertSame(crash, previous.get());

        // the crash marker kept by the handler reaches the error listener of the next start
        PluginKit.instance = null;
        AtomicReference<Object> told = new AtomicReference<>();
        start(new CrashReporter2.Builder().setErrorListener(new Callback2<Object>() {
            @Override
            public void onSuccess(Object result) {
                told.set(result);
            }

            @Override
            public void onFailure(Exception exception) {
            }
        }).build());
        assertEquals(Boolean.TRUE, told.get());
    }

    // With settings whose flag asks for it, the crash kit's start asks the reflective bridge that
    // the kit created; the bridged library is absent, so the bridge says no.
    @Test
    public void kitStartAsksItsBridgeWhichIsOffWithoutTheBridgedLibrary() throws Exception {
        stub = new StubServer().start();
        CallerLog log = new CallerLog();
        ConfigManager2.getInstance().setSource(
                new SettingsTest.FixedSettings(settings(stub.url("/crashes"), false, true)));
        try {
            PluginKit.install(new PluginKit.Builder(RuntimeEnvironment.getApplication())
                    .withKits(new CrashReporter2()).withLogger(log).build());
            CrashReporter kit = CrashReporter2.getInstance().apiModule;
            for (int i = 0; i < 3000 && !kit.initTask.isFinished(); i++) {
                Thread.sleep(10);
            }
        } finally {
            ConfigManager2.getInstance().setSource(new SettingsTest.FixedSettings(null));
        }
        assertTrue(log.warned.stream().anyMatch(calls -> calls.startsWith("PluginBridge.isEnabled < ")
                && calls.contains("CrashReportManager.checkSendNotice < CrashReporter.doInit")));
        assertFalse(log.debugged.stream().anyMatch(calls -> calls.startsWith("CrashReportManager.checkSendNotice")));
    }

    /** Keeps, for each warning and debug line, the chain of methods that logged it. */
    static class CallerLog extends DefaultLogger {
        final List<String> warned = new CopyOnWriteArrayList<>();
        final List<String> debugged = new CopyOnWriteArrayList<>();

        @Override
        public void warn(String tag, String message) {
            warned.add(callers());
        }

        @Override
        public void debug(String tag, String message) {
            debugged.add(callers());
        }

        private static String callers() {
            StringBuilder calls = new StringBuilder();
            StackTraceElement[] frames = new Throwable().getStackTrace();
            for (int i = 2; i < frames.length; i++) {
                String className = frames[i].getClassName();
                calls.append(i == 2 ? "" : " < ").append(className.substring(className.lastIndexOf('.') + 1))
                        .append('.').append(frames[i].getMethodName());
            }
            return calls.toString();
        }
    }

    @Test
    public void logLinesAndCustomKeysLandInTheSessionWithinTheCap() throws Exception {
        CrashReporter kit = start(new CrashReporter2());
        CrashReporter2.logWithLevel(Log.WARN, "CrashTest", "line one");
        CrashReporter2.setBool("b", true);
        CrashReporter2.setDouble("d", 1.5);
        CrashReporter2.setFloat("f", 2.5f);
        CrashReporter2.setInt("i", 7);
        CrashReporter2.setLong("l", 9L);
        for (int i = 0; i < CrashReporter.MAX_ATTRIBUTES; i++) {
            CrashReporter2.setString("k" + i, "v" + i);
        }
        CrashReporter2.setString("k0", "changed");

        // the keys the event writer reads (JsonFileStore's charset is a hidden name, so the
        // session's keys file cannot be written here)
        Map<String, String> saved = kit.getAttributes();
        assertEquals(CrashReporter.MAX_ATTRIBUTES, saved.size());
        assertEquals(Arrays.asList("true", "1.5", "2.5", "7", "9", "v58"), Arrays.asList(saved.get("b"),
                saved.get("d"), saved.get("f"), saved.get("i"), saved.get("l"), saved.get("k58")));
        assertFalse(saved.containsKey("k59"));
        assertEquals("changed", saved.get("k0"));
        assertTrue(ShadowLog.getLogsForTag("CrashTest").stream()
                .anyMatch(item -> item.type == Log.WARN && item.msg.equals("line one")));
    }

    @Test
    public void pendingReportIsPostedThenRemovedAndKeptOnServerError() throws Exception {
        stub = new StubServer().start();
        CrashReportManager manager = start(new CrashReporter2()).getManager();
        File report = write(new File(manager.getFilesDir(), SESSION), "report bytes");

        stub.setStatus(500);
        manager.uploadWithProgress(1.0f, settings(stub.url("/crashes"), false, false));
        assertTrue(report.exists());
        assertEquals(1, posts(SESSION).size());

        stub.setStatus(0);
        manager.uploadWithProgress(1.0f, settings(stub.url("/crashes"), false, false));
        assertFalse(report.exists());
        List<StubServer.Request> posts = posts(SESSION);
        assertEquals(2, posts.size());
        assertEquals("POST", posts.get(1).method);
        assertEquals("/crashes", posts.get(1).path);
        assertTrue(posts.get(1).parts.stream().anyMatch(part -> "report bytes".equals(part.text())));
    }

    private List<StubServer.Request> posts(String fileName) {
        List<StubServer.Request> found = new ArrayList<>();
        for (StubServer.Request request : stub.requests()) {
            if (request.parts.stream().anyMatch(part -> fileName.equals(part.fileName))) {
                found.add(request);
            }
        }
        return found;
    }

    @Test
    public void promptIsShownAndItsAnswerDecidesTheSend() throws Exception {
        stub = new StubServer().start();
        CrashReporter kit = start(new CrashReporter2());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginKit.getInstance().attachActivity(activity);
        RemoteConfig settings = settings(stub.url("/crashes"), true, false);
        ReportUploader.SendPrompt prompt = new CrashReportManager.DialogPromptHandler(kit,
                PreferenceToggle.create(new SharedPrefsStore(activity, "prompt"), kit), settings.channel);
        final File dir = new File(activity.getCacheDir(), "reports");
        dir.mkdirs();
        ReportUploader uploader = new ReportUploader("key",
                new FileUploadRequest(kit, null, settings.appSettings.url, new HttpRequester()),
                new ReportUploader.ReportFilesProvider() {
                    @Override
                    public File[] listSessionFiles() {
                        return dir.listFiles();
                    }

                    @Override
                    public File[] listTempFiles() {
                        return new File[0];
                    }

                    @Override
                    public File[] listSessionDirs() {
                        return new File[0];
                    }
                }, () -> false);

        File declined = write(new File(dir, SESSION), "declined");
        assertEquals(0, answer(uploader, prompt, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0, stub.requests().size());
        assertFalse(declined.exists());

        File accepted = write(new File(dir, SESSION), "accepted");
        assertEquals(1, answer(uploader, prompt, DialogInterface.BUTTON_NEUTRAL));
        assertEquals(1, posts(SESSION).size());
        assertFalse(accepted.exists());
    }

    // Sends on a worker thread, then answers the dialog shown on the main thread with button.
    private static int answer(ReportUploader uploader, ReportUploader.SendPrompt prompt, int button)
            throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            Future<Integer> sent = worker.submit(() -> uploader.sendReports(1.0f, prompt));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            for (int i = 0; i < 500 && (dialog == null || !dialog.isShowing()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowAlertDialog.getLatestAlertDialog();
            }
            assertNotNull(dialog);
            assertEquals("Send report?", shadowOf(dialog).getTitle().toString());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return sent.get(10, TimeUnit.SECONDS);
        } finally {
            worker.shutdownNow();
        }
    }
}
