/*
 * Fills a video row in a video channel with a title, play count, comment count, publish time,
 * duration and cover image. createView inflates video_channel_item, and bindData then fills the
 * views only for items whose hasVideo is exactly "true". The counts and time share one line, and
 * each gets a 10 dp gap only when something visible sits before it.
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

public class VideoChannelItemHolder extends BaseItemHolder {

	TextView titleView;
	TextView sourceView;
	TextView commentView;
	TextView playCountView;
	TextView timeView;
	TextView durationView;
	NetworkImageView imageView;

	public VideoChannelItemHolder(Context context, String channelId) {
		super(context, channelId);
	}

	@Override
	protected View createView(LayoutInflater inflater, int position, View view,
			ViewGroup viewGroup) {
		view = inflater.inflate(R.layout.video_channel_item, viewGroup, false);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		sourceView = (TextView) view.findViewById(R.id.tv_video_src);
		timeView = (TextView) view.findViewById(R.id.tv_time);
		commentView = (TextView) view.findViewById(R.id.tv_review_times);
		playCountView = (TextView) view.findViewById(R.id.tv_show_times);
		durationView = (TextView) view.findViewById(R.id.tv_DisplayTime);
		imageView = (NetworkImageView) view.findViewById(R.id.banner_img);
		return view;
	}

	@Override
	protected void bindData(ConListBean data) {
		// This check is case-sensitive, so "TRUE" skips binding and leaves the views as they were.
		if (TextUtils.isEmpty(data.hasVideo) || !data.hasVideo.equals("true")) {
			return;
		}

		titleView.setText(data.conTitle);

		// The source is hidden for every item in this row type.
		sourceView.setVisibility(View.GONE);

		// An empty play count, or one isZeroCount accepts, hides the view, and the comment text
		// then loses its 10 dp gap because nothing shows before it.
		if(!TextUtils.isEmpty(data.videoWatchCount) && !isZeroCount(data.videoWatchCount)){
			playCountView.setVisibility(View.VISIBLE);
			playCountView.setText(TimeUtil.getVideoPlayCounts(data.videoWatchCount));
			setMargin(commentView, UiUtil.dip2px(context, 10), 0,0,0);
		}else{
			playCountView.setVisibility(View.GONE);
			setMargin(commentView,0,0,0,0);
		}
		// The play count comes first in the line, so its margin is always cleared.
		setMargin(playCountView,0,0,0,0);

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

			// Read after both counts have been set, so the time is flush when both are hidden and
			// gets a 10 dp gap otherwise.
			if(playCountView.getVisibility() == View.VISIBLE || commentView.getVisibility() == View.VISIBLE){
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
