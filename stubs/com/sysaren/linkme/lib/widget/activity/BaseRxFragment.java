// Stand-in for the host's base fragment that ties Rx subscriptions to its lifetime.
package com.sysaren.linkme.lib.widget.activity;

import android.support.v4.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseRxFragment extends Fragment {
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /** Keeps the subscription until onDestroy, which unsubscribes it. */
    protected void subscribe(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }
}
