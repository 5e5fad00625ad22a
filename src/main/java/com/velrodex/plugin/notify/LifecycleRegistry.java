package com.velrodex.plugin.notify;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class LifecycleRegistry extends AbstractLifecycle {
    private KeyIndexedMap<Marker, ObserverWithState> observerMap = new KeyIndexedMap();
    private AbstractLifecycle.State state;
    private final LifecycleHost lifecycleOwner;
    private int addingObserverCount = 0;

    private boolean handlingEvent = false;
    private boolean newEventOccurred = false;

    // States of observers currently receiving events, innermost last.
    private ArrayList<AbstractLifecycle.State> parentStates = new ArrayList();

    public LifecycleRegistry(@NonNull LifecycleHost lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        this.state = AbstractLifecycle.State.INITIALIZED;
    }

    public void setCurrentState(AbstractLifecycle.State state) {
        this.state = state;
    }

    public void handleLifecycleEvent(AbstractLifecycle.Event event) {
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
        AbstractLifecycle.State eldestState = ((ObserverWithState) this.observerMap.first().getValue()).state;
        AbstractLifecycle.State newestState = ((ObserverWithState) this.observerMap.last().getValue()).state;
        return (eldestState == newestState) && (this.state == newestState);
    }

    private AbstractLifecycle.State calculateTargetState(Marker observer) {
        Map.Entry entry = this.observerMap.getEntry(observer);
        AbstractLifecycle.State observerState = entry != null ? ((ObserverWithState) entry.getValue()).state : null;
        AbstractLifecycle.State parentState = !this.parentStates.isEmpty() ? (AbstractLifecycle.State) this.parentStates.get(this.parentStates.size() - 1) : null;

        return min(min(this.state, observerState), parentState);
    }

    @Override
    public void addObserver(Marker observer) {
        AbstractLifecycle.State targetState = this.state == AbstractLifecycle.State.DESTROYED ? AbstractLifecycle.State.DESTROYED : AbstractLifecycle.State.INITIALIZED;
        ObserverWithState state = new ObserverWithState(observer, targetState);

        if ((ObserverWithState) this.observerMap.putIfAbsent(observer, state) != null) {
            return;
        }
        // Added while already dispatching: the outer call syncs at the end.
        boolean isReentrance;
        if ((this.addingObserverCount != 0) || (this.handlingEvent)) {
            isReentrance = true;
        } else {
            isReentrance = false;
        }
        AbstractLifecycle.State calculatedState = calculateTargetState(observer);
        this.addingObserverCount += 1;
        while ((state.state.compareTo(calculatedState) < 0) && (this.observerMap.contains(observer))) {
            pushParentState(state.state);
            state.dispatchEvent(this.lifecycleOwner, getUpEvent(state.state));
            popParentState();

            calculatedState = calculateTargetState(observer);
        }
        if (!isReentrance) {
            sync();
        }
        this.addingObserverCount -= 1;
    }

    private void popParentState() {
        this.parentStates.remove(this.parentStates.size() - 1);
    }

    private void pushParentState(AbstractLifecycle.State parentState) {
        this.parentStates.add(parentState);
    }

    @Override
    public void removeObserver(Marker observer) {
        this.observerMap.remove(observer);
    }

    public int getObserverCount() {
        return this.observerMap.size();
    }

    @Override
    public AbstractLifecycle.State getCurrentState() {
        return this.state;
    }

    static AbstractLifecycle.State getStateAfter(AbstractLifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return AbstractLifecycle.State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return AbstractLifecycle.State.STARTED;
            case ON_RESUME:
                return AbstractLifecycle.State.RESUMED;
            case ON_DESTROY:
                return AbstractLifecycle.State.DESTROYED;
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("") + event);
    }

    private static AbstractLifecycle.Event getDownEvent(AbstractLifecycle.State state) {
        switch (state) {
            case CREATED:
                return AbstractLifecycle.Event.ON_DESTROY;
            case STARTED:
                return AbstractLifecycle.Event.ON_STOP;
            case RESUMED:
                return AbstractLifecycle.Event.ON_PAUSE;
            case INITIALIZED:
            case DESTROYED:
                throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("") + state);
    }

    private static AbstractLifecycle.Event getUpEvent(AbstractLifecycle.State state) {
        switch (state) {
            case INITIALIZED:
            case DESTROYED:
                return AbstractLifecycle.Event.ON_CREATE;
            case CREATED:
                return AbstractLifecycle.Event.ON_START;
            case STARTED:
                return AbstractLifecycle.Event.ON_RESUME;
            case RESUMED:
                throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException(StringDecoder.decodeString("") + state);
    }

    private void forwardPass() {
        Iterator iterator = this.observerMap.ascendingIterator();
        while ((iterator.hasNext()) && (!this.newEventOccurred)) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ObserverWithState observerWithState = (ObserverWithState) entry.getValue();
            while ((observerWithState.state.compareTo(this.state) < 0) && (!this.newEventOccurred) && (this.observerMap.contains(entry.getKey()))) {
                pushParentState(observerWithState.state);
                observerWithState.dispatchEvent(this.lifecycleOwner, getUpEvent(observerWithState.state));
                popParentState();
            }
        }
    }

    private void backwardPass() {
        Iterator iterator = this.observerMap.descendingIterator();
        while ((iterator.hasNext()) && (!this.newEventOccurred)) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ObserverWithState observerWithState = (ObserverWithState) entry.getValue();
            while ((observerWithState.state.compareTo(this.state) > 0) && (!this.newEventOccurred) && (this.observerMap.contains(entry.getKey()))) {
                AbstractLifecycle.Event event = getDownEvent(observerWithState.state);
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
            if (this.state.compareTo(((ObserverWithState) this.observerMap.first().getValue()).state) < 0) {
                backwardPass();
            }
            Map.Entry<Marker, ObserverWithState> newestEntry = this.observerMap.last();
            if ((!this.newEventOccurred) && (newestEntry != null) && (this.state.compareTo(newestEntry.getValue().state) > 0)) {
                forwardPass();
            }
        }
        this.newEventOccurred = false;
    }

    static AbstractLifecycle.State min(@NonNull AbstractLifecycle.State state1, @Nullable AbstractLifecycle.State state2) {
        return (state2 != null) && (state2.compareTo(state1) < 0) ? state2 : state1;
    }

    static class ObserverWithState {
        AbstractLifecycle.State state;
        GenericLifecycleObserver observer;

        ObserverWithState(Marker observer, AbstractLifecycle.State initialState) {
            this.observer = ObserverAdapters.adapt(observer);
            this.state = initialState;
        }

        void dispatchEvent(LifecycleHost lifecycleOwner, AbstractLifecycle.Event event) {
            AbstractLifecycle.State newState = LifecycleRegistry.getStateAfter(event);
            this.state = LifecycleRegistry.min(this.state, newState);
            this.observer.a(lifecycleOwner, event);
            this.state = newState;
        }
    }
}
