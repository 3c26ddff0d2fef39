/*
 * Binds a text row with an optional small picture from news_item_1pic. For ads (isAd exactly "1")
 * it shows the grey ad label, the source 10dp from the label and the comment count always 10dp in,
 * and hides the time. For other entries it shows a red label only with conLable, hides the source
 * and places the count and time by whether a label or count precedes them. In both cases the
 * picture is hidden when imageUrl is empty and otherwise loaded with the small default drawable,
 * sized when conType is "UC".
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

public class TextNewsHolder extends BaseItemHolder {

	TextView title;
	TextView source;
	TextView reviewTimes;
	TextView time;
	TextView adBanner;
	NetworkImageView picture;

	public TextNewsHolder(Context context, String key) {
		super(context, key);
	}

	@Override protected View createView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.news_item_1pic, parent, false);
		title = (TextView) view.findViewById(R.id.tv_title);
		picture = (NetworkImageView) view.findViewById(R.id.iv_pic);
		source = (TextView) view.findViewById(R.id.tv_src);
		reviewTimes = (TextView) view.findViewById(R.id.tv_review_times);
		time = (TextView) view.findViewById(R.id.tv_time);
		adBanner = (TextView) view.findViewById(R.id.tv_earn_flow_banner_ad);
		return view;
	}

	@Override protected void bindData(GlobalNewsListResponse.DataBean.ConListBean data) {
		if (!TextUtils.isEmpty(data.isAd) && data.isAd.equals("1")) {
			title.setText(data.conTitle);
			if (!TextUtils.isEmpty(data.conLable)) {
				showText(adBanner, data.conLable);
			} else {
				styleAdLabel(adBanner);
			}
			if (!TextUtils.isEmpty(data.conSource)) {
				source.setVisibility(View.VISIBLE);
				source.setText(data.conSource);
				setMargin(source, UiUtil.dip2px(context, 10.0F), 0, 0, 0);
			} else {
				source.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(data.commentCount) && !isZeroCount(data.commentCount)) {
				reviewTimes.setVisibility(View.VISIBLE);
				reviewTimes.setText(data.commentCount);
				// Unlike the non-ad branch, the ad count is offset 10dp whatever conLable holds,
				// since the ad branch shows a label either way.
				setMargin(reviewTimes, UiUtil.dip2px(context, 10.0F), 0, 0, 0);
			} else {
				reviewTimes.setVisibility(View.GONE);
			}

			// Ad rows hide the time even when behotTime is set.
			time.setVisibility(View.GONE);

			// No url hides the picture rather than showing the default drawable.
			if (TextUtils.isEmpty(data.imageUrl)) {
				picture.setVisibility(View.GONE);
			} else {
				picture.setVisibility(View.VISIBLE);
				loadImage(picture, R.drawable.news_default_small_bg, data.imageUrl, "UC".equals(data.conType));
			}
		} else {
			title.setText(data.conTitle);
			// Starts hidden; setLabelText makes it visible only for a nonempty conLable.
			adBanner.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(data.conLable)) {
				setLabelText(adBanner, data.conLable);
			} else {
				adBanner.setVisibility(View.GONE);
			}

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

			// behotTime must be numeric text; Long.parseLong throws NumberFormatException
			// otherwise.
			if (!TextUtils.isEmpty(data.behotTime)) {
				time.setVisibility(View.VISIBLE);
				time.setText(TimeUtil.getNewsTime(Long.parseLong(data.behotTime)));
				// No left margin only with no label and no shown count, e.g. empty conLable with
				// commentCount null or "0"; commentCount "5" gives 10dp.
				if (TextUtils.isEmpty(data.conLable) && (TextUtils.isEmpty(data.commentCount) || isZeroCount(data.commentCount))) {
					setMargin(time, 0, 0, 0, 0);
				} else {
					setMargin(time, UiUtil.dip2px(context, 10.0F), 0, 0, 0);
				}
			} else {
				time.setVisibility(View.GONE);
			}

			// Same picture rule as the ad branch.
			if (TextUtils.isEmpty(data.imageUrl)) {
				picture.setVisibility(View.GONE);
			} else {
				picture.setVisibility(View.VISIBLE);
				loadImage(picture, R.drawable.news_default_small_bg, data.imageUrl, "UC".equals(data.conType));
			}
		}
	}

}
