// Stands in for the host app's main screen: shows the plug-in's MainFragment as the service tab and sends bus event 13 on network switches.
package com.sysaren.linkme.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sysaren.linkme.app.service.MainFragment;
import com.sysaren.linkme.immutable.utils.NetUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.widget.activity.BackAvailable;

/**
 * The host's tab activity with only the service tab. Back goes first to the fragments that can
 * take it. The connectivity receiver sends bus event 13 with the booleans
 * "wifi_connect_info_id" and "mobile_connect_info_id" whenever the active network changes among
 * none, Wi-Fi and mobile; the first state is sent when the receiver is registered.
 */
public class HostActivity extends FragmentActivity {

    /** -1 before the first state, then 0 none, 1 Wi-Fi, 2 mobile. */
    private int netState = -1;

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendNetState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the host's screen: the status bar above the tab, the host's 50dp tab bar below it
        findViewById(android.R.id.content).setPadding(0, UiUtil.getStatusBarHeight(this), 0, UiUtil.dip2px(this, 50));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MainFragment(), "service").commit();
        }
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        sendNetState();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackAvailable && fragment.isVisible() && ((BackAvailable) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    private void sendNetState() {
        int state = NetUtil.getNetworkState(this);
        if (state == netState) {
            return;
        }
        netState = state;
        Bundle extra = new Bundle();
        extra.putBoolean("wifi_connect_info_id", state == 1);
        extra.putBoolean("mobile_connect_info_id", state == 2);
        ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(13, extra));
    }
}
