/*
 * Row holding an AllExpandGridView inflated from service_item. bindData reads nothing from the
 * entry and sets no adapter, so the grid's content depends on whatever code reaches gridView.
 */
package com.sysaren.linkme.app.service.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.adapter.BaseItemHolder;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;
import com.sysaren.linkme.app.service.ui.AllExpandGridView;

public class ListStyleHolder extends BaseItemHolder {

	AllExpandGridView gridView;

	public ListStyleHolder(Context context, String key) {
		super(context, key);
	}

	@Override
	protected View createView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.service_item, parent, false);
		gridView = (AllExpandGridView) view.findViewById(R.id.gv_service);
		return view;
	}

	@Override
	protected void bindData(GlobalNewsListResponse.DataBean.ConListBean data) {
	}

}
