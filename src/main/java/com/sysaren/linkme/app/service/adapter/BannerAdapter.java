/*
 * Adapts a list of Banner objects to grid cells, each inflated from item_gridview_local_service
 * and filled with the banner's title and image. Cells are reused through convertView. Images load
 * through the shared ImageLoader from ImageCacheManager, and the small default drawable serves as
 * placeholder, error image and the image for banners without a url.
 */
package com.sysaren.linkme.app.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.volley.ImageCacheManager;

import java.util.List;

/**
 * Grid of the local channel's banners: each cell shows the banner's image and title. Clicks are
 * handled by NewsListAdapter, which reads the Banner through getItem.
 */
public class BannerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference exactly as the constructor received it, so later changes to the caller's
     * list show up on the next getView.
     */
    private List<Banner> banners;

    public BannerAdapter(Context context, List<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    /** NewsActivity's list gives no banners (null): an empty grid. */
    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so it is only valid for positions below getCount; a null list
        // has no such positions.
        return banners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the grid offers no recycled cell; a recycled cell gets its title and
        // image overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_local_service, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_service_icon);
        TextView title = (TextView) convertView.findViewById(R.id.tv_service_first_tittle);
        Banner banner = banners.get(position);
        title.setText(banner.title);
        // A null or empty url skips the loader and sets the small default drawable directly.
        if (TextUtils.isEmpty(banner.imageUrl)) {
            icon.setImageResource(R.drawable.news_default_small_bg);
        } else {
            // The listener shows the default drawable until a bitmap arrives, and keeps it if the
            // request fails.
            ImageCacheManager.getInstance().getImageLoader().get(banner.imageUrl,
                    ImageLoader.getImageListener(icon, R.drawable.news_default_small_bg, R.drawable.news_default_small_bg));
        }
        return convertView;
    }
}
