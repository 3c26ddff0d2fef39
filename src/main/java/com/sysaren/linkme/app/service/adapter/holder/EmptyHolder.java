/*
 * Placeholder row: inflates news_item_none, keeps its container, and binds nothing from the entry,
 * so every row of this type looks the same.
 */
package com.sysaren.linkme.app.service.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.adapter.BaseItemHolder;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;

public class EmptyHolder extends BaseItemHolder {

	RelativeLayout container;

	public EmptyHolder(Context context, String key) {
		super(context, key);
	}

	@Override protected View createView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.news_item_none, parent, false);
		container = (RelativeLayout) view.findViewById(R.id.rl_empty_container);
		return view;
	}

	/**
	 * No field of the entry is read, so a null entry is accepted too.
	 */
	@Override protected void bindData(GlobalNewsListResponse.DataBean.ConListBean data) {
	}

}
