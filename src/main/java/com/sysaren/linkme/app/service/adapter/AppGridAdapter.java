/*
 * Drives a RecyclerView grid of service apps from a RecyclerAppData list, where each entry's state
 * field decides how its row is drawn. Every row inflates one layout holding three sections (an app
 * tile, a section title and an empty or more placeholder), and bindItem shows exactly one of them
 * while hiding the others, because holders are recycled. App tiles show download or install status
 * according to state. Their icons load asynchronously through the storage contract's image cache,
 * and the view tag is used to drop responses meant for an earlier binding. The mutator methods
 * change RecyclerAppData first and then notify the RecyclerView, except setInstalledApps, which
 * only stores the data.
 */
package com.sysaren.linkme.app.service.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.apk.ServiceHelper;
import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.app.service.ui.RecyclerAppData;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.StringUtil;
import com.sysaren.linkme.immutable.utils.UiUtil;
import com.sysaren.linkme.lib.widget.CircleLoadingView;
import com.sysaren.linkme.lib.widget.RoundedImageView;

import java.util.ArrayList;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.AppViewHolder> {

    private Context context;

    private OnAppClickListener listener;
    private RecyclerAppData appData;

    /**
     * Row kinds stored in AppInfo.state next to the download states. bindItem tests these before
     * its switch, so an entry with state 11, 12 or 13 is always drawn as a title or placeholder
     * and never as an app tile.
     */
    public final static int TYPE_TITLE_INSTALL  = 12;
    public final static int TYPE_TITLE_NONE  = 11;
    public final static int TYPE_TITLE_MORE  = 13;

    public RecyclerAppData getAppData() {
        return appData;
    }

    public interface OnAppClickListener {
        public void onAppClick(int position);
    }

    /**
     * The RecyclerAppData is created here and owned by the adapter; callers reach it through
     * getAppData or the mutators below.
     */
    public AppGridAdapter(Context context) {
        super();
        this.context = context;
        this.appData= new RecyclerAppData(context);
    }

    public int positionOf(String packageName) {
        return appData.getPosition(packageName);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so viewType is always 0 and every row uses this one
        // layout. The listener is read here and captured by the holder, so setListener must run
        // before the first holders are created.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_service_app_gridview, parent, false);
        AppViewHolder vh = new AppViewHolder(v, listener, viewType);
        return vh;
    }

    public ServiceAppInfoResponse.AppInfo getAppInfo(int position){
        return appData.get(position);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Only holders created after this call see the new listener; existing holders keep the one
     * passed to their constructor.
     */
    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleLoadingView appIconView;
        ImageView installIcon;
        ImageView downloadIcon;
        TextView appNameView;
        TextView downloadStateView;
        TextView installTitleView;
        TextView noneInstallTitleView;
        View appRow;
        ImageView noneImage;

        View titleRow;
        View noneRow;
        RoundedImageView badgeView;

        OnAppClickListener clickListener;

        public AppViewHolder(View itemView, OnAppClickListener listener, int viewType) {
            super(itemView);
            appIconView = (CircleLoadingView) itemView.findViewById(R.id.iv_appicon);
            appIconView.setCornerRadius(UiUtil.dip2px(context, 10.0F));
            badgeView = (RoundedImageView) itemView.findViewById(R.id.iv_service_app_badge);
            badgeView.setCornerRadius(UiUtil.dip2px(context, 10.0F));
            installIcon = (ImageView) itemView.findViewById(R.id.iv_install);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download_state);
            appNameView = (TextView) itemView.findViewById(R.id.tv_appname);
            downloadStateView = (TextView) itemView.findViewById(R.id.tv_service_app_download_state);
            installTitleView = (TextView) itemView.findViewById(R.id.tv_installapptittle);
            noneInstallTitleView = (TextView) itemView.findViewById(R.id.tv_noneinstallapp);

            appRow = itemView.findViewById(R.id.appview);
            titleRow = itemView.findViewById(R.id.title_view);
            noneRow = itemView.findViewById(R.id.layout_none);
            noneImage = (ImageView)itemView.findViewById(R.id.none_image);

            clickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // Reports the holder's current adapter position at click time.
                clickListener.onAppClick(getPosition());
            }
        }
    }

    /**
     * Leaves the text untouched for an empty name, which is why bindItem clears appNameView before
     * calling this.
     */
    private void bindAppName(AppViewHolder holder, ServiceAppInfoResponse.AppInfo app) {
        if (!StringUtil.isEmpty(app.appName)) {
            holder.appNameView.setText(app.appName);
        }
    }

    /**
     * Before this is called, the view's tag must hold the same url. Volley may first call
     * onResponse immediately with a null bitmap when nothing is cached. The view is cleared first,
     * so an empty url or an error leaves it blank, not with a recycled holder's old image.
     */
    private void loadIcon(String url, final View view) {
        ((ImageView) view).setImageDrawable(null);
        if(StringUtil.isEmpty(url)){
            return;
        }
        ServiceHelper.getStorageContract(context).getImageCacheManager().getImage(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // By the time a request finishes, a recycled holder may have been rebound to
                // another url; only a response whose url still matches the view's tag is shown.
                if (response.getRequestUrl().equals(view.getTag())) {
                    Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        // Restores visibility for the badge, which bindItem hides for entries
                        // without a badge url.
                        UiUtil.setVisibility(view, View.VISIBLE);
                        if (view instanceof RoundedImageView) {
                            RoundedImageView rv = (RoundedImageView) view;
                            rv.setImageBitmap(bitmap);
                        } else if (view instanceof CircleLoadingView) {
                            CircleLoadingView cov = (CircleLoadingView) view;
                            cov.setImageBitmap(bitmap);
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });
    }


    /**
     * Picks the row's look from app.state. State 12 shows the title section with appName as header
     * text, and states 11 and 13 show the placeholder section with appName, differing only in the
     * image. Any other state shows the app tile and switches on the download state. Each branch
     * sets the visibility of all three sections because a recycled holder may still show another
     * kind of row.
     */
    private void bindItem(AppViewHolder holder, int position) {
        ServiceAppInfoResponse.AppInfo app = getAppInfo(position);
        if (app.state == TYPE_TITLE_INSTALL) {
            holder.installTitleView.setText(app.appName);
            holder.appRow.setVisibility(View.GONE);
            holder.titleRow.setVisibility(View.VISIBLE);
            holder.noneRow.setVisibility(View.GONE);
        } else if (app.state == TYPE_TITLE_NONE) {
            holder.appRow.setVisibility(View.GONE);
            holder.titleRow.setVisibility(View.GONE);
            holder.noneRow.setVisibility(View.VISIBLE);
            holder.noneInstallTitleView.setText(app.appName);
            holder.noneImage.setImageResource(R.drawable.service_app_icon_no);
        } else if (app.state ==TYPE_TITLE_MORE) {
            holder.appRow.setVisibility(View.GONE);
            holder.titleRow.setVisibility(View.GONE);
            holder.noneRow.setVisibility(View.VISIBLE);
            holder.noneInstallTitleView.setText(app.appName);
            holder.noneImage.setImageResource(R.drawable.service_app_icon_more);
        } else {
            holder.appRow.setVisibility(View.VISIBLE);
            holder.titleRow.setVisibility(View.GONE);
            holder.noneRow.setVisibility(View.GONE);
            // Cleared first because bindAppName skips empty names, which would otherwise leave a
            // recycled holder's old name in place.
            holder.appNameView.setText("");

            // Set before any load so loadIcon's response check compares against this entry's url.
            holder.appIconView.setTag(app.appIcon);
            // The badge url comes from app.icon. With none, the badge is hidden; with one, it
            // becomes visible only once a bitmap arrives.
            if (!TextUtils.isEmpty(app.icon)) {
                holder.badgeView.setTag(app.icon);
                loadIcon(app.icon, holder.badgeView);
            } else {
                UiUtil.setVisibility(holder.badgeView, View.GONE);
            }

            // Branches without a progress display call setPercent(-1, 101); branches that show
            // progress pass app.progress with 102.
            switch (app.state) {
                case 1:
                    Lg.i("应用支持下载:" + position);
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadStateView.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setText(R.string.service_pb_download);
                    holder.appNameView.setVisibility(View.VISIBLE);
                    holder.appIconView.setPercent(-1,101);
                    loadIcon(app.appIcon, holder.appIconView);
                    bindAppName(holder, app);
                    break;
                // States 2 and 3 always show the play icon and continue text with the current
                // progress. State 4 does the same unless progress is 0 or less: state 4 with
                // progress 0 shows the error icon and download-again text, while state 4 with
                // progress 35 still shows play, continue and 35.
                case 2:
                case 3:
                case 4:
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setVisibility(View.VISIBLE);
                    if (app.state == 4 && app.progress <= 0) {
                        holder.downloadIcon.setImageResource(R.drawable.service_ic_download_error);
                        holder.downloadStateView.setText(R.string.service_download_again);
                        // error当前无进度
                        holder.appIconView.setPercent(-1,101);
                    } else {
                        holder.downloadIcon.setImageResource(R.drawable.service_ic_download_play);
                        holder.downloadStateView.setText(R.string.service_pb_continue);
                        holder.appIconView.setPercent(app.progress,102);
                    }
                    loadIcon(app.appIcon, holder.appIconView);
                    holder.appNameView.setVisibility(View.VISIBLE);
                    bindAppName(holder, app);
                    break;
                // States 5 and 8 are handled identically, showing the install icon and the open
                // label.
                case 5:
                    holder.installIcon.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadStateView.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setText(R.string.service_pb_open);
                    holder.appNameView.setVisibility(View.VISIBLE);
                    holder.appIconView.setPercent(-1,101);
                    loadIcon(app.appIcon, holder.appIconView);
                    bindAppName(holder, app);
                    break;
                // States 6 and 7 show the pause icon and label together with the current progress.
                case 6:
                case 7:
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadIcon.setImageResource(R.drawable.service_ic_download_pause);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setText(R.string.service_pb_pause);

                    holder.appIconView.setPercent(app.progress,102);
                    holder.appNameView.setVisibility(View.VISIBLE);
                    bindAppName(holder, app);

                    loadIcon(app.appIcon, holder.appIconView);

                    break;
                case 8:
                    holder.installIcon.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadStateView.setVisibility(View.VISIBLE);
                    holder.downloadStateView.setText(R.string.service_pb_open);
                    holder.appNameView.setVisibility(View.VISIBLE);
                    holder.appIconView.setPercent(-1,101);
                    loadIcon(app.appIcon, holder.appIconView);
                    bindAppName(holder, app);
                    break;
                case 9:
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadStateView.setVisibility(View.GONE);
                    holder.appNameView.setVisibility(View.VISIBLE);
                    holder.appIconView.setPercent(-1,101);
                    loadIcon(app.appIcon, holder.appIconView);
                    bindAppName(holder, app);
                    break;
                // A fixed more tile: name and icon come from local resources rather than from the
                // entry, and no network load is started.
                case 10:
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadStateView.setVisibility(View.GONE);
                    holder.appNameView.setVisibility(View.VISIBLE);
                    holder.appNameView.setText(context.getString(R.string.service_app));
                    holder.appIconView.setPercent(-1,101);
                    holder.appIconView.setImageResource(R.drawable.service_btn_app_more);
                    break;

                // Any other state, including 0 or negative values, falls back to a plain tile with
                // icon and name.
                default:
                    holder.installIcon.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadStateView.setVisibility(View.GONE);
                    holder.appNameView.setVisibility(View.VISIBLE);
                    holder.appIconView.setPercent(-1,101);
                    loadIcon(app.appIcon, holder.appIconView);
                    bindAppName(holder, app);
                    break;
            }
        }
    }

    /**
     * Replaces the entry and redraws the whole grid; refreshApp does the same replacement but
     * redraws only that position.
     */
    public void updateApp(ServiceAppInfoResponse.AppInfo info, int index){
        appData.set(index,info);
        notifyDataSetChanged();
    }

    /**
     * RecyclerAppData.move reports the result: -2 redraws everything, -1 leaves the grid
     * untouched, and any other value is the entry's new index. For example, a move from 2 that
     * returns 5 becomes notifyItemMoved(2, 5).
     */
    public void moveApp(ServiceAppInfoResponse.AppInfo info, int oldIndex,int newIndex){
        int index=appData.move(info,oldIndex,newIndex);
        if(index==-2)
            notifyDataSetChanged();
        else if(index!=-1) {
            notifyItemMoved(oldIndex,index);
        }
    }

    /**
     * Stores the installed list without notifying; the grid shows it only after a notifying call
     * such as setUninstalledApps.
     */
    public void setInstalledApps(ArrayList<ServiceAppInfoResponse.AppInfo> list) {
        appData.setInstallData(list);
    }

    public void refreshApp(ServiceAppInfoResponse.AppInfo app,int index) {
        appData.set(index,app);
        notifyItemChanged(index);
    }

    public void setUninstalledApps(ArrayList<ServiceAppInfoResponse.AppInfo> appList) {
        appData.setUnInstallData(appList);
        notifyDataSetChanged();
    }

    /**
     * Title and placeholder rows live in the same RecyclerAppData as the apps, since bindItem
     * reads them by position, so they count here too.
     */
    @Override
    public int getItemCount() {
        return appData.size();
    }
}
