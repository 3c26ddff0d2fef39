/*
 * Shows one of four modal prompts in an activity with no title bar, picked by the integer "type"
 * extra: a plain message, a warning that an app is using UDP and mobile data, a token error that
 * can open a help page, and a prompt asking whether to keep downloading on mobile data. Every
 * dialog that is shown gets a dismiss listener that finishes the activity, so the activity closes
 * when its dialog does. The UDP prompt stores a "<count>|<state>" record for each package and uses
 * it to decide whether to show again. Only the download prompt subscribes to the event bus, so a
 * Wi-Fi event can close it. That subscription is released in onDestroy.
 */
package com.sysaren.linkme.app.service.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.apk.ServiceHelper;
import com.sysaren.linkme.app.service.apkdownload.ApkDownloadManager;
import com.sysaren.linkme.immutable.PAWifiConfig;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.bisbus.entity.BusEvent;
import com.sysaren.linkme.lib.biscms.entity.ConfigConstant;
import com.sysaren.linkme.lib.bisflow.utils.DLog;
import com.sysaren.linkme.lib.bisflow.utils.TraceUtils;
import com.sysaren.linkme.lib.biswebview.ActionItemActivity;
import com.sysaren.linkme.lib.storage.ISharedPreference;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;
import com.sysaren.linkme.lib.widget.SpecialDialog;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ServiceDialogActivity extends Activity {

    /**
     * Read once from the "type" extra. 1 is the plain message, 2 is UDP, 3 is download and 4 is
     * token error. Any other value shows nothing and does not finish the activity.
     */
    private int mType;
    /**
     * Set only on the type 3 path and left null otherwise, which is why onDestroy checks it for
     * null.
     */
    private Subscription mSubscribe;
    /**
     * Kept so that onRxBus can close the download prompt. It is assigned only in
     * createAppDownLoadDialog, and only that path registers the bus.
     */
    private SpecialDialog mDownloadDialog;

    /**
     * The dialog has no title and no close button, and touching outside does not cancel it.
     * Continue resumes pending downloads and stop pauses them. Both buttons then dismiss the
     * dialog, which finishes the activity.
     */
    private void createAppDownLoadDialog() {
        SpecialDialog builder = new SpecialDialog(this);
        builder.setCloseButtonInvisible();
        builder.setNoTitle();
        builder.setCanceledOnTouchOutside(false);
        builder.setMessage(getString(R.string.service_use_mobilenet_tip));
        builder.setPositiveButton(getString(R.string.service_continue_download));
        builder.setNegativeButton(getString(R.string.service_stop_download));
        builder.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    //继续下载
                    ApkDownloadManager.startPendingDownloads();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    //暂停下载
                    ApkDownloadManager.pauseDownloads();
                }
            }
        });
        builder.show();
        onDialogDismiss(builder);
        mDownloadDialog = builder;
    }

    /**
     * A missing or empty "msg" finishes the activity without showing anything. Otherwise one
     * positive button is shown with the title and message taken from the extras.
     */
    private void createNormalDialog(Bundle extras) {
        String title = extras.getString("title");
        String msg = extras.getString("msg");
        if (TextUtils.isEmpty(msg)) {
            finish();
            return;
        }
        boolean isSingle = extras.getBoolean("isSingleBt");
        String singleBtText = extras.getString("isSingleBt", "确定");

        SpecialDialog builder = new SpecialDialog(this);
        builder.setCanceledOnTouchOutside(false);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(singleBtText);
        builder.showOneButton(true);
        builder.showPositiveButton(true);
        builder.show();
        onDialogDismiss(builder);
        DLog.i("show ::: " + title
                + "\t" + msg
                + "\t" + isSingle
                + "\t" + singleBtText

        );
    }

    /**
     * An empty "msg" finishes the activity at once. The positive button opens the in-app web page
     * with the help URL passed as "param_url". The negative button only dismisses the dialog.
     */
    private void createTokenErrorDialog(Bundle extras) {
        String msg = extras.getString("msg");
        if (TextUtils.isEmpty(msg)) {
            finish();
            return;
        }

        SpecialDialog builder = new SpecialDialog(this);
        builder.setCanceledOnTouchOutside(false);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setNegativeButton("取消");
        builder.setPositiveButton("立即反馈");
        builder.setCanceledOnTouchOutside(false);
        builder.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ServiceHelper.getPageJumper()
                            .putExtra("param_url", PAWifiConfig.getHelpUrl())
                            .jumpTo(ServiceDialogActivity.this, ActionItemActivity.class);
                }
            }
        });
        onDialogDismiss(builder);
        builder.show();
    }

    /**
     * The "msg" extra holds a package name, not message text. State is stored under
     * "udp_<package>" in the flow preferences as "<times shown>|<state>".
     */
    private void createUdpDialog(Bundle extras) {
        final String pkgName = extras.getString("msg");
        if (TextUtils.isEmpty(pkgName)) {
            DLog.i("应用包名无效");
            finish();
            return;
        }

        final ISharedPreference pref = ServiceHelper.getFlowPrefs(this);
        final String key = "udp_" + pkgName;
        final String value = pref.get(key, null); // "<show times>|<state>"
        DLog.i("udp config " + value);
        SpecialDialog builder = new SpecialDialog(this);
        builder.setCanceledOnTouchOutside(false);
        builder.setTitle("平安流量提醒您");

        // A configured guide text replaces the generated message when the config item exists.
        ConfigConstant.Item udpGuide = ServiceHelper.getConfigItem(ConfigConstant.Column.FLOW_UDP_GUIDE);
        // Records a trace event with the package name each time the dialog actually appears.
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                DLog.i("show ::: udp pn " + pkgName);
                TraceUtils.recordMultiKeyValue(DataRecordType.Actions.FLOW_UDP_APP_DIALOG,
                        new String[]{"app", pkgName});
            }
        });
        if (udpGuide == null) {
            builder.setMessage(getDialogContent(pkgName));
        } else {
            builder.setMessage(udpGuide.cfgValue);
        }


        // No record means a first showing, with a single acknowledge button. Pressing it stores
        // "1|-1" because DialogInterface.BUTTON_POSITIVE is -1, so state "-1" means keep
        // reminding.
        if (value == null) {
            builder.showOneButton(true);
            builder.showPositiveButton(true);
            builder.setPositiveButton("知道了");
            builder.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        //第一次点
                        pref.put(key, "1|" + DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            builder.show();
        } else {
            // The pipe is escaped because split takes a regular expression, in which a bare "|"
            // means alternation.
            String[] params = value.split("\\|");
            String times = params[0];
            String operate = params[1];

            // The incremented count is written back only when a button is pressed. Closing the
            // dialog any other way leaves the old record in place.
            int time = Integer.parseInt(times) + 1;
            if (operate.equals("-1")) {
                //显示

                builder.setNegativeButton("不再提醒");
                builder.setPositiveButton("继续使用");
                // Worked example: a stored "1|-1" gives showTimes 2. Continue then writes "2|-1",
                // and "don't remind" writes "2|1", which makes the next call take the finish
                // branch.
                final int showTimes = time;
                builder.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //继续使用
                            pref.put(key, showTimes + "|-1");
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            //不再显示
                            pref.put(key, showTimes + "|1");
                        }
                    }
                });
                builder.show();
            } else {
                // Any state other than "-1" means the user opted out, so the activity closes
                // without showing a dialog.
                finish();
            }
        }
        onDialogDismiss(builder);
    }

    /**
     * Tries to replace the package name with the app's visible label. If the lookup throws, for
     * example because the package is not installed, the raw package name is put into the message
     * instead.
     */
    private String getDialogContent(String pn) {
        PackageManager pm = getPackageManager();
        try {
            pn = pm.getApplicationLabel(pm.getPackageInfo(pn, 0).applicationInfo).toString();
        } catch (Exception e) {
            DLog.e("get AppName Exception ", e);
        }
        DLog.i("udp appname " + pn);
        return String.format("发现应用【%s】正在使用UDP协议的上网服务（如实时语音通话/视频聊天等），将会消耗您的运营商流量，请注意使用哦。", pn);
    }


    /**
     * No extras at all finishes the activity. Otherwise the type chooses which dialog builder
     * runs.
     */
    private void initView() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        } else {
            mType = extras.getInt("type");
            if (mType == 1) {
                createNormalDialog(extras);
            } else if (mType == 2) {
                createUdpDialog(extras);
            } else if (mType == 4) {
                createTokenErrorDialog(extras);
            } else if (mType == 3) {
                createAppDownLoadDialog();
                // Only the download prompt reacts to bus events, so only this path subscribes.
                registerBus();

            }
        }
    }

    /**
     * Links the activity's lifetime to the dialog. Each builder calls this, some before show and
     * some after, since the listener only needs to be in place before dismissal.
     */
    private void onDialogDismiss(SpecialDialog builder) {
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content is added to the window. This activity never
        // sets a content view, so the window holds only the dialog.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        DLog.i("onCreate :: ");
        // Stops taps outside the activity's window from finishing it, which matches the dialogs'
        // own setCanceledOnTouchOutside(false).
        setFinishOnTouchOutside(false);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }

    private void onRxBus(BusEvent event) {
        if (event == null) {
            return;
        }
        int id = event.getId();
        // Event 13 closes the download prompt, but only when its extra flag "wifi_connect_info_id"
        // is true. A missing bundle counts as false. Its dismiss listener finishes the activity.
        if (id == 13) {
            Bundle b = event.getExtra();
            boolean value = b != null ? b.getBoolean("wifi_connect_info_id", false) : false;
            if (value) {
                mDownloadDialog.dismiss();
            }
        }
    }

    /**
     * Delivers bus events on the main thread because onRxBus touches the dialog. Each event is
     * wrapped in try/catch so that one failing event does not end the stream.
     */
    private void registerBus() {
        mSubscribe = ServiceHelper.getBusContract()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent event) {
                        try {
                            onRxBus(event);
                        } catch (Exception e) {
                            Lg.e("Exception", e);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("registerBus Throwable", throwable);
                        // An error terminates the Rx stream, so it is logged and a new
                        // subscription replaces mSubscribe.
                        registerBus();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // For the download prompt, Back pauses downloads just as the stop button does.
        // super.onBackPressed finishes the activity.
        super.onBackPressed();
        if (mType == 3) {
            ApkDownloadManager.pauseDownloads();
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops bus events from reaching the dialog after the activity is destroyed.
        super.onDestroy();
        if (null != mSubscribe) {
            mSubscribe.unsubscribe();
        }
    }
}
