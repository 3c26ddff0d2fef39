package com.sysaren.linkme.app.service;

import com.sysaren.linkme.app.service.resp.SelectedServiceResponse;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.app.service.resp.VpnFreqUseAppResponse;
import com.sysaren.linkme.lib.trans.entity.TransNode;

import java.util.ArrayList;
import java.util.List;

public class ServiceContract {

    /**
     * Declares the view updates for download progress, item changes, the selected list, install
     * changes and commonly used apps. It is package-private, so only types in
     * com.sysaren.linkme.app.service can implement or use it.
     */
    interface View2 {
        /**
         * 应用下载进度变化
         * @param position 条目在列表中的位置
         */
        void updateItemProgress(ServiceAppInfoResponse.AppInfo appInfo, int position);

        /**
         * @param position 条目在列表中的位置
         */
        void updateItem(ServiceAppInfoResponse.AppInfo appInfo, int position);

        int getPosition(String packageName);

        void reportData(TransNode.TransStatus status, ServiceAppInfoResponse.AppInfo appInfo);

        void showSelectedListOk(List<SelectedServiceResponse.DataBean.ListBean> data);

        void showSelectedListError();

        void showSelectedListFail();

        void onInstallChange(ArrayList<ServiceAppInfoResponse.AppInfo> installedPackages);

        void onUninstallChange(ArrayList<ServiceAppInfoResponse.AppInfo> uninstalledPackages);

        void updateCommonlyAppInfo(List<VpnFreqUseAppResponse.AppInfo> data);

        void adapterNotify();

        void moveItem(ServiceAppInfoResponse.AppInfo appInfo, int oldPos, int newPos);

        void showNetErrorToast();
    }

}
