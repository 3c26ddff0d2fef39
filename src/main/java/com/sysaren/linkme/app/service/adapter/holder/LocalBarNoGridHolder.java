/*
 * Builds a list row from the local_grid_bar layout with its service grid hidden, and exposes the
 * location block and the grid through public fields so other code can fill them; bindData ignores
 * the item, so the row shows only what the layout holds.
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

/**
 * Local bar whose service grid is hidden.
 */
public class LocalBarNoGridHolder extends BaseItemHolder {

    public RelativeLayout locationView;
    public AllExpandGridView gridView;

    public LocalBarNoGridHolder(Context context, String channelId) {
        super(context, channelId);
    }

    @Override
    protected View createView(LayoutInflater inflater, int position, View view,
                              ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.local_grid_bar, viewGroup, false);
        locationView = (RelativeLayout) view.findViewById(R.id.rl_location);
        gridView = (AllExpandGridView) view.findViewById(R.id.gv_service);
        // GONE rather than INVISIBLE frees the grid's space, so the row shrinks to the location
        // bar alone.
        gridView.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void bindData(ConListBean data) {
    }
}
