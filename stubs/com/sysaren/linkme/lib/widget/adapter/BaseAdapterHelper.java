// Stand-in for the host's adapter view holder: finds and caches the views of one list item.
package com.sysaren.linkme.lib.widget.adapter;

import android.util.SparseArray;
import android.view.View;

public class BaseAdapterHelper {
    private final SparseArray<View> views = new SparseArray<>();
    final View convertView;

    BaseAdapterHelper(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }
}
