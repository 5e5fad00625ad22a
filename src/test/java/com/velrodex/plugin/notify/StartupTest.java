package com.velrodex.plugin.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    static final List<String> order = new CopyOnWriteArrayList<String>();

    abstract static class RecordingKit extends Kit<String> {
        @Override
        protected String doInit() {
            order.add(getClass().getSimpleName());
            return getClass().getSimpleName();
        }

        @Override
        public String getIdentifier() {
            return getClass().getSimpleName();
        }

        @Override
        public String getVersion() {
            return "1";
        }
    }

    public static class SlowKit extends RecordingKit {
        @Override
        protected String doInit() {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return super.doInit();
        }
    }

    @Dependencies(SlowKit.class)
    public static class DependentKit extends RecordingKit {
    }

    public static class NotReadyKit extends RecordingKit {
        @Override
        protected boolean isReady() {
            return false;
        }
    }

    @Dependencies(SlowKit.class)
    public static class OrphanKit extends RecordingKit {
    }

    @Before
    public void reset() {
        PluginKit.instance = null;
        order.clear();
    }

    @After
    public void tearDown() {
        PluginKit.instance = null;
    }

    private static void awaitInitialized() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!PluginKit.isInitialized() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    @Test
    public void initWithRunsEveryKitAfterItsDependenciesAndReportsInitialized() throws Exception {
        DependentKit dependent = new DependentKit();
        SlowKit slow = new SlowKit();
        PluginKit.initWith(RuntimeEnvironment.getApplication(), dependent, slow);

        awaitInitialized();
        assertTrue(PluginKit.isInitialized());
        assertEquals(List.of("SlowKit", "DependentKit"), order);
        assertSame(dependent, PluginKit.getKit(DependentKit.class));
        assertEquals("DependentKit", dependent.initTask.get());
        assertNotNull(PluginKit.getInstance().getLifecycleMonitor());
    }

    @Test
    public void builderCallbackGetsSuccessOnceAllKitsAreDone() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> outcome = new AtomicReference<Object>();
        PluginKit.install(new PluginKit.Builder(RuntimeEnvironment.getApplication())
                .withKits(new SlowKit())
                .withCallback(callback(outcome, done)).build());

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertSame(PluginKit.getInstance(), outcome.get());
        assertTrue(PluginKit.isInitialized());
    }

    @Test
    public void kitThatIsNotReadyIsCancelledAndTheCallbackGetsFailure() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> outcome = new AtomicReference<Object>();
        NotReadyKit kit = new NotReadyKit();
        PluginKit.install(new PluginKit.Builder(RuntimeEnvironment.getApplication())
                .withKits(kit)
                .withCallback(callback(outcome, done)).build());

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(outcome.get() instanceof InitializationException);
        assertTrue(kit.initTask.isCancelled());
        assertTrue(order.isEmpty());
        assertFalse(PluginKit.isInitialized());
    }

    @Test
    public void missingDependencyIsRefused() {
        try {
            PluginKit.initWith(RuntimeEnvironment.getApplication(), new OrphanKit());
            fail();
        } catch (MissingDependencyException expected) {
            assertTrue(order.isEmpty());
        }
    }

    @Test
    public void providerStartsTheLibraryOnlyWhenItsGateAllows() {
        Robolectric.setupContentProvider(NotifyProvider.class);
        assertNull(PluginKit.instance);

        Robolectric.setupContentProvider(OpenProvider.class);
        assertNotNull(PluginKit.instance);
        assertNotNull(PluginKit.getKit(CrashReporter2.class));
    }

    @Test
    public void gateAsksTheMetaDataOnlyWhenTheChannelIsDisabled() {
        Context context = RuntimeEnvironment.getApplication();
        NotifyProvider provider = new NotifyProvider();
        NotifyProvider.Gate open = c -> true;
        NotifyProvider.Gate closed = c -> false;

        assertTrue(provider.isAllowed(context, checker(true, false), open));
        assertFalse(provider.isAllowed(context, checker(true, true), closed));
        assertTrue(provider.isAllowed(context, checker(false, true), closed));
        assertFalse(provider.isAllowed(context, checker(false, false), open));
    }

    // A fresh install, then a second start of the same app: every kit's task finishes (those that
    // wait for the settings are released), none is cancelled, the crash handler is in place, and
    // the error listener hears of no earlier crash.
    @Test
    public void appStartsWholeOnAFreshInstallAndOnTheNextStart() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Object> told = new AtomicReference<Object>();
        try {
            for (int start = 0; start < 2; start++) {
                PluginKit.instance = null;
                PluginKit.initWith(RuntimeEnvironment.getApplication(), new CrashReporter2.Builder()
                        .setErrorListener(StartupTest.<Object>callback(told, new CountDownLatch(1))).build());
                for (Kit<?> kit : PluginKit.getInstance().getKits()) {
                    for (int i = 0; i < 1000 && !kit.initTask.isFinished(); i++) {
                        Thread.sleep(10);
                    }
                    assertTrue(kit.getClass().getSimpleName(), kit.initTask.isFinished());
                    assertFalse(kit.getClass().getSimpleName(), kit.initTask.isCancelled());
                }
                awaitInitialized();
                assertTrue(PluginKit.isInitialized());
                assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
                assertNull(told.get());
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    public static class OpenProvider extends NotifyProvider {
        @Override
        boolean isAllowed(Context applicationContext, ResourceChannelReader checker, Gate metaDataGate) {
            return true;
        }
    }

    private static ResourceChannelReader checker(final boolean disabled, final boolean flag) {
        return new ResourceChannelReader() {
            @Override
            public boolean isChannelDisabled(Context context) {
                return disabled;
            }

            @Override
            public boolean isFlagEnabled(Context context) {
                return flag;
            }
        };
    }

    private static <T> Callback2<T> callback(final AtomicReference<Object> outcome, final CountDownLatch done) {
        return new Callback2<T>() {
            @Override
            public void onSuccess(T result) {
                outcome.set(result);
                done.countDown();
            }

            @Override
            public void onFailure(Exception exception) {
                outcome.set(exception);
                done.countDown();
            }
        };
    }
}
