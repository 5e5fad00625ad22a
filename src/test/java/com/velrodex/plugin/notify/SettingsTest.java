package com.velrodex.plugin.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import server.StubServer;

/**
 * Remote settings (fetch, cache fallback, release of the waiting kits) and app registration,
 * against the stand-in server. Every literal of the library is hidden as "", so every query
 * key and header name it sends is "": one query entry and one header remain, holding the
 * last value the code put under that name.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StubServer stub;
    private TestKit kit;

    @Before
    public void setUp() throws Exception {
        stub = new StubServer().start();
        kit = new TestKit();
        kit.initialize(RuntimeEnvironment.getApplication(), null, null, null);
        ConfigManager2.getInstance().reset();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    // Fetch: a GET with the query and headers RemoteConfigFetcher sets, answered by the stub's JSON.
    @Test
    public void fetchSendsQueryAndHeadersAndReturnsTheStubJson() throws Exception {
        stub.setSettings("{\"a\":{\"b\":3}}");
        RemoteConfigFetcher fetcher = new RemoteConfigFetcher(kit, null, stub.url("/settings"), new HttpRequester());

        JSONObject json = fetcher.fetch(appInfo("35", "14", "ua"));

        assertEquals(3, json.getJSONObject("a").getInt("b"));
        StubServer.Request request = stub.requests().get(0);
        assertEquals("GET", request.method);
        assertEquals("/settings", request.path);
        // query puts version code, version name, install source, device model, then the host address last
        assertEquals("=14", request.query);
        // headers: kit version, request id, channel, ..., ending with the SDK version
        assertEquals(Collections.singletonList("35"), request.headers.get(""));
    }

    // Values that are absent are left out: the query and header keep the last value present.
    @Test
    public void fetchLeavesOutAbsentValues() {
        stub.setSettings("{}");
        RemoteConfigFetcher fetcher = new RemoteConfigFetcher(kit, null, stub.url("/settings"), new HttpRequester());

        fetcher.fetch(appInfo(null, "", "ua"));
        fetcher.fetch(appInfo(null, "", null));

        List<StubServer.Request> requests = stub.requests();
        assertEquals("=ua", requests.get(0).query);
        assertEquals("=7", requests.get(1).query);
        assertEquals(Collections.singletonList("installer"), requests.get(0).headers.get(""));
    }

    // Only 200-203 are taken, and only a JSON body.
    @Test
    public void fetchGivesNullForOtherStatusOrNonJsonBody() {
        RemoteConfigFetcher fetcher = new RemoteConfigFetcher(kit, null, stub.url("/settings"), new HttpRequester());
        stub.setSettings("{\"k\":1}");

        stub.setStatus(203);
        assertNotNull(fetcher.fetch(appInfo("35", "14", "ua")));
        stub.setStatus(204);
        assertNull(fetcher.fetch(appInfo("35", "14", "ua")));
        stub.setStatus(500);
        assertNull(fetcher.fetch(appInfo("35", "14", "ua")));
        stub.setStatus(0);
        stub.setSettings("not json");
        assertNull(fetcher.fetch(appInfo("35", "14", "ua")));
        assertEquals(4, stub.requests().size());
    }

    // ConfigManager: a fresh fetch is cached; an unexpired cache is used without fetching; an
    // expired one, SKIP_CACHE or a new app signature fetches and, when the fetch fails, falls
    // back to the cache ignoring its expiry.
    @Test
    public void configManagerFallsBackToTheCacheWhenTheFetchFails() throws Exception {
        // the app is signed, so the cache is kept while the signature stays the same
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        long[] now = {1000L};
        MemoryStorage store = new MemoryStorage();
        ConfigManager manager = new ConfigManager(kit, appInfo("35", "14", "ua"), () -> now[0],
                new ExpiryParser(), store,
                new RemoteConfigFetcher(kit, null, stub.url("/settings"), new HttpRequester()));
        stub.setSettings("{\"expires\":5000}");

        assertEquals(5000L, manager.getConfig(ConfigKey.USE_CACHE).timestamp);
        assertEquals(5000L, store.saved.getLong("expires"));
        assertEquals(1, stub.requests().size());

        stub.setStatus(500);
        assertEquals(5000L, manager.getCachedConfig().timestamp);
        assertEquals(1, stub.requests().size());

        assertEquals(5000L, manager.getConfig(ConfigKey.SKIP_CACHE).timestamp);
        assertEquals(2, stub.requests().size());

        now[0] = 6000L;
        assertEquals(5000L, manager.getConfig(ConfigKey.USE_CACHE).timestamp);
        assertEquals(3, stub.requests().size());

        // a changed app signature goes to the server even with an unexpired cache
        now[0] = 1000L;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0d0e0f")};
        assertEquals(5000L, manager.getConfig(ConfigKey.USE_CACHE).timestamp);
        assertEquals(4, stub.requests().size());

        store.saved = null;
        assertNull(manager.getConfig(ConfigKey.USE_CACHE));
    }

    // Start of the settings kit: with the hidden (empty) settings URL nothing can be had, the
    // kit ends without settings and the kits waiting on ConfigManager2 are released.
    @Test
    public void settingsKitReleasesTheWaitingKitsWhenNoSettingsCanBeHad() throws Exception {
        AppSettingsKit settingsKit = new AppSettingsKit(null, Collections.<Kit>singletonList(kit));
        Application app = RuntimeEnvironment.getApplication();
        settingsKit.initialize(app, null, null, new AppEnvironment(app, app.getPackageName(), "1.0", null));
        ExecutorService executor = Executors.newFixedThreadPool(2);
        try {
            Future<RemoteConfig> waiter = executor.submit(() -> ConfigManager2.getInstance().awaitConfig());
            assertTrue(settingsKit.isReady());

            Future<Object> init = executor.submit(settingsKit::doInit);

            assertEquals(Boolean.FALSE, init.get(10, TimeUnit.SECONDS));
            assertNull(waiter.get(10, TimeUnit.SECONDS));
        } finally {
            executor.shutdownNow();
        }
    }

    // Registration through the settings kit's start: settings that say "create" (a title of "")
    // post the app facts, the icon and the install source (1: no installer, 4: from a store), then
    // reload the settings from the server; the second start takes the unexpired cache.
    @Test
    public void settingsKitRegistersTheAppWithItsInstallSourceThenReloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        stub.setSettings("{\"expires\":5000,\"url\":\"" + stub.url("/apps") + "\"}");
        ConfigManager2.getInstance().setSource(new ConfigManager(kit, appInfo("35", "14", "ua"), () -> 1000L,
                new ExpiryParser(), new MemoryStorage(),
                new RemoteConfigFetcher(kit, null, stub.url("/settings"), new HttpRequester())));
        try {
            assertEquals(Boolean.TRUE, startSettingsKit(app));
            app.getPackageManager().setInstallerPackageName(app.getPackageName(), "store.app");
            assertEquals(Boolean.TRUE, startSettingsKit(app));
        } finally {
            ConfigManager2.getInstance().setSource(new FixedSettings(null));
        }

        List<StubServer.Request> requests = stub.requests();
        List<String> calls = new ArrayList<>();
        for (StubServer.Request request : requests) {
            calls.add(request.method + " " + request.path);
        }
        assertEquals(Arrays.asList("GET /settings", "POST /apps", "GET /settings", "POST /apps", "GET /settings"),
                calls);
        assertEquals("1", requests.get(1).parts.get(4).text());
        assertEquals("4", requests.get(3).parts.get(4).text());
        assertTrue(requests.get(1).parts.get(9).body.length > 0);
    }

    private Object startSettingsKit(Application app) {
        AppSettingsKit settingsKit = new AppSettingsKit(null, Collections.<Kit>singletonList(kit));
        settingsKit.initialize(app, null, null, new AppEnvironment(app, app.getPackageName(), "1.0", null));
        assertTrue(settingsKit.isReady());
        return settingsKit.doInit();
    }

    @Test
    public void registrationReportsTheStubStatus() {
        NotificationRequest request = registration();
        PushRequest update = new PushRequest(kit, null, stub.url("/apps/1"), new HttpRequester());

        assertTrue(update.send(request));
        stub.setStatus(500);
        assertFalse(update.send(request));
        assertFalse(new DefaultSender(kit, null, stub.url("/apps"), new HttpRequester()).send(request));

        assertEquals(3, stub.requests().size());
        assertEquals(10, stub.requests().get(0).parts.size());
    }

    private static NotificationRequest registration() {
        return new NotificationRequest("agent", "session", "device", "client", "category", "name", 3,
                "locale", "region", null,
                Collections.singletonList(new KitInfo("other.kit", "2.0", "source")));
    }

    private static AppInfo2 appInfo(String sdkVersion, String hostAddress, String deviceModel) {
        return new AppInfo2("channel", "2.0", "pkg", "installer", sdkVersion, hostAddress, "1.0", "1", 7,
                deviceModel);
    }

    static class TestKit extends Kit<Boolean> {
        @Override
        public String getIdentifier() {
            return "test.kit";
        }

        @Override
        public String getVersion() {
            return "1.2.3";
        }

        @Override
        protected Boolean doInit() {
            return true;
        }
    }

    /** Reads the expiry time and the app's registration url (title "": create) the test's settings JSON holds. */
    static class ExpiryParser implements ConfigParser {
        @Override
        public RemoteConfig parse(Clock clock, JSONObject json) throws JSONException {
            return new RemoteConfig(json.getLong("expires"),
                    new MessageInfo(null, "", json.optString("url"), null, null, false, null),
                    null, null, null, null, null, 0, 0);
        }

        @Override
        public JSONObject toJson(RemoteConfig config) {
            throw new AssertionError();
        }
    }

    /** Settings that stay as given; null as with the library's hidden (empty) settings URL. */
    static class FixedSettings implements ConfigSource {
        private final RemoteConfig config;

        FixedSettings(RemoteConfig config) {
            this.config = config;
        }

        @Override
        public RemoteConfig getConfig(ConfigKey configKey) {
            return config;
        }

        @Override
        public RemoteConfig getCachedConfig() {
            return config;
        }
    }

    static class MemoryStorage implements JsonStorage {
        JSONObject saved;

        @Override
        public void save(long timestamp, JSONObject json) {
            saved = json;
        }

        @Override
        public JSONObject load() {
            return saved;
        }
    }
}
