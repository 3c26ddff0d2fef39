/*
 * Shows ads and headline content and warns about mobile data use by posting bus event 19 whenever
 * the device is off Wi‑Fi. The check runs once when the activity is created, and then again on
 * every later Wi‑Fi network-state broadcast. The receiver is created and registered in onCreate
 * and unregistered in onDestroy, so those two steps must stay paired.
 */
package com.sysaren.linkme.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.DeviceUtil;
import com.sysaren.linkme.lib.bisbus.ILibBisBusContract;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;

/**
 * 广告和头条页面
 */
public class AdvAndNewsActivity extends ActionItemActivity {

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One-time check of the network at launch; the receiver below handles changes after that.
        if (!DeviceUtil.isWiFiNetWork(this)) {
            ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(19, null));
        }

        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null == intent) {
                    return;
                }
                String action = intent.getAction();
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    Parcelable parcelableExtra = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra) {
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        NetworkInfo.State state = networkInfo.getState();
                        // Any state other than CONNECTED, such as CONNECTING or DISCONNECTED,
                        // counts as not connected, so the event can also fire while a connection
                        // is being set up.
                        boolean isConnected = state == NetworkInfo.State.CONNECTED;
                        Lg.d("isConnected" + isConnected);
                        if (!isConnected) {
                            // 提示流量
                            ILibBisBusContract.Factory.getSingleInstance().send(new BusEvent(19, null));
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity.
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }
}
