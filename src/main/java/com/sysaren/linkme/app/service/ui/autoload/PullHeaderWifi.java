/*
 * Shows the pull-to-refresh header: a container whose height the caller drives through
 * setVisiableHeight, plus wifi images animated for each state given to setState. Pulling plays a
 * fade-and-grow of one icon. Refreshing hides that icon and pulses four images in a staggered
 * wave, and the top image's finish schedules the next wave while the state is still refreshing.
 * Finishing removes pending waves and fades the icon upward; once that ends, every set is
 * cancelled. The animator fields are shared and rebuilt on each transition, so listeners act on
 * whatever sets the fields hold when they fire.
 */
package com.sysaren.linkme.app.service.ui.autoload;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.BaseUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;

public class PullHeaderWifi extends LinearLayout {

    private LinearLayout mContainer;
    private ImageView mIconWifi;

    private RelativeLayout rlTextIcon;
    private ImageView ivWifiTop, ivWifiMiddle, ivWifiBottom, ivWifi;
    private ObjectAnimator alphaAnimator, scaleXAnimator, scaleYAnimator, translationYAnimator,
            scaleXUpAnimator, scaleYUpAnimator, scaleXDownAnimator, scaleYDownAnimator;

    private AnimatorSet refreshOkSet, pullRefreshSet, refreshWifiTop, refreshWifiMiddle,
            refreshWifiBottom, refreshWifi;


    /**
     * States accepted by setState; STATE_READY only updates mState.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_REFRESHING_FINISH = 3;
    private Handler handler;

    private static final int MAX_ICON_TRANSLATION_DIST = 40;
    /**
     * Reset at the start of a refresh and set when the finish animation ends; while false, each
     * new wave gives the top image a repeat listener.
     */
    private boolean dataRefreshOk = false;
    /**
     * Last state passed to setState, recorded after that state's branch has run.
     */
    private int mState = 0;
    private boolean isEmpty = false;

    public PullHeaderWifi(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        // Bound to the constructing thread's looper; it delays the next wave and is cleared when
        // refreshing finishes.
        handler = new Handler();
    }

    public PullHeaderWifi(Context context,boolean isEmpty) {
        super(context);
        this.isEmpty = isEmpty;
        initView(context);
        handler = new Handler();
    }

    /**
     * 清空动画效果
     */
    private void cancalAnimationSet() {
        if (refreshWifiTop != null) {
            refreshWifiTop.cancel();
            refreshWifiTop.removeAllListeners();
        }
        if (refreshWifiMiddle != null) {
            refreshWifiMiddle.cancel();
            refreshWifiMiddle.removeAllListeners();
        }
        if (refreshWifiBottom != null) {
            refreshWifiBottom.cancel();
            refreshWifiBottom.removeAllListeners();
        }
        if (refreshWifi != null) {
            refreshWifi.cancel();
            refreshWifi.removeAllListeners();
        }

        if (refreshOkSet != null) {
            refreshOkSet.cancel();
            refreshOkSet.removeAllListeners();
        }
        if (pullRefreshSet != null) {
            pullRefreshSet.cancel();
            pullRefreshSet.removeAllListeners();
        }
    }

    private void initView(Context context) {
        // 为空时下拉刷新view高度为0
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_scrollview_head_wifi, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, isEmpty ? 0 : BaseUtil.dip2px(context, 104));
        addView(mContainer, lp);
        // Bottom gravity keeps the container against this layout's lower edge when this layout is
        // taller.
        setGravity(Gravity.BOTTOM);
        // These lookups run on this layout after addView, so they find the views inside the
        // inflated container.
        rlTextIcon = (RelativeLayout) findViewById(R.id.rl_txt_icon);
        ivWifiTop = (ImageView) findViewById(R.id.iv_wifi_top);
        ivWifiMiddle = (ImageView) findViewById(R.id.iv_wifi_middle);
        ivWifiBottom = (ImageView) findViewById(R.id.iv_wifi_bottom);
        ivWifi = (ImageView) findViewById(R.id.iv_wifi_logo);
        mIconWifi = (ImageView) findViewById(R.id.iv_pull_refresh_wifi);

    }

    /**
     * One wave starts the logo at 0 ms, then bottom, middle and top at 150, 300 and 450 ms, each
     * growing for 150 ms and shrinking for 150 ms. The top ends at 750 ms and the next wave
     * follows 500 ms later, so waves start 1250 ms apart.
     */
    private void logoRefreshing() {
        Lg.d("logoRefreshing");
        if (pullRefreshSet != null) {
            AnimatorSet pullSet = pullRefreshSet;
            // Cleared first: the cancel ends alphaAnimator, whose listener cancels pullRefreshSet.
            pullRefreshSet = null;
            pullSet.cancel();
        }
        mIconWifi.setVisibility(View.INVISIBLE);
        rlTextIcon.setVisibility(View.VISIBLE);
        // Fresh sets are needed because setRefreshScaleAnimator adds its animators into the set it
        // is given.
        resetRefreshingAnimationSet();
        setRefreshScaleAnimator(ivWifi, 0, refreshWifi);
        setRefreshScaleAnimator(ivWifiBottom, 150, refreshWifiBottom);
        setRefreshScaleAnimator(ivWifiMiddle, 300, refreshWifiMiddle);
        setRefreshScaleAnimator(ivWifiTop, 450, refreshWifiTop);

    }

    /**
     * 下拉状态描述
     * 
     * @param pullHeight
     */
    private void pullToRefresh(float pullHeight) {
        // Shows the single pull icon fading in from 0.3, growing from 0.4 to full size and
        // dropping 20dp.
        mIconWifi.setVisibility(View.VISIBLE);
        rlTextIcon.setVisibility(View.INVISIBLE);
        alphaAnimator = ObjectAnimator.ofFloat(mIconWifi, "alpha", 0.3f, 1);
        scaleXAnimator = ObjectAnimator.ofFloat(mIconWifi, "scaleX", 0.4f, 1);
        scaleYAnimator = ObjectAnimator.ofFloat(mIconWifi, "scaleY", 0.4f, 1);
        translationYAnimator =
                ObjectAnimator.ofFloat(mIconWifi, "translationY", 0, UiUtil.dip2px(getContext(), 20));
        alphaAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Ending the 300 ms fade cancels the whole set, stopping the other three animators
                // at that point.
                if (pullRefreshSet != null) {
                    pullRefreshSet.cancel();
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        alphaAnimator.setDuration(300);
        if (pullRefreshSet == null) {
            pullRefreshSet = new AnimatorSet();
        }
        pullRefreshSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator).with(translationYAnimator);
        pullRefreshSet.start();

    }

    /**
     * 下拉刷新完毕
     */
    private void refreshComplete() {
        // Dropping queued callbacks stops a wave that was scheduled but not yet started.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Replaced first: the cancel ends the old alphaAnimator, whose listener cancels refreshOkSet.
        AnimatorSet lastOkSet = refreshOkSet;
        refreshOkSet = new AnimatorSet();
        if (lastOkSet != null) {
            lastOkSet.cancel();
        }
        rlTextIcon.setVisibility(View.INVISIBLE);
        mIconWifi.setVisibility(View.VISIBLE);
        // Reverse of the pull animation: fade to 0, shrink to 0.2 and rise 20dp, with the fade
        // lasting 500 ms.
        alphaAnimator = ObjectAnimator.ofFloat(mIconWifi, "alpha", 1, 0);
        scaleXAnimator = ObjectAnimator.ofFloat(mIconWifi, "scaleX", 1, 0.2f);
        scaleYAnimator = ObjectAnimator.ofFloat(mIconWifi, "scaleY", 1, 0.2f);
        translationYAnimator =
                ObjectAnimator.ofFloat(mIconWifi, "translationY", 0, -UiUtil
                        .dip2px(getContext(), 20));
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator arg0) {
            }
            
            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
            
            @Override
            public void onAnimationEnd(Animator arg0) {
                // Set before cancelling, so the top image gets no repeat listener until a new
                // refresh resets the flag.
                dataRefreshOk = true;
                cancalAnimationSet();
                mIconWifi.setVisibility(View.INVISIBLE);
            }
            
            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        alphaAnimator.setDuration(500);
        refreshOkSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator).with(translationYAnimator);
        refreshOkSet.start();
    }


    /**
     * Each old set is cancelled before being replaced, so a wave still running stops instead of
     * overlapping the new one.
     */
    private void resetRefreshingAnimationSet() {
        if (refreshWifiTop != null) {
            refreshWifiTop.cancel();
        }
        refreshWifiTop = new AnimatorSet();
        if (refreshWifiMiddle != null) {
            refreshWifiMiddle.cancel();
        }
        refreshWifiMiddle = new AnimatorSet();
        if (refreshWifiBottom != null) {
            refreshWifiBottom.cancel();
        }
        refreshWifiBottom = new AnimatorSet();
        if (refreshWifi != null) {
            refreshWifi.cancel();
        }
        refreshWifi = new AnimatorSet();
    }

    /**
     * Scales view to 1.3 and back. The shared scale fields are overwritten on each call, so after
     * a wave they hold the top image's animators.
     */
    private void setRefreshScaleAnimator(final ImageView view, int startDelay,
            final AnimatorSet animatorSet) {

        if (view != null) {
            scaleXUpAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.3f);
            scaleYUpAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.3f);
            scaleXUpAnimator.setDuration(150);
            scaleXUpAnimator.setStartDelay(startDelay);
            scaleXUpAnimator.setInterpolator(new LinearInterpolator());
            scaleYUpAnimator.setDuration(150);
            scaleYUpAnimator.setStartDelay(startDelay);
            scaleYUpAnimator.setInterpolator(new LinearInterpolator());
            animatorSet.play(scaleXUpAnimator).with(scaleYUpAnimator);
            scaleXDownAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.3f, 1);
            scaleYDownAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.3f, 1);
            scaleXDownAnimator.setDuration(150);
            scaleXDownAnimator.setInterpolator(new DecelerateInterpolator());
            scaleYDownAnimator.setDuration(150);
            scaleYDownAnimator.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(scaleXDownAnimator).with(scaleYDownAnimator);
            // Chains the shrink after the grow; with the with() above, both axes shrink together
            // once the X growth ends.
            animatorSet.play(scaleXDownAnimator).after(scaleXUpAnimator);
            animatorSet.start();
            Lg.d("dataRefreshOk::" + dataRefreshOk);
            // Only the top image, which starts last, drives the repeat.
            if (!dataRefreshOk && view == ivWifiTop) {
                Lg.d("iv == ivWifiTop");
                scaleXDownAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        // Ended by the finish, or after it: no further cycle.
                        if (mState != STATE_REFRESHING) {
                            return;
                        }
                        // A 500 ms pause before the next wave.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                logoRefreshing();
                            }
                        }, 500);

                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
            }
        }

    }

    /**
     * 获取当前下拉刷新view的可视高度
     * 
     * @return
     */
    public int getVisiableHeight() {
        // Returns the layout-param height, meaning the last value from setVisiableHeight or the
        // initial 104dp or 0, not the measured height.
        return mContainer.getLayoutParams().height;
    }

    /**
     * 设置当前状态state
     * @param state
     * @param offset
     */
    public void setState(int state, float offset) {
        switch (state) {
            case STATE_NORMAL:
                Lg.d("state_normal::" + offset);
                pullToRefresh(offset);
                break;
            case STATE_READY:
                Lg.d("state_ready::" + offset);
                if (mState != STATE_READY) {
                }
                break;
            case STATE_REFRESHING:
                Lg.d("state_refreshing::" + offset);
                // Cleared before the wave starts so the top image gets the listener that keeps the
                // waves repeating.
                dataRefreshOk = false;
                logoRefreshing();
                break;
            case STATE_REFRESHING_FINISH:
                Lg.d("state_refresh_finish::" + offset);
                refreshComplete();
                break;

            default:
                break;
        }
        // Recorded after the branch, so a wave's end listener sees STATE_REFRESHING only while
        // refreshing is the latest state.
        mState = state;
    }

    /**
     * 
     * 设置当前可视高度
     * @param height
     */
    public void setVisiableHeight(int height) {
        // Negative heights clamp to 0, e.g. -15 becomes 0.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

}
