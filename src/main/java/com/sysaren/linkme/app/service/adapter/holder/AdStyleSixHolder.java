/*
 * Shows an entry as a swipeable pager of up to three images with a row of dot indicators.
 * createView wires the page-change listener once. Each bindData rebuilds the pages and dots from
 * the nonempty image urls, installs a new PagerAdapter and then marks the first dot. Dots and
 * pages are created in the same loop, so their counts and order match, and showPoint relies on
 * that to highlight the dot at the selected index.
 */
package com.sysaren.linkme.app.service.adapter.holder;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.adapter.BaseItemHolder;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;
import com.sysaren.linkme.immutable.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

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
		// Registered once per view; later binds replace the adapter but keep this listener, which
		// reads pointsLayout when it fires.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override public void onPageSelected(int position) {
				showPoint(position);
			}
		});
		return view;
	}

	@Override protected void bindData(GlobalNewsListResponse.DataBean.ConListBean data) {
		final List<NetworkImageView> pages = new ArrayList<NetworkImageView>();
		// Clears the dots of an earlier bind so they don't pile up on repeated binds.
		pointsLayout.removeAllViews();
		// Empty urls are skipped: an entry with only imageUrl2 gives one page and one dot, and one
		// with no urls gives an empty pager.
		for (String url : new String[] {data.imageUrl, data.imageUrl1, data.imageUrl2}) {
			if (TextUtils.isEmpty(url)) {
				continue;
			}
			NetworkImageView page = new NetworkImageView(context);
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loadImage(page, R.drawable.news_default_big_bg, url, "UC".equals(data.conType));
			pages.add(page);
			int size = UiUtil.dip2px(context, 6.0F);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// Each dot is 6dp square with 3dp on each side, so neighbouring dots sit 6dp apart.
			params.setMargins(size / 2, 0, size / 2, 0);
			pointsLayout.addView(new View(context), params);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override public int getCount() {
				return pages.size();
			}

			@Override public boolean isViewFromObject(View view, Object object) {
				// The page objects are the views themselves, so identity is the test.
				return view == object;
			}

			@Override public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Highlights dot 0 to match the first page of the new adapter.
		showPoint(0);
	}

	/**
	 * Dot i was added together with page i; a position beyond the dot count leaves every dot
	 * unselected.
	 */
	private void showPoint(int position) {
		for (int i = 0; i < pointsLayout.getChildCount(); i++) {
			pointsLayout.getChildAt(i).setBackgroundResource(i == position ? R.drawable.shape_banner_point_selected : R.drawable.shape_banner_point_unselected);
		}
	}

}
