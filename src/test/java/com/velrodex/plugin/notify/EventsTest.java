package com.velrodex.plugin.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import server.StubServer;

/**
 * Event tracking: AppLicensePlugin.dispatch -> PluginController -> TaskQueue -> UploadScheduler
 * -> ReportSession -> upload through ThrottledFileSender/ReportFileUploader to the stub server.
 * Every literal of the library is "", so the charset given to getBytes in
 * ReportJsonSerializer.toBytes is "": each event stops there with UnsupportedEncodingException
 * and no event is written by the library itself. The tests record the events that reach the
 * session's serializer, and put the written events into the store's files themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The session's serializer, recording what reaches it and what it throws. */
    static class RecordingSerializer extends ReportJsonSerializer {
        final List<RawEvent> events = Collections.synchronizedList(new ArrayList<RawEvent>());
        final List<IOException> failures = Collections.synchronizedList(new ArrayList<IOException>());

        @Override
        public byte[] serialize(Object object) throws IOException {
            events.add((RawEvent) object);
            try {
                return super.serialize(object);
            } catch (IOException e) {
                failures.add(e);
                throw e;
            }
        }
    }

    private Context context;
    private ScheduledExecutorService executor;
    private RecordingSerializer serializer;
    private File dir;
    private File pendingDir;
    private File workingFile;
    private ReportInfo info;
    private TaskQueue core;
    private EventForwarder forwarder;
    private PluginController controller;
    private AppLicensePlugin plugin;
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        executor = new ScheduledThreadPoolExecutor(1);
        serializer = new RecordingSerializer();
        dir = folder.newFolder();
        workingFile = new File(dir, "working");
        pendingDir = new File(dir, "pending");
        info = new ReportInfo("app", "report", "a", false, null, "installer", "35", "model", "1", "1.0");
        plugin = new AppLicensePlugin();
        plugin.initialize(context, null, null, null);
        controller = newController();
        plugin.tracker = controller;
        stub = new StubServer().start();
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        stub.stop();
    }

    // The store factory and report info factory give the test's files and metadata; the rest
    // (UploadScheduler, listener, activity tracker, first-run event) is built by enable().
    private PluginController newController() throws Exception {
        StoreFactory storeFactory = new StoreFactory(context, null) {
            @Override
            public ReportSession createStore() {
                return new ReportSession(context, serializer, new TimeSource(),
                        new FileStore(context, dir, "working", "pending"));
            }
        };
        ReportInfoFactory infoFactory = new ReportInfoFactory(context, null, "1", "1.0") {
            @Override
            public ReportInfo createInfo() {
                return info;
            }
        };
        forwarder = new EventForwarder(context);
        core = new TaskQueue(plugin, context, storeFactory, infoFactory, new HttpRequester(),
                executor, forwarder);
        PluginController created = new PluginController(core, new LifecycleMonitor(context),
                new DelayedFlusher(executor), PrefsStore2.open(context), 1234L);
        created.enable();
        drain();
        return created;
    }

    private void drain() throws Exception {
        for (int i = 0; i < 5; i++) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        }
    }

    // url, interval s, max file bytes, files a send, max pending files, forward, forward purchases,
    // custom events, predefined events, sampling, flush on background
    private RequestOptions settings(boolean custom, boolean predefined, int sampling) {
        return new RequestOptions(stub.url("/events"), 3600, 8000, 10, 100, false, false,
                custom, predefined, sampling, true);
    }

    // The app's channel, sent as its key with each upload, read from the manifest's meta-data
    // (whose key name is hidden as "").
    private void setChannel(String channel) {
        Bundle metaData = new Bundle();
        metaData.putString("", channel);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    private List<RawEvent.EventType> recordedTypes() {
        List<RawEvent.EventType> types = new ArrayList<>();
        for (RawEvent event : serializer.events) {
            types.add(event.type);
        }
        return types;
    }

    private void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // All 13 dispatch forms reach the session's serializer with their type and attributes;
    // each stops at the hidden charset name, so nothing is written. A blocked plugin only warns.
    @Test
    public void dispatchedEventsReachTheSessionAndStopAtTheHiddenCharset() throws Exception {
        serializer.events.clear();
        serializer.failures.clear();

        plugin.dispatch(new EscapedString("say \"hi\"").withString("screen", "home"));
        plugin.dispatch(new PurchaseEvent().setProductId("p-1").withNumber("qty", 2));
        plugin.dispatch(new Purchase().setPrice(new BigDecimal("1.5")));
        plugin.dispatch(new PurchaseEventBuilder().setItemCount(3));
        plugin.dispatch(new SignUpEvent().setLabel("mail"));
        plugin.dispatch(new LoginEventBuilder().setMethod("pin"));
        plugin.dispatch(new ContentEvent().setTitle("t"));
        plugin.dispatch(new ContentEventBuilder().setContentId("c"));
        plugin.dispatch(new SearchEvent().setLabel("q"));
        plugin.dispatch(new ShareEvent().setName("n"));
        plugin.dispatch(new LevelEvent().setLevel(7));
        plugin.dispatch(new CustomEventBuilder().setContentName("x"));
        plugin.dispatch(new TagEvent().setTag("tag"));
        drain();

        assertEquals(13, serializer.events.size());
        RawEvent custom = serializer.events.get(0);
        assertEquals(RawEvent.EventType.CUSTOM, custom.type);
        assertEquals("say \\\"hi\\\"", custom.customType);
        assertEquals(Collections.<String, Object>singletonMap("screen", "home"), custom.customAttributes);
        assertSame(info, custom.metadata);

        RawEvent purchase = serializer.events.get(1);
        assertEquals(RawEvent.EventType.PREDEFINED, purchase.type);
        assertEquals("", purchase.predefinedType);
        assertEquals(Collections.<String, Object>singletonMap("", "p-1"), purchase.predefinedAttributes);
        assertEquals(Collections.<String, Object>singletonMap("qty", 2), purchase.customAttributes);
        assertEquals(Collections.<String, Object>singletonMap("", 1500000L),
                serializer.events.get(2).predefinedAttributes);
        assertEquals(Collections.<String, Object>singletonMap("", 7),
                serializer.events.get(10).predefinedAttributes);
        for (RawEvent event : serializer.events.subList(1, 13)) {
            assertEquals(RawEvent.EventType.PREDEFINED, event.type);
        }

        assertEquals(13, serializer.failures.size());
        for (IOException e : serializer.failures) {
            assertTrue(e instanceof UnsupportedEncodingException);
        }
        assertFalse(workingFile.exists());

        plugin.blocked = true;
        plugin.dispatch(new TagEvent().setTag("late"));
        drain();
        assertEquals(13, serializer.events.size());
    }

    // Settings pointing at the stub: the written events are rolled into a pending file at once,
    // and all pending files go out in one multipart request, then are deleted.
    @Test
    public void pendingFilesAreUploadedAsMultipartPartsAndDeleted() throws Exception {
        setChannel("key-1");
        write(new File(pendingDir, "old"), "{\"e\":1}\n");
        write(workingFile, "{\"e\":2}\n");

        controller.dispatchEvent(settings(true, true, 1), null);
        drain();

        List<StubServer.Request> requests = stub.requests();
        assertEquals(1, requests.size());
        assertEquals("/events", requests.get(0).path);
        Set<String> files = new HashSet<>();
        List<String> params = new ArrayList<>();
        for (StubServer.Part part : requests.get(0).parts) {
            if (part.fileName != null) {
                files.add(part.text());
            } else {
                params.add(part.text());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("{\"e\":1}\n", "{\"e\":2}\n")), files);
        assertEquals("key-1", params.get(params.size() - 1));
        assertFalse(workingFile.exists());
        assertEquals(0, pendingDir.listFiles().length);
    }

    // An error answer keeps the files; the next flush within the back-off sends nothing.
    @Test
    public void failedUploadKeepsFilesAndBacksOff() throws Exception {
        setChannel("key-1");
        stub.setStatus(500);
        write(workingFile, "{\"e\":1}\n");
        controller.dispatchEvent(settings(true, true, 1), null);
        drain();
        assertEquals(1, stub.requests().size());
        assertEquals(1, pendingDir.listFiles().length);

        stub.setStatus(0);
        write(workingFile, "{\"e\":2}\n");
        controller.flush();
        drain();
        assertEquals(1, stub.requests().size());
        assertEquals(2, pendingDir.listFiles().length);
    }

    // Switches from the settings: custom events off drops them, predefined ones still reach
    // the session; predefined off drops those.
    @Test
    public void switchedOffEventKindsAreDropped() throws Exception {
        controller.dispatchEvent(settings(false, true, 1), null);
        drain();
        serializer.events.clear();
        plugin.dispatch(new EscapedString("custom"));
        plugin.dispatch(new TagEvent().setTag("t"));
        drain();
        assertEquals(Collections.singletonList(RawEvent.EventType.PREDEFINED), recordedTypes());

        controller.dispatchEvent(settings(true, false, 1), null);
        drain();
        serializer.events.clear();
        plugin.dispatch(new EscapedString("custom"));
        plugin.dispatch(new TagEvent().setTag("t"));
        drain();
        assertEquals(Collections.singletonList(RawEvent.EventType.CUSTOM), recordedTypes());
    }

    // Sampling 2: platform "a" (hash 97, odd) is outside the sample and has no device id, so its
    // activity events are dropped; other kinds pass. In-sample platforms or a device id pass.
    @Test
    public void samplingDropsActivityEventsOutsideTheSample() throws Exception {
        controller.dispatchEvent(settings(true, true, 2), null);
        drain();
        serializer.events.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        controller.logActivityEvent(activity, RawEvent.EventType.START);
        plugin.dispatch(new EscapedString("custom"));
        drain();
        assertEquals(Collections.singletonList(RawEvent.EventType.CUSTOM), recordedTypes());

        RawEvent.Outcome start = RawEvent.fromActivity(RawEvent.EventType.START, activity);
        assertTrue(new SamplingFilter(2).isFiltered(start.create(info)));
        assertFalse(new SamplingFilter(97).isFiltered(start.create(info)));
        ReportInfo withDevice = new ReportInfo("app", "r", "a", false, "device", null, null, null, null, null);
        assertFalse(new SamplingFilter(2).isFiltered(start.create(withDevice)));
    }

    // Forwarding on: the on-device library (class name hidden as "") is not found, so no sink is
    // made and the event is still stored. The payload it would get: a custom name cut to 40
    // characters with the custom attributes; events of no known kind give none.
    @Test
    public void forwardingFindsNoSinkAndBuildsPayloads() throws Exception {
        controller.dispatchEvent(new RequestOptions(stub.url("/events"), 3600, 8000, 10, 100, true,
                true, true, true, 1, true), null);
        drain();
        serializer.events.clear();
        plugin.dispatch(new EscapedString("forwarded"));
        drain();
        assertEquals(1, serializer.events.size());
        assertNull(forwarder.getSink());

        StringBuilder name = new StringBuilder("n");
        while (name.length() < 50) {
            name.append('x');
        }
        RawEvent custom = RawEvent.fromEscaped(new EscapedString(name.toString()).withNumber("n", 3L))
                .create(info);
        EventPayload payload = new EventBundleFactory().buildPayload(custom);
        assertEquals(name.substring(0, 40), payload.getName());
        assertEquals(3L, payload.getParams().getLong("n"));
        assertNull(new EventBundleFactory().buildPayload(RawEvent.fromInstall(1L).create(info)));
    }

    // Key and value limits: over-long text is cut, keys past the limit are dropped, nulls are
    // skipped; all of it is only reported unless debuggable, when it throws.
    @Test
    public void paramValidatorLimits() {
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            longText.append('x');
        }
        CustomEventBuilder event = new CustomEventBuilder();
        for (int i = 0; i < 25; i++) {
            event.withString("k" + i, longText.toString());
        }
        event.withString("k0", "again").withString(null, "v").withNumber("n", null);
        Map<String, Object> params = event.getParams();
        assertEquals(ParamBuilder.MAX_KEYS, params.size());
        assertEquals("again", params.get("k0"));
        assertEquals(ParamBuilder.MAX_VALUE_LENGTH, ((String) params.get("k1")).length());
        assertNull(params.get("k20"));

        ParamValidator strict = new ParamValidator(1, 3, true);
        assertEquals("abc", new ParamValidator(1, 3, false).truncate("abcd"));
        try {
            strict.truncate("abcd");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            strict.isNull(null, "key");
            fail();
        } catch (NullPointerException expected) {
        }
        Map<String, Object> full = Collections.<String, Object>singletonMap("a", "b");
        assertFalse(strict.isMapFull(full, "a"));
        try {
            strict.isMapFull(full, "c");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    // enable() hooks ActivityTracker into LifecycleMonitor: an activity's start, resume, pause and
    // stop reach the session with its class name; the first-run event is recorded once.
    @Test
    public void activityLifecycleAndFirstRunAreRecorded() throws Exception {
        assertEquals(1, serializer.events.size());
        RawEvent firstRun = serializer.events.get(0);
        assertEquals(RawEvent.EventType.INSTALL, firstRun.type);
        assertEquals(Collections.singletonMap("", "1234"), firstRun.customData);
        serializer.events.clear();

        Robolectric.buildActivity(Activity.class).create().start().resume().pause().stop();
        drain();
        assertEquals(Arrays.asList(RawEvent.EventType.START, RawEvent.EventType.RESUME,
                RawEvent.EventType.PAUSE, RawEvent.EventType.STOP), recordedTypes());
        assertEquals(Collections.singletonMap("", Activity.class.getName()),
                serializer.events.get(0).customData);

        controller.disable();
        serializer.events.clear();
        newController();
        assertEquals(0, serializer.events.size());
    }
}
