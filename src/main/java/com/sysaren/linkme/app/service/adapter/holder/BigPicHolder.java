/*
 * Shows an entry as one large picture with an optional title from news_item_bigpic. The title is
 * hidden when conTitle is empty and shown otherwise, and imageUrl loads with the big default
 * drawable, sized when conType is "UC".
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

public class BigPicHolder extends BaseItemHolder {

	TextView title;
	NetworkImageView picture;

	public BigPicHolder(Context context, String key) {
		super(context, key);
	}

	@Override protected View createView(LayoutInflater inflater, int position, View convertView,
	                                    ViewGroup parent) {
		View view = inflater.inflate(R.layout.news_item_bigpic, parent, false);
		picture = (NetworkImageView) view.findViewById(R.id.iv_big);
		title = (TextView) view.findViewById(R.id.tv_title);
		return view;
	}

	@Override protected void bindData(GlobalNewsListResponse.DataBean.ConListBean data) {
		if (TextUtils.isEmpty(data.conTitle)) {
			title.setVisibility(View.GONE);
		} else {
			// Set visible again explicitly so a view that was hidden on an earlier bind without a
			// title shows again.
			title.setVisibility(View.VISIBLE);
			title.setText(data.conTitle);
		}
		loadImage(picture, R.drawable.news_default_big_bg, data.imageUrl, "UC".equals(data.conType));
	}

}
