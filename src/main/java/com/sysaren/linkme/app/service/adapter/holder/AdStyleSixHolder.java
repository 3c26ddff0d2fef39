package com.sysaren.linkme.app.service.adapter.holder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.adapter.BaseItemHolder;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;

public class AdStyleSixHolder extends BaseItemHolder {

	ViewPager viewPager;
	LinearLayout pointsLayout;
	RelativeLayout bannerLayout;

	public AdStyleSixHolder(Context context, String key) {
		super(context, key);
	}

	@Override protected View createView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.home_service_content_four_pic, parent, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewfilpper);
		bannerLayout = (RelativeLayout) view.findViewById(R.id.ll_banner_imgs);
		pointsLayout = (LinearLayout) view.findViewById(R.id.banner_item_points);
		return view;
	}

	@Override protected void bindData(GlobalNewsListResponse.DataBean.ConListBean data) {
	}

}
