/*
 * Fills a general video row with a title, an optional label, play count, comment count, publish
 * time, duration and cover image. createView inflates video_item, and bindData fills the views
 * only for items whose hasVideo is exactly "true". The meta line is laid out in order: label, play
 * count, comment, time. Each later text reads the visibility set just before it and gets a 10 dp
 * start gap only if an earlier one is visible.
 */
package com.sysaren.linkme.app.service.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.adapter.BaseItemHolder;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse.DataBean.ConListBean;
import com.sysaren.linkme.immutable.utils.TimeUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;

public class VideoItemHolder extends BaseItemHolder {

	TextView titleView;
	TextView sourceView;
	TextView adLabelView;

	TextView commentView;
	TextView playCountView;
	TextView timeView;
	TextView durationView;

	NetworkImageView imageView;

	public VideoItemHolder(Context context, String channelId) {
		super(context, channelId);
	}

	@Override
	protected View createView(LayoutInflater inflater, int position, View view,
			ViewGroup viewGroup) {
		view = inflater.inflate(R.layout.video_item, viewGroup, false);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		sourceView = (TextView) view.findViewById(R.id.tv_video_src);
		playCountView = (TextView) view.findViewById(R.id.tv_show_times);
		adLabelView = (TextView) view.findViewById(R.id.tv_earn_flow_banner_ad);
		durationView = (TextView) view.findViewById(R.id.tv_DisplayTime);
		timeView = (TextView) view.findViewById(R.id.tv_time);
		commentView = (TextView) view.findViewById(R.id.tv_review_times);
		imageView = (NetworkImageView) view.findViewById(R.id.banner_img);
		return view;
	}

	@Override
	protected void bindData(ConListBean data) {
		if (TextUtils.isEmpty(data.hasVideo) || !data.hasVideo.equals("true")) {
			return;
		}

		titleView.setText(data.conTitle);

		// With a label, the play count is pushed 10 dp right. Without one, the label is hidden and
		// the play count starts flush.
		if(!TextUtils.isEmpty(data.conLable)){
			setLabelText(adLabelView, data.conLable);
			setMargin(playCountView, UiUtil.dip2px(context, 10), 0,0,0);
		}else{
			adLabelView.setVisibility(View.GONE);
			setMargin(playCountView,0,0,0,0);
		}

		sourceView.setVisibility(View.GONE);

		if(!TextUtils.isEmpty(data.videoWatchCount) && !isZeroCount(data.videoWatchCount)){
			playCountView.setVisibility(View.VISIBLE);
			playCountView.setText(TimeUtil.getVideoPlayCounts(data.videoWatchCount));
		}else{
			playCountView.setVisibility(View.GONE);
		}

		// Runs after the play count's visibility is set, so the gap matches this item. Example: no
		// label but a non-zero play count gives the comments a gap; no label and a zero count
		// leaves them flush.
		if(playCountView.getVisibility() == View.VISIBLE || adLabelView.getVisibility() == View.VISIBLE){
			setMargin(commentView, UiUtil.dip2px(context, 10), 0,0,0);
		}else{
			setMargin(commentView, 0,0,0,0);
		}

		if(!TextUtils.isEmpty(data.commentCount) && !isZeroCount(data.commentCount)){
			commentView.setVisibility(View.VISIBLE);
			commentView.setText(data.commentCount);
		}else{
			commentView.setVisibility(View.GONE);
		}

		// behotTime must be a whole-number string, or Long.parseLong throws.
		if(!TextUtils.isEmpty(data.behotTime)){
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(TimeUtil.getNewsTime(Long.parseLong(data.behotTime)));

			// If any of the three earlier texts is visible, the time gets its 10 dp gap.
			if(playCountView.getVisibility() == View.VISIBLE || commentView.getVisibility() == View.VISIBLE || adLabelView.getVisibility() == View.VISIBLE){
				setMargin(timeView, UiUtil.dip2px(context, 10), 0,0,0);
			}else{
				setMargin(timeView, 0,0,0,0);
			}
		}else{
			timeView.setVisibility(View.GONE);
		}

		durationView.setText(TimeUtil.getVideoPlayTime(data.videoDuration));

		loadImage(imageView, R.drawable.news_default_big_bg, data.imageUrl, "UC".equals(data.conType));

	}
}
