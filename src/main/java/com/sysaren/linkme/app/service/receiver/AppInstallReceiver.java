/*
 * Forwards package install and removal broadcasts to a ServiceAppPresenter. An add or a replace
 * calls onPackageAdded with the package name taken from the intent's data uri. A removal calls
 * onPackageRemoved unless it is part of a replace.
 */
package com.sysaren.linkme.app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysaren.linkme.app.service.ServiceAppPresenter;
import com.sysaren.linkme.immutable.log.Lg;

/**
 * 应用安装卸载广播：把应用在已安装和未安装列表之间移动
 */
public class AppInstallReceiver extends BroadcastReceiver {
    private final ServiceAppPresenter presenter;

    public AppInstallReceiver(ServiceAppPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a "package:" uri whose scheme-specific part is the bare package
        // name; an intent without data throws here.
        String pkgName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        Lg.i("app install receiver " + action + " " + pkgName);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            presenter.onPackageAdded(pkgName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // a replaced package is removed first and added again; only a real removal counts
            presenter.onPackageRemoved(pkgName);
        }
    }
}
