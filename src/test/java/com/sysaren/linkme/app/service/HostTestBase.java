package com.sysaren.linkme.app.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysaren.linkme.host.CmsServer;
import com.sysaren.linkme.lib.bisauth.ILibBisAuthContract;
import com.sysaren.linkme.lib.bisflow.ILibFlowContract;
import com.sysaren.linkme.lib.biswifi.ILibBisWifiContract;
import com.sysaren.linkme.lib.location.ILibLocationContract;
import com.sysaren.linkme.lib.tracking.ILibTrackingContract;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the module's tests: the CMS server stand-in on a loopback port, the host's device
 * stand-ins reset, and a wait that runs the main looper while the background work goes on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    protected Context app;

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        CmsServer.start();
        CmsServer.clear();
        app = RuntimeEnvironment.getApplication();
        ILibLocationContract.Factory.setLocation(null);
        ILibBisWifiContract.Factory.setDetectNetInfo(null);
        ILibFlowContract.Factory.setVpnState(0);
        ILibBisAuthContract.Factory.setOpenId("");
        ILibTrackingContract.Factory.clearRecords();
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Destroys the screens opened with {@link #open}, last first: the bus is the host's singleton,
     * and a screen left alive would answer the next test's events.
     */
    protected static void destroyScreens() {
        Collections.reverse(screens);
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        screens.clear();
    }

    @After
    public void closeScreens() {
        destroyScreens();
    }

    /** Starts a screen with the intent (null: a plain one) up to resumed; it is destroyed after the test. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The active network: TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
    protected void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Switches the active network and lets the system tell the host (which sends bus 13). */
    protected void switchNetwork(int type) {
        setNetwork(type);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle(); // the host reads the network when the broadcast comes
    }

    /** Runs the main looper (its clock 100 ms a step) until the condition holds, for at most 20 s. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The texts of the text views in a view tree, in order. */
    protected static List<String> treeTexts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(treeTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Lets queued and delayed work run for the given time of the main looper's clock. */
    protected static void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
