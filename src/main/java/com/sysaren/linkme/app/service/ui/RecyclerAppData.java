/*
 * Flattens uninstalled apps into adapter positions behind one title row at position 0, and keeps a
 * second list of installed apps. size, get and set map an adapter position through pos2LocalPos to
 * a row type and an index into unInstallData. move shifts an app between the two lists and returns
 * the position to refresh, -2 for a full refresh, or -1 when it rejects the input. Title, none and
 * expect rows are AppInfo objects built once in the constructor with state codes 11, 12 and 13 and
 * resource strings.
 */
package com.sysaren.linkme.app.service.ui;

import android.content.Context;

import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.immutable.log.Lg;

import java.util.ArrayList;

public class RecyclerAppData {

    public static final int DATA_TYEP_TITLE1 = 1;//标题1
    public static final int DATA_TYEP_DATA1 = 2;//已安装数据
    public static final int DATA_TYEP_TITLE2 = 3;//标题2
    public static final int DATA_TYEP_DATA2 = 4;//未安装数据
    public static final int DATA_TYEP_NONE = 5;//无
    public static final int DATA_TYEP_EXPECT = 6;//敬请期待

    /**
     * Public and mutable; get, size and getPosition read these lists directly on each call.
     */
    public ArrayList<ServiceAppInfoResponse.AppInfo> installData;
    public ArrayList<ServiceAppInfoResponse.AppInfo> unInstallData;

    private ServiceAppInfoResponse.AppInfo installTitle1;//已安装
    private ServiceAppInfoResponse.AppInfo unInstallTitle;//未安装
    private ServiceAppInfoResponse.AppInfo none;//没有满足条件的应用
    private ServiceAppInfoResponse.AppInfo expect;//敬请期待

    public RecyclerAppData(Context context) {
        installData = new ArrayList<>();
        unInstallData = new ArrayList<>();

        //应用页面无应用：ServiceStatus=11
        this.none = new ServiceAppInfoResponse.AppInfo();
        this.none.state = 11;
        this.none.appName = context.getResources().getString(R.string.service_app_list_none);

        this.expect = new ServiceAppInfoResponse.AppInfo();
        this.expect.state = 13;
        this.expect.appName = context.getResources().getString(R.string.service_app_list_expect);

        //标题行：12
        this.installTitle1 = new ServiceAppInfoResponse.AppInfo();
        this.installTitle1.state = 12;
        this.installTitle1.appName = context.getResources().getString(R.string.service_app_list_title_install);
        this.unInstallTitle = new ServiceAppInfoResponse.AppInfo();
        this.unInstallTitle.state = 12;
        this.unInstallTitle.appName = context.getResources().getString(R.string.service_app_list_title_uninstall);
    }

    /**
     * 总个数，加上标题
     */
    public int size() {
        // The title row plus the uninstalled rows; 3 uninstalled apps give 4. installData is not
        // counted.
        return  getData2Size()+1;
    }

    private int getData1Size() {

        // Never less than 1, so an empty installed list still counts as one row.
        return Math.max(installData.size(), 1);
    }

    private int getData2Size() {

        return (unInstallData.size());
    }

    /**
     * Returns {dataType, index}. Position 0 gives {TITLE2, 0}, and 1..n gives {DATA2, position -
     * 1}. A position past n leaves {0, 0}, which matches no case in get or set.
     */
    private int[] pos2LocalPos(int position) {
        int[] localPos = new int[2];//dataType,localPos

        if(position==0) {
            localPos[0] = DATA_TYEP_TITLE2;
        }
        else if (position <= unInstallData.size()) {
            localPos[0] = DATA_TYEP_DATA2;
            localPos[1] = position-1;
        }
        return localPos;
    }

    public void LogAPP(String tag) {
        for (int i = 0; i < installData.size(); i++) {
            Lg.d(tag + "   " + installData.get(i).appName);
        }

        for (int i = 0; i < unInstallData.size(); i++) {
            Lg.d(tag + "   " + unInstallData.get(i).appName);
        }
    }

    /**
     * With 2 uninstalled apps, position 2 returns unInstallData.get(1) and position 3 returns
     * null.
     */
    public ServiceAppInfoResponse.AppInfo get(int position) {
        ServiceAppInfoResponse.AppInfo aip = null;
        int[] localPos = pos2LocalPos(position);
        int dataType = localPos[0];
        int localPostion = localPos[1];
        switch (dataType) {
            case DATA_TYEP_DATA1:
                aip = this.installData.get(localPostion);
                break;
            case DATA_TYEP_DATA2:
                aip = this.unInstallData.get(localPostion);
                break;
            case DATA_TYEP_TITLE1:
                aip = installTitle1;
                break;
            case DATA_TYEP_TITLE2:
                aip = unInstallTitle;
                break;
            case DATA_TYEP_EXPECT:
                aip = expect;
                break;
            case DATA_TYEP_NONE:
                aip = none;
                break;
        }
        return aip;
    }

    /**
     * Only data rows are replaced; a title or out-of-range position changes nothing.
     */
    public void set(int position, ServiceAppInfoResponse.AppInfo aip) {
        int[] localPos = pos2LocalPos(position);
        int dataType = localPos[0];
        int localPostion = localPos[1];
        switch (dataType) {
            case DATA_TYEP_DATA1:
                this.installData.set(localPostion, aip);
                break;
            case DATA_TYEP_DATA2:
                this.unInstallData.set(localPostion, aip);
                break;
        }
    }

    /**
     * The entry moved is the list's own object, with its state taken from movedApp.
     */
    public int move(ServiceAppInfoResponse.AppInfo movedApp, int position, int orignalDataType) {
        if (orignalDataType != DATA_TYEP_DATA1 && orignalDataType != DATA_TYEP_DATA2) {
            return -1;
        }
        ServiceAppInfoResponse.AppInfo app = null;
        int newPlace = -1;
        switch (orignalDataType) {
            case DATA_TYEP_DATA1:
                // Here position is a 0-based index into installData; an index past the end returns
                // -1.
                if(position >= this.installData.size())return newPlace;
                app = this.installData.remove(position);
                app.state = movedApp.state;
                // Moved apps always go to the front of the uninstalled list.
                int dest = 0;

                this.unInstallData.add(dest, app);
                // -2 asks for a full refresh once the installed list is empty.
                if(this.installData.size()==0){
                    newPlace = -2;//更新全部
                }else {
                    LogAPP("move --- DATA1-");
                    // Remaining installed count plus 1: 3 installed, move one, and 2 remain, so 3
                    // is returned.
                    newPlace = getData1Size()+1;

                }
                break;
            case DATA_TYEP_DATA2:
               // Here position is an adapter position 1..n, hence remove(position - 1); anything
               // outside that returns -1.
               if(position<1||position>getData2Size())return newPlace;
                app = this.unInstallData.remove(position-1);
                app.state = movedApp.state;
                this.installData.add(app);
                // The first installed app asks for a full refresh. Otherwise it returns the new
                // installed count: 2 installed become 3, so 3 is returned.
                if(this.installData.size()==1){
                    newPlace = -2;//更新全部
                }else {
                    LogAPP("move --- DATA2-");
                    newPlace = installData.size();
                }
                break;
        }
        return newPlace;
    }

    public void setUnInstallData(ArrayList<ServiceAppInfoResponse.AppInfo> list) {
        unInstallData.clear();
        // Keeps at most the first 4 entries: a list of 7 keeps 4, a list of 2 keeps both.
        int showAppCount=4;
        if(list.size()<=showAppCount){
            showAppCount=list.size();
        }
        for (int i = 0; i < showAppCount; i++) {
            unInstallData.add(list.get(i));
        }
    }

    /**
     * Replaces the contents with the list's entries; the AppInfo objects themselves are shared.
     */
    public void setInstallData(ArrayList<ServiceAppInfoResponse.AppInfo> list) {
        installData.clear();
        installData.addAll(list);
    }

    /**
     * Returns the live list, so changes made through it show up in get and size.
     */
    public ArrayList<ServiceAppInfoResponse.AppInfo> getUnInstallData() {
        return unInstallData;
    }

    /**
     * 获取指定应用在数据源中的位置
     */
    public int getPosition(String pkgName) {
        // Uninstalled apps are searched first; ui + 1 is that row's adapter position, since the
        // title takes 0.
        for (int ui = 0; ui < unInstallData.size(); ui++) {
            if (pkgName.equals(unInstallData.get(ui).pkgName)) {
                return ui + 1;
            }
        }
        // An installed match also returns its index plus 1.
        for (int si = 0; si < installData.size(); si++) {
            if (pkgName.equals(installData.get(si).pkgName)) {
                return si + 1;
            }
        }
        // -1 when neither list holds the package.
        return -1;
    }
}
