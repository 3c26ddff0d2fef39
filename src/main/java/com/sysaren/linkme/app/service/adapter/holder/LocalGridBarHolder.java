/*
 * Builds a list row from the same local_grid_bar layout as LocalBarNoGridHolder, but leaves the
 * service grid at whatever visibility the layout gives it. createView inflates the row and exposes
 * the location block and the grid through public fields; bindData ignores the item, so any content
 * for these views must be set through those fields.
 */
package com.sysaren.linkme.app.service.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.adapter.BaseItemHolder;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse.DataBean.ConListBean;
import com.sysaren.linkme.app.service.ui.AllExpandGridView;

public class LocalGridBarHolder extends BaseItemHolder {

    public RelativeLayout locationView;
    public AllExpandGridView gridView;

    public LocalGridBarHolder(Context context, String channelId) {
        super(context, channelId);
    }

    @Override
    protected View createView(LayoutInflater inflater, int position, View view,
            ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.local_grid_bar, viewGroup, false);
        locationView = (RelativeLayout) view.findViewById(R.id.rl_location);
        gridView = (AllExpandGridView) view.findViewById(R.id.gv_service);
        return view;
    }

    @Override
    protected void bindData(ConListBean data) {
    }

}
