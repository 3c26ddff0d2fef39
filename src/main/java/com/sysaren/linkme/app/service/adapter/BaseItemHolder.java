/*
 * Base for holders that build and fill one news list row. A subclass returns the row from
 * createView and fills it from a news bean in bindData. The helpers here adjust margins, style tag
 * labels and load network images through the shared Volley image loader. The context resolves
 * label colors; channelId is only stored for subclasses.
 */
package com.sysaren.linkme.app.service.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;
import com.sysaren.linkme.volley.ImageCacheManager;

public abstract class BaseItemHolder
{
	protected Context context;
	protected String channelId;

	public BaseItemHolder(Context context, String channelId)
	{
		this.context = context;
		this.channelId = channelId;
	}

	protected abstract View createView(LayoutInflater inflater, int position, View convertView, ViewGroup parent);

	protected abstract void bindData(GlobalNewsListResponse.DataBean.ConListBean newsBean);

	/**
	 * Only views whose layout params carry margins change; others are left untouched, and
	 * requestLayout makes the new margins apply.
	 */
	protected void setMargin(View view, int l, int t, int r, int b)
	{
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(l, t, r, b);
			view.requestLayout();
		}
	}

	protected boolean isZeroCount(String value)
	{
		return "0".equals(value);
	}

	/**
	 * Shows a fixed label text in the gray tag style; a null view is skipped.
	 */
	protected void styleAdLabel(TextView adLabel)
	{
		if (adLabel != null) {
			adLabel.setVisibility(View.VISIBLE);
			adLabel.setText("广告");
			adLabel.setTextColor(context.getResources().getColor(R.color.bg_black_999999_style));
			adLabel.setBackgroundResource(R.drawable.earnflow_common_gray);
		}
	}

	/**
	 * Does nothing on a null view or an empty value, so the view keeps its earlier visibility and
	 * text; setLabelText below differs only in its red style.
	 */
	protected void showText(TextView view, String value)
	{
		if (view != null && !TextUtils.isEmpty(value)) {
			view.setVisibility(View.VISIBLE);
			view.setText(value);
			view.setTextColor(context.getResources().getColor(R.color.bg_black_999999_style));
			view.setBackgroundResource(R.drawable.earnflow_common_gray);
		}
	}

	protected void setLabelText(TextView view, String value)
	{
		if (view != null && !TextUtils.isEmpty(value)) {
			view.setVisibility(View.VISIBLE);
			view.setText(value);
			view.setTextColor(context.getResources().getColor(R.color.bg_red_fc5d4a_style));
			view.setBackgroundResource(R.drawable.earnflow_common_red);
		}
	}


	/**
	 * The resId picture shows while loading and on failure. With size true and a non-empty url,
	 * the view's pixel size is appended to the url; otherwise the url is requested as it is.
	 */
	protected void loadImage(final NetworkImageView imageView, final int resId, final String url, boolean size)
	{
		imageView.setDefaultImageResId(resId);
		imageView.setErrorImageResId(resId);

		if (size && !TextUtils.isEmpty(url)) {
			int width = imageView.getWidth();
			int height = imageView.getHeight();
			// A zero width or height means the view is not laid out yet, so post delays the
			// request until after layout and then uses the measured size.
			if (width == 0 || height == 0) {
				imageView.post(new Runnable()
				{
					@Override
					public void run()
					{
						int width = imageView.getMeasuredWidth();
						int height = imageView.getMeasuredHeight();
						imageView.setImageUrl(appendSize(url, width, height), ImageCacheManager.getInstance().getImageLoader());
					}
				});
			}
			else {
				imageView.setImageUrl(appendSize(url, width, height), ImageCacheManager.getInstance().getImageLoader());
			}
		}
		else {
			imageView.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
		}
	}

	/**
	 * Starts a query with ? or extends one with &: img.png at 200 by 100 gives
	 * img.png?width=200&height=100, and img.png?a=1 gives img.png?a=1&width=200&height=100.
	 */
	@NonNull
	private String appendSize(String url, int width, int height)
	{
		StringBuffer buffer = new StringBuffer();
		if (!url.contains("?")) {
			buffer.append("?").append("width=");
		} else {
			buffer.append("&width=");
		}
		buffer.append(width).append("&height=").append(height);
		return url + buffer.toString();
	}
}
