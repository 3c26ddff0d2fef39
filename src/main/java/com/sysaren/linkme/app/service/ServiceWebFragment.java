/*
 * Web fragment that hides the inherited header view and loads the page named by its "url"
 * argument, so arguments must be supplied before the fragment is attached.
 */
package com.sysaren.linkme.app.service;

import android.os.Bundle;
import android.view.View;

import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.biswebview.WebViewFragment;

public class ServiceWebFragment extends WebViewFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UiUtil.setVisibility(headerView, View.GONE);
        loadUrl(getArguments().getString("url"));
    }
}
