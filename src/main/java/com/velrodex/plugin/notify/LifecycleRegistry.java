/*
 * Tracks a host's lifecycle state and brings registered observers to it one event at a time.
 * handleLifecycleEvent sets the state and runs sync. sync lowers observers newest first or raises
 * them eldest first, so states never increase from eldest to newest. A call made from inside an
 * observer callback only updates the state and sets newEventOccurred. That flag stops the running
 * pass so that sync loops again toward the new state. No method is synchronized.
 */
package com.velrodex.plugin.notify;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private KeyIndexedMap<Marker, ObserverWithState> observerMap = new KeyIndexedMap();
    /**
     * Target state for all observers.
     */
    private Lifecycle.State state;
    private final LifecycleHost lifecycleOwner;
    /**
     * Depth of addObserver calls in progress; while it is nonzero, the outermost call does the
     * sync.
     */
    private int addingObserverCount = 0;

    private boolean handlingEvent = false;
    private boolean newEventOccurred = false;

    // States of observers currently receiving events, innermost last.
    private ArrayList<Lifecycle.State> parentStates = new ArrayList();

    public LifecycleRegistry(@NonNull LifecycleHost lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        this.state = Lifecycle.State.INITIALIZED;
    }

    /**
     * Only records the state. Observers move at the next handleLifecycleEvent or the next
     * non-nested addObserver.
     */
    public void setCurrentState(Lifecycle.State state) {
        this.state = state;
    }

    public void handleLifecycleEvent(Lifecycle.Event event) {
        // The state is updated even when dispatch is deferred, so the running sync sees the latest
        // target. Example: an ON_START callback triggers ON_STOP. The state becomes CREATED, the
        // forward pass stops, and sync loops back down.
        this.state = getStateAfter(event);
        if ((this.handlingEvent) || (this.addingObserverCount != 0)) {
            this.newEventOccurred = true;

            return;
        }
        this.handlingEvent = true;
        sync();
        this.handlingEvent = false;
    }

    private boolean isSynced() {
        if (this.observerMap.size() == 0) {
            return true;
        }
        Lifecycle.State eldestState = this.observerMap.first().getValue().state;
        Lifecycle.State newestState = this.observerMap.last().getValue().state;
        // Checking only the two ends is enough because states do not increase from eldest to
        // newest. An empty map counts as synced.
        return (eldestState == newestState) && (this.state == newestState);
    }

    private Lifecycle.State calculateTargetState(Marker observer) {
        Map.Entry<Marker, ObserverWithState> entry = this.observerMap.getEntry(observer);
        Lifecycle.State observerState = entry != null ? entry.getValue().state : null;
        Lifecycle.State parentState = !this.parentStates.isEmpty() ? this.parentStates.get(this.parentStates.size() - 1) : null;

        // Lowest of the registry state, the state stored in this observer's entry, and the top of
        // parentStates; min ignores nulls, so a missing entry or an empty stack drops that term.
        // Example: STARTED, CREATED and RESUMED give CREATED.
        return min(min(this.state, observerState), parentState);
    }

    @Override
    public void addObserver(Marker observer) {
        // A registry already DESTROYED starts new observers at DESTROYED; otherwise they start at
        // INITIALIZED.
        Lifecycle.State targetState = this.state == Lifecycle.State.DESTROYED ? Lifecycle.State.DESTROYED : Lifecycle.State.INITIALIZED;
        ObserverWithState statefulObserver = new ObserverWithState(observer, targetState);

        // Adding an observer that is already present returns without dispatching or changing its
        // state.
        if (this.observerMap.putIfAbsent(observer, statefulObserver) != null) {
            return;
        }
        // Added while already dispatching: the outer call syncs at the end.
        boolean isReentrance;
        if ((this.addingObserverCount != 0) || (this.handlingEvent)) {
            isReentrance = true;
        } else {
            isReentrance = false;
        }
        Lifecycle.State calculatedState = calculateTargetState(observer);
        this.addingObserverCount += 1;
        // The loop stops if a callback removes the observer. The target is recomputed after each
        // step because callbacks can change the registry state.
        while ((statefulObserver.state.compareTo(calculatedState) < 0) && (this.observerMap.contains(observer))) {
            // While this observer is dispatched, its pre-dispatch state is on the stack, which
            // caps targets computed for observers added in its callback.
            pushParentState(statefulObserver.state);
            statefulObserver.dispatchEvent(this.lifecycleOwner, getUpEvent(statefulObserver.state));
            popParentState();

            calculatedState = calculateTargetState(observer);
        }
        if (!isReentrance) {
            // Only the outermost call syncs; nested adds leave it to that call or to the running
            // handleLifecycleEvent.
            sync();
        }
        this.addingObserverCount -= 1;
    }

    private void popParentState() {
        // Expects a matching push; calls are always paired around a single dispatchEvent.
        this.parentStates.remove(this.parentStates.size() - 1);
    }

    private void pushParentState(Lifecycle.State parentState) {
        this.parentStates.add(parentState);
    }

    @Override
    public void removeObserver(Marker observer) {
        // The passes check contains before each dispatch, so a removed observer gets no further
        // events.
        this.observerMap.remove(observer);
    }

    public int getObserverCount() {
        return this.observerMap.size();
    }

    @Override
    public Lifecycle.State getCurrentState() {
        return this.state;
    }

    /**
     * Maps an event to the state it leads to. Both ON_CREATE and ON_STOP give CREATED, and both
     * ON_START and ON_PAUSE give STARTED. Any event not listed throws.
     */
    static Lifecycle.State getStateAfter(Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return Lifecycle.State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return Lifecycle.State.STARTED;
            case ON_RESUME:
                return Lifecycle.State.RESUMED;
            case ON_DESTROY:
                return Lifecycle.State.DESTROYED;
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("") + event);
    }

    /**
     * Event that lowers a state by one step, e.g. RESUMED gives ON_PAUSE. INITIALIZED and
     * DESTROYED have no lower step and throw.
     */
    private static Lifecycle.Event getDownEvent(Lifecycle.State state) {
        switch (state) {
            case CREATED:
                return Lifecycle.Event.ON_DESTROY;
            case STARTED:
                return Lifecycle.Event.ON_STOP;
            case RESUMED:
                return Lifecycle.Event.ON_PAUSE;
            case INITIALIZED:
            case DESTROYED:
                throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("") + state);
    }

    /**
     * Event that raises a state by one step. DESTROYED is treated like INITIALIZED and gets
     * ON_CREATE, while RESUMED has no higher step and throws.
     */
    private static Lifecycle.Event getUpEvent(Lifecycle.State state) {
        switch (state) {
            case INITIALIZED:
            case DESTROYED:
                return Lifecycle.Event.ON_CREATE;
            case CREATED:
                return Lifecycle.Event.ON_START;
            case STARTED:
                return Lifecycle.Event.ON_RESUME;
            case RESUMED:
                throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("") + state);
    }

    /**
     * Raises each observer fully to the registry state before moving to the next newer one. A new
     * event ends the pass.
     */
    private void forwardPass() {
        Iterator<Map.Entry<Marker, ObserverWithState>> iterator = this.observerMap.ascendingIterator();
        while ((iterator.hasNext()) && (!this.newEventOccurred)) {
            Map.Entry<Marker, ObserverWithState> entry = iterator.next();
            ObserverWithState observerWithState = entry.getValue();
            while ((observerWithState.state.compareTo(this.state) < 0) && (!this.newEventOccurred) && (this.observerMap.contains(entry.getKey()))) {
                pushParentState(observerWithState.state);
                observerWithState.dispatchEvent(this.lifecycleOwner, getUpEvent(observerWithState.state));
                popParentState();
            }
        }
    }

    /**
     * The pushed parent state is the state after the event, so observers added during the callback
     * are capped at where this observer is heading.
     */
    private void backwardPass() {
        Iterator<Map.Entry<Marker, ObserverWithState>> iterator = this.observerMap.descendingIterator();
        while ((iterator.hasNext()) && (!this.newEventOccurred)) {
            Map.Entry<Marker, ObserverWithState> entry = iterator.next();
            ObserverWithState observerWithState = entry.getValue();
            while ((observerWithState.state.compareTo(this.state) > 0) && (!this.newEventOccurred) && (this.observerMap.contains(entry.getKey()))) {
                Lifecycle.Event event = getDownEvent(observerWithState.state);
                pushParentState(getStateAfter(event));
                observerWithState.dispatchEvent(this.lifecycleOwner, event);
                popParentState();
            }
        }
    }

    // Moves every observer to the current state; restarts if a new event arrives meanwhile.
    private void sync() {
        while (!isSynced()) {
            this.newEventOccurred = false;
            // The eldest entry holds the highest state; if the registry is below it, some
            // observers must be lowered.
            if (this.state.compareTo(this.observerMap.first().getValue().state) < 0) {
                backwardPass();
            }
            // Read again because the backward pass may have removed or added entries.
            Map.Entry<Marker, ObserverWithState> newestEntry = this.observerMap.last();
            if ((!this.newEventOccurred) && (newestEntry != null) && (this.state.compareTo(newestEntry.getValue().state) > 0)) {
                forwardPass();
            }
        }
        // Cleared so that a flag set during the final pass does not abort the next sync.
        this.newEventOccurred = false;
    }

    static Lifecycle.State min(@NonNull Lifecycle.State state1, @Nullable Lifecycle.State state2) {
        // Example: min(STARTED, CREATED) is CREATED, and min(STARTED, null) is STARTED.
        return (state2 != null) && (state2.compareTo(state1) < 0) ? state2 : state1;
    }

    /**
     * Pairs an adapted observer with the state it has reached.
     */
    static class ObserverWithState {
        Lifecycle.State state;
        GenericLifecycleObserver observer;

        ObserverWithState(Marker observer, Lifecycle.State initialState) {
            this.observer = ObserverAdapters.adapt(observer);
            this.state = initialState;
        }

        void dispatchEvent(LifecycleHost lifecycleOwner, Lifecycle.Event event) {
            Lifecycle.State newState = LifecycleRegistry.getStateAfter(event);
            // During the callback the stored state is the lower of old and new. An up move keeps
            // the old state, and a down move already shows the new one. Example: STARTED receiving
            // ON_STOP reads CREATED, and CREATED receiving ON_START still reads CREATED.
            this.state = LifecycleRegistry.min(this.state, newState);
            this.observer.onStateChanged(lifecycleOwner, event);
            this.state = newState;
        }
    }
}
