// Stand-in for the host's base activity: navigation bar, loading bar, Rx subscriptions and init hooks.
package com.sysaren.linkme.lib.widget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * setContentView(layout) puts the layout under a navigation bar and then runs initComp(),
 * initData() and initListener(). The host's resources are merged in under the plug-in framework;
 * here getResources() answers the host drawable the module names by number (0x5d020010, the back
 * icon of the host's widget library) with a plain placeholder.
 */
public class BasicActivity extends FragmentActivity {
    /** The host widget library's back icon, passed by number by the module. */
    private static final int HOST_BACK_ICON = 0x5d020010;

    protected Context mContext;
    protected NavigationBar navigationBar;
    private View loadingBar;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private Resources hostResources;

    /** The title bar: left icon, title, right icon. */
    public class NavigationBar extends LinearLayout {
        private final ImageView leftIcon;
        private final TextView title;
        private final ImageView rightIcon;

        NavigationBar(Context context) {
            super(context);
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            int pad = size / 4;
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(Color.WHITE);
            leftIcon = new ImageView(context);
            leftIcon.setPadding(pad, pad, pad, pad);
            leftIcon.setImageDrawable(new ColorDrawable(Color.GRAY));
            leftIcon.setOnClickListener(BasicActivity.this::onLeftIconClick);
            addView(leftIcon, new LayoutParams(size, size));
            title = new TextView(context);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            rightIcon = new ImageView(context);
            rightIcon.setPadding(pad, pad, pad, pad);
            rightIcon.setOnClickListener(BasicActivity.this::onRightIconClick);
            rightIcon.setVisibility(INVISIBLE);
            addView(rightIcon, new LayoutParams(size, size));
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void showLeftIcon() {
            leftIcon.setVisibility(VISIBLE);
        }

        public void setLeftIcon(Drawable drawable) {
            leftIcon.setImageDrawable(drawable);
        }

        public void showRightIcon() {
            rightIcon.setVisibility(VISIBLE);
        }

        public void hiddenRightIcon() {
            rightIcon.setVisibility(INVISIBLE);
        }

        public void setRightImageResource(int resId) {
            rightIcon.setImageResource(resId);
        }

        /** Hides the whole bar. */
        public void hidden() {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        enterAnim();
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        navigationBar = new NavigationBar(this);
        root.addView(navigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        getLayoutInflater().inflate(layoutResID, content, true);
        loadingBar = new ProgressBar(this);
        loadingBar.setVisibility(View.GONE);
        content.addView(loadingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        initComp();
        initData();
        initListener();
    }

    @Override
    public Resources getResources() {
        if (hostResources == null) {
            // Shares the activity's own resources implementation and class loader (framework API
            // hidden from the SDK but present at run time), so everything else resolves as before.
            Resources base = super.getResources();
            hostResources = new Resources(base.getClassLoader()) {
                @Override
                public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
                    return id == HOST_BACK_ICON ? new ColorDrawable(Color.GRAY) : super.getDrawable(id, theme);
                }
            };
            hostResources.setImpl(base.getImpl());
        }
        return hostResources;
    }

    /** Finds the views of the layout; runs inside setContentView. */
    protected void initComp() {
    }

    protected void initData() {
    }

    protected void initListener() {
    }

    /** Opening transition; runs in onCreate. */
    protected void enterAnim() {
    }

    /** Closing transition; runs in finish. */
    protected void exitAnim() {
    }

    @Override
    public void finish() {
        super.finish();
        exitAnim();
    }

    public void onLeftIconClick(View view) {
        finish();
    }

    public void onRightIconClick(View view) {
    }

    protected void displayLoadingBar() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoadingBar() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /** Keeps the subscription until onDestroy, which unsubscribes it. */
    protected void subscribe(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }
}
