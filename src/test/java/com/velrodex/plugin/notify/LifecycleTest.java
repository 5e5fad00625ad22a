package com.velrodex.plugin.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    static final List<String> calls = new ArrayList<>();

    static class Host implements LifecycleHost {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public LifecycleRegistry getDispatcher() {
            return registry;
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    // Handlers with 0, 1 and 2 parameters; ON_ANY sees every event after the specific handler.
    static class Recorder implements Marker {
        final String name;
        LifecycleOwner lastOwner;

        Recorder(String name) {
            this.name = name;
        }

        @Route(target = Lifecycle.Event.ON_CREATE)
        void create() {
            calls.add(name + ":create");
        }

        @Route(target = Lifecycle.Event.ON_START)
        void start(LifecycleOwner owner) {
            calls.add(name + ":start");
        }

        @Route(target = Lifecycle.Event.ON_RESUME)
        void resume() {
            calls.add(name + ":resume");
        }

        @Route(target = Lifecycle.Event.ON_ANY)
        void any(LifecycleOwner owner, Lifecycle.Event event) {
            lastOwner = owner;
            calls.add(name + ":" + event);
        }
    }

    static class EventOnNonAnyHandler implements Marker {
        @Route(target = Lifecycle.Event.ON_START)
        void start(LifecycleOwner owner, Lifecycle.Event event) {
        }
    }

    static class WrongFirstParameter implements Marker {
        @Route(target = Lifecycle.Event.ON_CREATE)
        void create(String owner) {
        }
    }

    private static void move(LifecycleRegistry registry, Lifecycle.Event... events) {
        for (Lifecycle.Event event : events) {
            registry.handleLifecycleEvent(event);
        }
    }

    private static List<String> taken() {
        List<String> result = new ArrayList<>(calls);
        calls.clear();
        return result;
    }

    @Test
    public void observersGetEventsUpInAddingOrderAndDownInReverse() {
        calls.clear();
        Host host = new Host();
        Recorder a = new Recorder("a");
        host.registry.addObserver(a);
        host.registry.addObserver(new Recorder("b"));

        move(host.registry, Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME);
        assertEquals(Arrays.asList("a:create", "a:ON_CREATE", "b:create", "b:ON_CREATE",
                "a:start", "a:ON_START", "b:start", "b:ON_START",
                "a:resume", "a:ON_RESUME", "b:resume", "b:ON_RESUME"), taken());
        assertEquals(Lifecycle.State.RESUMED, host.registry.getCurrentState());
        assertSame(host, a.lastOwner);

        move(host.registry, Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY);
        assertEquals(Arrays.asList("b:ON_PAUSE", "a:ON_PAUSE", "b:ON_STOP", "a:ON_STOP",
                "b:ON_DESTROY", "a:ON_DESTROY"), taken());
        assertEquals(Lifecycle.State.DESTROYED, host.registry.getCurrentState());
    }

    @Test
    public void lateObserverCatchesUp() {
        calls.clear();
        Host host = new Host();
        move(host.registry, Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME);
        host.registry.addObserver(new Recorder("late"));
        assertEquals(Arrays.asList("late:create", "late:ON_CREATE", "late:start", "late:ON_START",
                "late:resume", "late:ON_RESUME"), taken());
    }

    @Test
    public void removedObserverGetsNothingMoreEvenWhenRemovedDuringDispatch() {
        calls.clear();
        Host host = new Host();
        Recorder b = new Recorder("b");
        Recorder c = new Recorder("c");
        // Removes b while the registry is going through its observers.
        Marker remover = (GenericLifecycleObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_START) {
                host.registry.removeObserver(b);
            }
        };
        host.registry.addObserver(remover);
        host.registry.addObserver(b);
        host.registry.addObserver(c);
        move(host.registry, Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START);
        assertEquals(Arrays.asList("b:create", "b:ON_CREATE", "c:create", "c:ON_CREATE",
                "c:start", "c:ON_START"), taken());

        host.registry.removeObserver(c);
        move(host.registry, Lifecycle.Event.ON_RESUME, Lifecycle.Event.ON_PAUSE);
        assertEquals(new ArrayList<String>(), taken());
        assertEquals(1, host.registry.getObserverCount());
    }

    @Test
    public void invalidHandlerSignatureIsRefused() {
        LifecycleRegistry registry = new Host().registry;
        assertThrows(IllegalArgumentException.class, () -> registry.addObserver(new EventOnNonAnyHandler()));
        assertThrows(IllegalArgumentException.class, () -> registry.addObserver(new WrongFirstParameter()));
        assertEquals(0, registry.getObserverCount());
    }

    public static class HostActivity extends Activity implements LifecycleHost {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LifecycleFragment.attach(this);
        }

        @Override
        public LifecycleRegistry getDispatcher() {
            return registry;
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    // An owner that only hands out its lifecycle: the fragment moves it when it is a LifecycleRegistry.
    public static class OwnerActivity extends Activity implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(new Host());

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    @Test
    public void attachedFragmentDrivesObserversWithTheActivity() {
        calls.clear();
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class);
        host.get().registry.addObserver(new Recorder("h"));
        host.create().start().resume();
        assertEquals(Arrays.asList("h:create", "h:ON_CREATE", "h:start", "h:ON_START",
                "h:resume", "h:ON_RESUME"), taken());
        host.pause().stop().destroy();
        assertEquals(Arrays.asList("h:ON_PAUSE", "h:ON_STOP", "h:ON_DESTROY"), taken());

        ActivityController<OwnerActivity> owner = Robolectric.buildActivity(OwnerActivity.class).create();
        owner.get().registry.addObserver(new Recorder("o"));
        LifecycleFragment.attach(owner.get());
        owner.start().resume();
        assertEquals(Arrays.asList("o:create", "o:ON_CREATE", "o:start", "o:ON_START",
                "o:resume", "o:ON_RESUME"), taken());
    }
}
