/*
 * Looping logo animation for a refresh: five images pulse in turn, each scaling to 1.3 and back
 * over 300 ms, starting 150 ms apart. logoRefreshing starts a round on fresh AnimatorSets. While
 * dataRefreshOk is false, the end of the smile image's scale-down posts the next round 500 ms
 * later through handler. refreshComplete sets the flag, cancels the sets, clears pending handler
 * callbacks and hides the icon row, which stops the loop.
 */
package com.sysaren.linkme.app.service.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysaren.linkme.app.service.R;

public class LogoRefreshView extends RelativeLayout {
    private ImageView ivTxtL, ivTxtN, ivTxtK, ivTxtWifi, ivSmile;
    /**
     * Shared fields overwritten for each image, so after a round they hold the smile image's
     * animators.
     */
    private ObjectAnimator scaleUpX, scaleUpY, scaleDownX, scaleDownY;
    private AnimatorSet refreshingSetL, refreshingSetN, refreshingSetK, refreshingSetSm, refreshingSetWf;
    private Context context;
    private RelativeLayout rlTextIcon;
    /**
     * False while a refresh runs; read when each round is built to decide whether the smile image
     * re-arms the loop.
     */
    private boolean dataRefreshOk = false;
    /**
     * Created on the constructing thread's looper; it carries the delayed next round.
     */
    private Handler handler;

    public LogoRefreshView(Context context) {
        this(context,null);
    }

    public LogoRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LogoRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        handler = new Handler();
    }

    private void initView() {
        // Inflated into this layout, so the ids below are looked up among its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.logo_refresh, this);
        rlTextIcon = (RelativeLayout) view.findViewById(R.id.rl_txt_icon_srv);
        ivTxtL = (ImageView) view.findViewById(R.id.iv_l_srv);
        ivTxtN = (ImageView) view.findViewById(R.id.iv_n_srv);
        ivTxtK = (ImageView) view.findViewById(R.id.iv_k_srv);
        ivTxtWifi = (ImageView) view.findViewById(R.id.iv_wifi_srv);
        ivSmile = (ImageView) view.findViewById(R.id.iv_smile_srv);
    }

    /**
     * The previous round's sets are cancelled before being replaced, so an older round cannot keep
     * animating the same images.
     */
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
     * Builds one image's pulse on the given set and starts it; a null image is skipped.
     */
    private void setRefreshScaleAnimator(ImageView iv, int startDelay, AnimatorSet set) {

        if (iv != null) {

            scaleUpX = ObjectAnimator.ofFloat(iv, "scaleX", 1.0f, 1.3f);
            scaleUpY = ObjectAnimator.ofFloat(iv, "scaleY", 1.0f, 1.3f);
            scaleUpX.setDuration(150);
            scaleUpX.setInterpolator(new LinearInterpolator());
            scaleUpX.setStartDelay(startDelay);
            scaleUpY.setDuration(150);
            scaleUpY.setInterpolator(new LinearInterpolator());
            scaleUpY.setStartDelay(startDelay);

            // The up pair runs together, the down pair runs together, and the down pair is ordered
            // after scaleUpX. So startDelay applies only to the up pair.
            set.play(scaleUpX).with(scaleUpY);

            scaleDownX = ObjectAnimator.ofFloat(iv, "scaleX", 1.3f, 1.0f);
            scaleDownY = ObjectAnimator.ofFloat(iv, "scaleY", 1.3f, 1.0f);
            scaleDownX.setDuration(150);
            scaleDownX.setInterpolator(new DecelerateInterpolator());
            scaleDownY.setDuration(150);
            scaleDownY.setInterpolator(new DecelerateInterpolator());

            set.play(scaleDownX).with(scaleDownY);
            set.play(scaleDownX).after(scaleUpX);
            set.start();
            // Only the smile image, the last to pulse, re-arms the loop, and only while the
            // refresh is unfinished.
            if (!dataRefreshOk) {
                if (iv == ivSmile) {
                    scaleDownX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A 500 ms pause between rounds. Passing false keeps dataRefreshOk as
                            // it is, so a refreshComplete in between is honoured.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    logoRefreshing(false);
                                }
                            },500);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            }
        }

    }

    /**
     * needInit true begins a new refresh by clearing the flag; the self-loop passes false.
     */
    public void logoRefreshing(boolean needInit) {
        if (needInit) {
            dataRefreshOk = false;
        }
        rlTextIcon.setVisibility(VISIBLE);
        this.resetRefreshingAnimationSet();
        // Delays of 0, 150, 300, 450 and 600 ms. The smile's scale-up ends at 750 ms and its
        // scale-down at 900 ms, so with the 500 ms pause each round restarts about 1400 ms after
        // the last began.
        this.setRefreshScaleAnimator(ivTxtL, 0, refreshingSetL);
        this.setRefreshScaleAnimator(ivTxtN, 150, refreshingSetN);
        this.setRefreshScaleAnimator(ivTxtK, 300, refreshingSetK);
        this.setRefreshScaleAnimator(ivTxtWifi, 450, refreshingSetWf);
        this.setRefreshScaleAnimator(ivSmile, 600, refreshingSetSm);
    }

    /**
     * Removes each set's listeners, then cancels it, for all five sets.
     */
    private void cancalAnimationSet() {
        if (refreshingSetL != null) {
            refreshingSetL.removeAllListeners();
            refreshingSetL.cancel();
        }

        if (refreshingSetN != null) {
            refreshingSetN.removeAllListeners();
            refreshingSetN.cancel();
        }

        if (refreshingSetK != null) {
            refreshingSetK.removeAllListeners();
            refreshingSetK.cancel();

        }

        if (refreshingSetSm != null) {
            refreshingSetSm.removeAllListeners();
            refreshingSetSm.cancel();
        }


        if (refreshingSetWf != null) {
            refreshingSetWf.removeAllListeners();
            refreshingSetWf.cancel();
        }
    }


    public void refreshComplete() {
        dataRefreshOk = true;
        // Cancelling comes before clearing the handler, so a round posted by an end callback
        // during the cancel is removed too.
        cancalAnimationSet();
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        // Hides the icon row that logoRefreshing made visible.
        rlTextIcon.setVisibility(GONE);
    }

}
