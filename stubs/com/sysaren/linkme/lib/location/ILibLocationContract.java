// Stand-in for the host's location contract: a settable current fix, delivered to listeners.
package com.sysaren.linkme.lib.location;

import android.content.Context;

import com.sysaren.linkme.lib.location.entity.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public interface ILibLocationContract {

    /** The last fix, or null. */
    Location getCurrentLocation();

    /** Listeners are held weakly, as the module never removes them. */
    void addListener(LocationListener listener);

    void init(Context context);

    /** Starts updates: listeners get the current fix now (if any) and each new one. */
    void requestLocationUpdate();

    /** Stops updates: new fixes are kept but not delivered until updates are requested again. */
    void removeLocationUpdate();

    interface LocationListener {
        void OnLocationChanged(Location location);
    }

    class Factory {
        private static final Impl INSTANCE = new Impl();

        public static ILibLocationContract getInstance() {
            return INSTANCE;
        }

        /** Sets the device's current fix (null for none), as a location provider would. */
        public static void setLocation(Location location) {
            INSTANCE.location = location;
            if (INSTANCE.updating) {
                INSTANCE.deliver();
            }
        }

        private static class Impl implements ILibLocationContract {
            private final Set<LocationListener> listeners = Collections.newSetFromMap(new WeakHashMap<LocationListener, Boolean>());
            private volatile Location location;
            private volatile boolean updating = true;

            @Override
            public Location getCurrentLocation() {
                return location;
            }

            @Override
            public void addListener(LocationListener listener) {
                synchronized (listeners) {
                    listeners.add(listener);
                }
            }

            @Override
            public void init(Context context) {
            }

            @Override
            public void requestLocationUpdate() {
                updating = true;
                deliver();
            }

            @Override
            public void removeLocationUpdate() {
                updating = false;
            }

            private void deliver() {
                Location fix = location;
                if (fix == null) {
                    return;
                }
                List<LocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (LocationListener l : copy) {
                    l.OnLocationChanged(fix);
                }
            }
        }
    }
}
