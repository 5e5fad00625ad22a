package android.arch.lifecycle;

import com.velrodex.plugin.notify.Lifecycle;
import com.velrodex.plugin.notify.LifecycleOwner;
import com.velrodex.plugin.notify.Marker;

// An observer that receives every lifecycle event itself.
public interface GenericLifecycleObserver extends Marker {
    void onStateChanged(LifecycleOwner owner, Lifecycle.Event event);
}
