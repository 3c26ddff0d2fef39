/*
 * Shows a list of LocalServiceItem as grid cells, each with a title and an icon. getView reuses
 * cells through a ServiceHolder kept in the cell's tag, sets the title and asks the shared image
 * cache manager for the icon. The answer may arrive after the cell is reused, so the icon's tag
 * records the url the cell now waits for, and late answers for other urls are dropped.
 */
package com.sysaren.linkme.app.service.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.storage.ILibStorageContract;

import java.util.List;

public class LocalServiceAdapter extends BaseAdapter {

    private Context context;
    private List<LocalServiceItem> items;

    /**
     * The list is kept by reference, and getCount calls size on it, so it must not be null.
     */
    public LocalServiceAdapter(Context context,List<LocalServiceItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not tied to items and shift when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ServiceHolder holder = null;
        // Each cell handed back was inflated below with a ServiceHolder tag, so the cast holds.
        if (convertView != null) {
            holder = (ServiceHolder) convertView.getTag();
        } else {
            holder = new ServiceHolder();
            // attachToRoot is false because the grid adds the cell itself; parent still supplies
            // the layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_local_service, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_service_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_service_first_tittle);
            convertView.setTag(holder);
        }


        if (items != null) {
            final LocalServiceItem item = items.get(position);
            if (item != null) {
                //文字

                if (holder.title != null) {
                    if (!TextUtils.isEmpty(item.title)) {
                        holder.title.setText(item.title);
                    }
                }
            
                //图片
                final ServiceHolder iconHolder = holder;

                if (holder.icon != null) {
                    // The icon's tag names the url it waits for: an answer for an item the view
                    // showed before is dropped.
                    holder.icon.setTag(item.iconUrl);
                    if (!TextUtils.isEmpty(item.iconUrl )) {
                      // Volley's ImageLoader may call onResponse at once with a null bitmap while
                      // the download runs, and again later with the bitmap. Only a non-null bitmap
                      // is shown.
                      ILibStorageContract.Factory.getSingleInstance(context).getImageCacheManager().getImage(item.iconUrl, new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Lg.d("load png error");
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                Bitmap bitmap = response.getBitmap();
                                // Example: a cell showing item A is reused for B, so its tag
                                // becomes B's url. A's answer then fails this check and is
                                // ignored.
                                if (bitmap != null && item.iconUrl.equals(iconHolder.icon.getTag())) {
                                    iconHolder.icon.setImageBitmap(bitmap);
                                }
                            }

                        });

                    }
                }

            }

        }

        return convertView;
    }

    private static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/LinkMeCache/";

    private class ServiceHolder {
        TextView title; //标题

        ImageView icon; // 图标
    }
}
