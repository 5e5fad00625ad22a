package com.velrodex.plugin.notify;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LifecycleFragment extends Fragment {
    private static final String FRAGMENT_TAG = StringDecoder.decodeString("");
    private LifecycleCallbacks callbacks;

    public static void attach(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.findFragmentByTag(FRAGMENT_TAG) == null) {
            manager.beginTransaction().add(new LifecycleFragment(), FRAGMENT_TAG).commit();
            manager.executePendingTransactions();
        }
    }

    static LifecycleFragment find(Activity activity) {
        return (LifecycleFragment) activity.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    private void dispatchCreate(LifecycleCallbacks callback) {
        if (callback != null) {
            callback.onCreate();
        }
    }

    private void invokeResume(LifecycleCallbacks callback) {
        if (callback != null) {
            callback.onResume();
        }
    }

    private void invokeStart(LifecycleCallbacks callback) {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatchCreate(callbacks);
        notifyEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        invokeStart(callbacks);
        notifyEvent(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeResume(callbacks);
        notifyEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyEvent(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        notifyEvent(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notifyEvent(Lifecycle.Event.ON_DESTROY);
        callbacks = null;
    }

    private void notifyEvent(Lifecycle.Event event) {
        Activity activity = getActivity();
        if (activity instanceof LifecycleHost) {
            ((LifecycleHost) activity).getDispatcher().handleLifecycleEvent(event);
        } else if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    void setCallbacks(LifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    interface LifecycleCallbacks {
        void onCreate();

        void onResume();

        void onStart();
    }
}
