/*
 * A WebViewFragment that hides its header and loads the URL given to setUrl. setUrl must be called
 * before onActivityCreated, because the URL is loaded only there, and an empty URL loads nothing.
 */
package com.sysaren.linkme.app.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.biswebview.WebViewFragment;

/**
 * 前往链接去除标题栏
 */
public class ServiceWebViewFragment extends WebViewFragment {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UiUtil.setVisibility(headerView, View.GONE);
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }
}
