/*
 * Binds a single-picture row from news_item_single_pic, with views cached by createView and filled
 * by bindData. When isAd is exactly "1" the row shows the ad label (conLable or the default text),
 * the source and the comment count, and hides the time. Any other entry shows a red label only
 * when conLable is set, hides the source and shows the time from behotTime. Both branches set the
 * title and load imageUrl with the big default drawable, sized when conType is "UC".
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
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;
import com.sysaren.linkme.immutable.utils.TimeUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;

public class AdStyleTwoHolder extends BaseItemHolder {

	TextView title;
	TextView time;
	TextView adBanner;
	TextView reviewTimes;
	NetworkImageView picture;
	TextView source;

	public AdStyleTwoHolder(Context context, String key) {
		super(context, key);
	}

	@Override protected View createView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.news_item_single_pic, parent, false);
		title = (TextView) view.findViewById(R.id.tv_title);
		time = (TextView) view.findViewById(R.id.tv_time);
		adBanner = (TextView) view.findViewById(R.id.tv_earn_flow_banner_ad);
		reviewTimes = (TextView) view.findViewById(R.id.tv_review_times);
		picture = (NetworkImageView) view.findViewById(R.id.banner_img);
		source = (TextView) view.findViewById(R.id.tv_src);
		return view;
	}

	@Override protected void bindData(GlobalNewsListResponse.DataBean.ConListBean data) {
		if (!TextUtils.isEmpty(data.isAd) && data.isAd.equals("1")) {
			title.setText(data.conTitle);
			// Ads never show a publish time, even when behotTime is set.
			time.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(data.conLable)) {
				// A conLable replaces the default ad text but keeps the grey style.
				showText(adBanner, data.conLable);
			} else {
				styleAdLabel(adBanner);
			}
			if (!TextUtils.isEmpty(data.conSource)) {
				source.setVisibility(View.VISIBLE);
				source.setText(data.conSource);
				// Puts 10dp between the source and the ad label.
				setMargin(source, UiUtil.dip2px(context, 10.0F), 0, 0, 0);
			} else {
				source.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(data.commentCount) && !isZeroCount(data.commentCount)) {
				reviewTimes.setVisibility(View.VISIBLE);
				reviewTimes.setText(data.commentCount);
				// The offset depends on conLable, not on ad status: with the default ad label and
				// no conLable the count sits flush.
				if (!TextUtils.isEmpty(data.conLable)) {
					setMargin(reviewTimes, UiUtil.dip2px(context, 10.0F), 0, 0, 0);
				} else {
					setMargin(reviewTimes, 0, 0, 0, 0);
				}
			} else {
				reviewTimes.setVisibility(View.GONE);
			}

			loadImage(picture, R.drawable.news_default_big_bg, data.imageUrl, "UC".equals(data.conType));
		} else {
			title.setText(data.conTitle);
			// News labels use the red style; without conLable the label is hidden.
			if (!TextUtils.isEmpty(data.conLable)) {
				setLabelText(adBanner, data.conLable);
			} else {
				adBanner.setVisibility(View.GONE);
			}
			// News rows never show a source, even when conSource is set.
			source.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(data.commentCount) && !isZeroCount(data.commentCount)) {
				reviewTimes.setVisibility(View.VISIBLE);
				reviewTimes.setText(data.commentCount);
				if (!TextUtils.isEmpty(data.conLable)) {
					setMargin(reviewTimes, UiUtil.dip2px(context, 10.0F), 0, 0, 0);
				} else {
					setMargin(reviewTimes, 0, 0, 0, 0);
				}
			} else {
				reviewTimes.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(data.behotTime)) {
				time.setVisibility(View.VISIBLE);
				// behotTime is parsed as a long for TimeUtil.getNewsTime; non-numeric text throws
				// NumberFormatException.
				time.setText(TimeUtil.getNewsTime(Long.parseLong(data.behotTime)));
				// Example: no conLable and commentCount "0" gives margin 0, while commentCount
				// "12" or any label gives 10dp.
				if (TextUtils.isEmpty(data.conLable) && (TextUtils.isEmpty(data.commentCount) || isZeroCount(data.commentCount))) {
					setMargin(time, 0, 0, 0, 0);
				} else {
					setMargin(time, UiUtil.dip2px(context, 10.0F), 0, 0, 0);
				}
			} else {
				time.setVisibility(View.GONE);
			}

			// Same image load as the ad branch, so the picture never depends on isAd.
			loadImage(picture, R.drawable.news_default_big_bg, data.imageUrl, "UC".equals(data.conType));
		}
	}

}
