/*
 * Fills an ad row in a video channel with a title, an optional source, an ad label and a large
 * image. createView inflates video_channal_ad_item and finds the views, and bindData then fills
 * them only for items whose isAd is "1".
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
import com.sysaren.linkme.immutable.utils.UiUtil;

public class VideoChannelAdHolder extends BaseItemHolder {

	TextView titleView;
	TextView sourceView;
	TextView adLabelView;
	NetworkImageView imageView;

	public VideoChannelAdHolder(Context context, String channelId) {
		super(context, channelId);
	}

	@Override
	protected View createView(LayoutInflater inflater, int position, View view,
			ViewGroup viewGroup) {
		view = inflater.inflate(R.layout.video_channal_ad_item, viewGroup, false);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		adLabelView = (TextView) view.findViewById(R.id.tv_earn_flow_banner_ad);
		imageView = (NetworkImageView) view.findViewById(R.id.banner_img);
		sourceView = (TextView) view.findViewById(R.id.tv_src);
		return view;
	}

	@Override
	protected void bindData(ConListBean data) {
		// For a non-ad item the views keep whatever they held before.
		if (TextUtils.isEmpty(data.isAd) || !data.isAd.equals("1")) {
			return;
		}

		titleView.setText(data.conTitle);

		if(!TextUtils.isEmpty(data.conSource)){
			sourceView.setVisibility(View.VISIBLE);
			sourceView.setText(data.conSource);
		}else{
			sourceView.setVisibility(View.GONE);
		}
		styleAdLabel(adLabelView);
		// The source always gets a 10 dp start margin, converted to pixels, even when it is
		// hidden.
		setMargin(sourceView, UiUtil.dip2px(context, 10), 0,0,0);

		loadImage(imageView, R.drawable.news_default_big_bg, data.imageUrl, "UC".equals(data.conType));

	}

}
