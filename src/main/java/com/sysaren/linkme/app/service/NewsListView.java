/*
 * Declares the callbacks a news list screen receives: loading started, a fresh or cached list
 * loaded or failed, and an update failure, each but the first carrying the refresh flag.
 */
package com.sysaren.linkme.app.service;

import java.util.List;

public interface NewsListView {

    public interface NewsListCallback {


        public void showNewsLoading();

        void showNewsListOK(boolean isRefreshing, List<Object> msgList);

        void showNewsListFail(boolean isRefreshing);

        void showCacheNewsListOk(boolean isRefreshing, List<Object> msgList);

        void showCacheNewsListFail(boolean isRefreshing);

        void showUpdataListFail(boolean isRefreshing);

    }
}
