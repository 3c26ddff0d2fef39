/*
 * Renders a pull-to-refresh header whose animations are driven by setState, while outside code
 * sets its height through setVisiableHeight on the inflated container. In the normal state the
 * logo fades and grows in. In the refreshing state the logo is hidden and five images pulse in a
 * staggered wave, which a Handler repeats while mState stays refreshing and dataRefreshOk is
 * false. In the finish state the logo shrinks, fades and rises, and the end of that animation
 * cancels every set.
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

public class PullHeaderLinkme extends LinearLayout {

  /**
   * These are the values setState accepts; any other value runs no animation but is still stored
   * in mState.
   */
  public static final int STATE_NORMAL = 0;
  public static final int STATE_READY = 1;
  public static final int STATE_REFRESHING = 2;
  public static final int STATE_REFRESHING_FINISH = 3;
  private static final int MAX_ICON_TRANSLATION_DIST = 40;

  private LinearLayout mContainer;
  private ImageView mIconLinkme; //原图
  private ImageView ivSmile;
  private ImageView ivTxtL;
  private ImageView ivTxtN;
  private ImageView ivTxtWifi;
  private ImageView ivTxtK;

  /**
   * Shared by pullToRefresh and refreshComplete, and replaced on each call, so they hold only the
   * latest set's animators.
   */
  private ObjectAnimator alphaAnimator;
  private ObjectAnimator scaleXAnimator;
  private ObjectAnimator scaleYAnimator;
  private ObjectAnimator translationYAnimator;

  //Logo刷新时的缩放动画
  private ObjectAnimator scaleXUpAnimator;
  /**
   * These and scaleXUpAnimator are rewritten by every setRefreshScaleAnimator call, so after a
   * wave they refer to the last image animated.
   */
  private ObjectAnimator scaleYUpAnimator;
  private ObjectAnimator scaleXDownAnimator;
  private ObjectAnimator scaleYDownAnimator;

  private AnimatorSet refreshingSetL;//刷新的时候的动画
  private AnimatorSet refreshingSetN;//刷新的时候的动画
  private AnimatorSet refreshingSetK;//刷新的时候的动画
  private AnimatorSet refreshingSetSm;//刷新的时候的动画
  private AnimatorSet refreshingSetWf;//刷新的时候的动画
  private AnimatorSet refreshOkSet;
  private AnimatorSet pullRefreshSet; //拖动时候的动画效果
  private RelativeLayout rlTextIcon;

  /**
   * Set false when refreshing starts and true only when the finish animation ends; while false,
   * the ivSmile pulse schedules the next wave.
   */
  private boolean dataRefreshOk = false;

  private int mState = STATE_NORMAL;
  private Handler handler;

  private boolean isEmpty = false;

  public PullHeaderLinkme(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
    handler = new Handler();
  }

  /**
   * isEmpty must be assigned before initView, which reads it to give the container a height of 0
   * instead of 104dp.
   */
  public PullHeaderLinkme(Context context, boolean isEmpty) {
    super(context);
    this.isEmpty = isEmpty;
    initView(context);
    handler = new Handler();
  }

  /**
   * Stops all seven sets and drops their set-level listeners; it is called only when the finish
   * animation ends.
   */
  private void cancalAnimationSet() {
    if (refreshingSetL != null) {
      refreshingSetL.cancel();
      refreshingSetL.removeAllListeners();
    }
    if (refreshingSetN != null) {
      refreshingSetN.cancel();
      refreshingSetN.removeAllListeners();
    }
    if (refreshingSetK != null) {
      refreshingSetK.cancel();
      refreshingSetK.removeAllListeners();
    }
    if (refreshingSetSm != null) {
      refreshingSetSm.cancel();
      refreshingSetSm.removeAllListeners();
    }
    if (refreshingSetWf != null) {
      refreshingSetWf.cancel();
      refreshingSetWf.removeAllListeners();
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

  private void initView(final Context context) {
    mContainer =
        (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_scrollview_head_linkme,
            null);

    // The layout is inflated with a null root, so these params alone set the container's size.
    LayoutParams lp =
        new LayoutParams(LayoutParams.MATCH_PARENT, isEmpty ? 0
            : BaseUtil.dip2px(context, 104.0f));
    addView(mContainer, lp);
    setGravity(Gravity.BOTTOM);

    // These lookups run through this view, so they only succeed after mContainer has been added
    // above.
    rlTextIcon = (RelativeLayout) findViewById(R.id.rl_txt_icon);
    mIconLinkme = (ImageView) this.findViewById(R.id.iv_pull_refresh_linkme);
    ivTxtL = (ImageView) this.findViewById(R.id.iv_l);
    ivTxtN = (ImageView) this.findViewById(R.id.iv_n);
    ivTxtK = (ImageView) this.findViewById(R.id.iv_k);
    ivTxtWifi = (ImageView) this.findViewById(R.id.iv_wifi);
    ivSmile = (ImageView) this.findViewById(R.id.iv_smile);
  }

  /**
   * Runs one wave of the refreshing animation; setState starts it, and the Handler callback posted
   * after ivSmile's pulse starts it again.
   */
  private void logoRefreshing() {
    Lg.d("logoRefreshing");
    if (pullRefreshSet != null) {
      //如果拖动中的动画未执行完 取消拖动动画,另起动画
      AnimatorSet pullSet = pullRefreshSet;
      // Cleared first: the cancel ends the alpha animator, whose listener cancels pullRefreshSet.
      pullRefreshSet = null;
      pullSet.cancel();
    }

    mIconLinkme.setVisibility(View.INVISIBLE);
    rlTextIcon.setVisibility(View.VISIBLE);
    // Fresh sets are needed because each set gets new animators below, and cancelling the old ones
    // stops any earlier wave.
    resetRefreshingAnimationSet();
    // Each grow phase lasts 150 ms, so with 150 ms steps the next image grows just as the previous
    // one shrinks. The wave ends when ivSmile settles at 600 + 150 + 150 = 900 ms.
    setRefreshScaleAnimator(ivTxtL, 0, refreshingSetL);
    setRefreshScaleAnimator(ivTxtN, 150, refreshingSetN);
    setRefreshScaleAnimator(ivTxtK, 300, refreshingSetK);
    setRefreshScaleAnimator(ivTxtWifi, 450, refreshingSetWf);
    setRefreshScaleAnimator(ivSmile, 600, refreshingSetSm);
  }

  /**
   * Shows the full logo and takes it from 30% alpha and 40% scale to full size while moving it
   * 20dp down.
   */
  private void pullToRefresh(float raiox) {
    mIconLinkme.setVisibility(View.VISIBLE);
    rlTextIcon.setVisibility(View.INVISIBLE);

    alphaAnimator = ObjectAnimator.ofFloat(mIconLinkme, "alpha", 0.3f, 1f);
    scaleXAnimator = ObjectAnimator.ofFloat(mIconLinkme, "scaleX", 0.4f, 1f);
    scaleYAnimator = ObjectAnimator.ofFloat(mIconLinkme, "scaleY", 0.4f, 1f);
    translationYAnimator =
        ObjectAnimator.ofFloat(mIconLinkme, "translationY", 0f,
            UiUtil.dip2px(getContext(), 20.0f));
    alphaAnimator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {

      }

      // Cancels the whole set once the alpha animation ends, stopping any of the other animators
      // still running.
      @Override public void onAnimationEnd(Animator animator) {
        if (pullRefreshSet != null) {
          pullRefreshSet.cancel();
        }
      }

      @Override public void onAnimationCancel(Animator animator) {

      }

      @Override public void onAnimationRepeat(Animator animator) {

      }
    });
    alphaAnimator.setDuration(300);

    if (pullRefreshSet == null) {
      pullRefreshSet = new AnimatorSet();
    }
    pullRefreshSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator)
        .with(translationYAnimator);
    pullRefreshSet.start();

  }

  /**
   * The logo fades out, shrinks to 20% and rises 20dp over 500 ms, while the hidden image wave
   * runs until this ends.
   */
  private void refreshComplete() {
    if (handler != null) {
      // Drops any pending logoRefreshing restart posted by the ivSmile listener, so no new wave
      // starts after the finish.
      handler.removeCallbacksAndMessages(null);
    }

    // Replaced first: the cancel ends the old alpha animator, whose listener cancels refreshOkSet.
    AnimatorSet lastOkSet = refreshOkSet;
    refreshOkSet = new AnimatorSet();
    if (lastOkSet != null) {
      lastOkSet.cancel();
    }

    rlTextIcon.setVisibility(View.INVISIBLE);
    mIconLinkme.setVisibility(View.VISIBLE);

    alphaAnimator = ObjectAnimator.ofFloat(mIconLinkme, "alpha", 1f, 0f);
    scaleXAnimator = ObjectAnimator.ofFloat(mIconLinkme, "scaleX", 1f, 0.2f);
    scaleYAnimator = ObjectAnimator.ofFloat(mIconLinkme, "scaleY", 1f, 0.2f);
    translationYAnimator =
        ObjectAnimator.ofFloat(mIconLinkme, "translationY", 0f,
            -UiUtil.dip2px(getContext(), 20.0f));
    alphaAnimator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {

      }

      // Marks the refresh as done, so later waves add no loop listener. Then it stops every set,
      // including the hidden image wave, and hides the logo.
      @Override public void onAnimationEnd(Animator animator) {
        dataRefreshOk = true;
        cancalAnimationSet();
        mIconLinkme.setVisibility(View.INVISIBLE);
      }

      @Override public void onAnimationCancel(Animator animator) {

      }

      @Override public void onAnimationRepeat(Animator animator) {

      }
    });
    alphaAnimator.setDuration(500);
    refreshOkSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator)
        .with(translationYAnimator);
    refreshOkSet.start();
  }

  private void resetRefreshingAnimationSet() {
    if (refreshingSetL != null) {
      refreshingSetL.cancel();
    }
    refreshingSetL = new AnimatorSet();

    if (refreshingSetN != null) {
      refreshingSetN.cancel();
    }
    refreshingSetN = new AnimatorSet();

    if (refreshingSetK != null) {
      refreshingSetK.cancel();
    }
    refreshingSetK = new AnimatorSet();

    if (refreshingSetSm != null) {
      refreshingSetSm.cancel();
    }
    refreshingSetSm = new AnimatorSet();

    if (refreshingSetWf != null) {
      refreshingSetWf.cancel();
    }
    refreshingSetWf = new AnimatorSet();
  }

  /**
   * Builds a grow-then-shrink pulse on one image inside the given set and starts it. The X and Y
   * up animators scale from 1 to 1.3 together after the delay, and the down pair follows the X up
   * animator. With a delay of 300, the image grows from 300 to 450 ms and shrinks from 450 to 600
   * ms.
   */
  private void setRefreshScaleAnimator(final ImageView iv, int startdelay, AnimatorSet set) {
    if (iv == null) return;
    scaleXUpAnimator = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 1.3f);
    scaleYUpAnimator = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 1.3f);
    scaleXUpAnimator.setDuration(150);
    scaleXUpAnimator.setStartDelay(startdelay);
    scaleXUpAnimator.setInterpolator(new LinearInterpolator());
    scaleYUpAnimator.setDuration(150);
    scaleYUpAnimator.setStartDelay(startdelay);
    scaleYUpAnimator.setInterpolator(new LinearInterpolator());

    set.play(scaleXUpAnimator).with(scaleYUpAnimator);

    scaleXDownAnimator = ObjectAnimator.ofFloat(iv, "scaleX", 1.3f, 1f);
    scaleYDownAnimator = ObjectAnimator.ofFloat(iv, "scaleY", 1.3f, 1f);
    scaleXDownAnimator.setDuration(150);
    scaleXDownAnimator.setInterpolator(new DecelerateInterpolator());
    scaleYDownAnimator.setDuration(150);
    scaleYDownAnimator.setInterpolator(new DecelerateInterpolator());
    set.play(scaleXDownAnimator).with(scaleYDownAnimator);

    set.play(scaleXDownAnimator).after(scaleXUpAnimator);

    set.start();

    Lg.d("dataRefreshOk::" + dataRefreshOk);
    // Only the last image gets the listener that schedules the next wave, and only while the
    // refresh is not done.
    if (!dataRefreshOk && iv == ivSmile) {
      Lg.d("iv == ivSmile");
      scaleXDownAnimator.addListener(new Animator.AnimatorListener() {
        @Override public void onAnimationStart(Animator animator) {

        }

        @Override public void onAnimationEnd(Animator animator) {
          // Ended by the finish, or after it: no further cycle.
          if (mState != STATE_REFRESHING) {
            return;
          }
          // Waiting 500 ms after ivSmile settles starts the next wave about 1400 ms after the
          // previous one began.
          handler.postDelayed(new Runnable() {
            @Override public void run() {
              logoRefreshing();
            }
          }, 500);
        }

        @Override public void onAnimationCancel(Animator animator) {

        }

        @Override public void onAnimationRepeat(Animator animator) {

        }
      });
    }
  }

  public int getVisiableHeight() {
    return mContainer.getLayoutParams().height;
  }

  /**
   * mState is not compared before the switch, so each call restarts that state's animation even
   * when the state is unchanged; STATE_READY only logs.
   */
  public void setState(int state, float raiox) {
    switch (state) {
      case STATE_NORMAL:
        Lg.d("state_normal::" + raiox);
        pullToRefresh(raiox);
        break;
      case STATE_READY:
        Lg.d("state_ready::" + raiox);
        if (mState != STATE_READY) {
        }
        break;
      case STATE_REFRESHING:
        Lg.d("state_refreshing::" + raiox);
        // Cleared before logoRefreshing so the first wave attaches the loop listener to ivSmile.
        dataRefreshOk = false;
        logoRefreshing();
        break;
      case STATE_REFRESHING_FINISH:
        Lg.d("state_refresh_finish::" + raiox);
        refreshComplete();
        break;
    }

    mState = state;
  }

  /**
   * Negative heights are clamped, so -15 becomes 0; the height goes to the container, not to this
   * view.
   */
  public void setVisiableHeight(int height) {
    if (height < 0) {
      height = 0;
    }

    LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
    lp.height = height;
    mContainer.setLayoutParams(lp);
  }

}
