/*
 * Feeds a ListView of news entries, mapping each ConListBean to a view type from its hasVideo,
 * category and adType fields. It creates a matching holder, which is kept in the row's view tag
 * for reuse. For the channel code "bendi" the list gains a header row at position 0, so getCount,
 * getItem, getItemViewType and getView all shift news positions down by one there. The header
 * holds a grid of Banner channels, drawn with LocalGridBarHolder when channels exist and
 * LocalBarNoGridHolder otherwise. This adapter is also the grid's item click listener: a tap opens
 * the banner's url through the page jumper, adding stored city coordinates for one host, and
 * records a tracking event.
 */
package com.sysaren.linkme.app.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sysaren.linkme.app.service.CitySelectActivity;
import com.sysaren.linkme.app.service.ServiceTrackingUtil;
import com.sysaren.linkme.app.service.adapter.holder.AdStyleFiveHolder;
import com.sysaren.linkme.app.service.adapter.holder.AdStyleOneHolder;
import com.sysaren.linkme.app.service.adapter.holder.AdStyleSixHolder;
import com.sysaren.linkme.app.service.adapter.holder.AdStyleTwoHolder;
import com.sysaren.linkme.app.service.adapter.holder.BigPicHolder;
import com.sysaren.linkme.app.service.adapter.holder.EmptyHolder;
import com.sysaren.linkme.app.service.adapter.holder.ListStyleHolder;
import com.sysaren.linkme.app.service.adapter.holder.LocalBarNoGridHolder;
import com.sysaren.linkme.app.service.adapter.holder.LocalGridBarHolder;
import com.sysaren.linkme.app.service.adapter.holder.SpecialNewsHolder;
import com.sysaren.linkme.app.service.adapter.holder.TextNewsHolder;
import com.sysaren.linkme.app.service.adapter.holder.VideoChannelAdHolder;
import com.sysaren.linkme.app.service.adapter.holder.VideoChannelItemHolder;
import com.sysaren.linkme.app.service.adapter.holder.VideoItemHolder;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse.DataBean.ConListBean;
import com.sysaren.linkme.lib.bisnav.ILibBisNavContract;
import com.sysaren.linkme.lib.storage.ILibStorageContract;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * View type values run from 0 to 13 without gaps, as BaseAdapter requires types below
     * getViewTypeCount. A new type needs the next value and an entry in viewTypes.
     */
    private final int TYPE_NORMAL = 0;
    private final int TYPE_AD_ONE = 1;
    private final int TYPE_AD_TWO = 2;
    private final int TYPE_VIDEO_SMALL = 3;
    private final int TYPE_LIST_STYLE = 4;
    private final int TYPE_BIG_PIC = 5;
    private final int TYPE_VIDEO_BIG = 6;
    private final int TYPE_VIDEO_AD = 7;
    private final int TYPE_TOP_CITY = 8;
    private final int TYPE_LOCAL_CITY = 9;
    private final int TYPE_EMPTY = 10;
    private final int TYPE_AD_SIX = 11;
    private final int TYPE_AD_FIVE = 12;
    private final int TYPE_AD_SEVEN = 13;


    /**
     * Only its length is used, as the view type count, so it must list every type exactly once.
     */
    int[] viewTypes = new int[]{TYPE_NORMAL, TYPE_AD_ONE, TYPE_AD_TWO, TYPE_VIDEO_SMALL, TYPE_LIST_STYLE,
            TYPE_BIG_PIC, TYPE_VIDEO_BIG, TYPE_VIDEO_AD, TYPE_TOP_CITY, TYPE_LOCAL_CITY, TYPE_EMPTY, TYPE_AD_SIX, TYPE_AD_FIVE, TYPE_AD_SEVEN};

    /**
     * Declared as Object, but resolveViewType and getView cast each element to ConListBean, so
     * anything else in the list throws ClassCastException. The constructor and setItems keep the
     * caller's list itself rather than a copy.
     */
    private List<Object> items = new ArrayList<Object>();
    private List<Banner> channels = new ArrayList<Banner>();

    private Context context;
    private String channelType;
    private LayoutInflater inflater;

    /**
     * Reloaded from shared preferences on every appendLocation call, so they reflect the latest
     * stored city.
     */
    private String cityLat ;
    private String cityLon ;


    public NewsListAdapter(Context context, String channelCode, List<Object> items, List<Banner> channels) {
        this.items = items;
        this.channelType = channelCode;
        this.channels = channels;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * An empty or null list, or an index past its end, gives TYPE_EMPTY. Otherwise hasVideo "true"
     * wins over adType: category "video", in any letter case, gives TYPE_VIDEO_BIG, and anything
     * else gives TYPE_VIDEO_SMALL. Next, adType decides: "1", "2" and unrecognised values give
     * TYPE_NORMAL, and "3" gives TYPE_AD_ONE. "4" gives TYPE_VIDEO_AD or TYPE_AD_TWO by the same
     * category test, and "5", "6" and "7" give TYPE_AD_FIVE, TYPE_AD_SIX and TYPE_AD_SEVEN. A
     * non-video item needs a non-null adType, since the first tests call equals on it.
     */
    private int resolveViewType(int position) {
        int viewType;
        ConListBean conListBean;
        if (items == null || items.size() <= 0 || position >= items.size()) {
            viewType = TYPE_EMPTY;
        } else {
            conListBean = (ConListBean) items.get(position);
            if (!TextUtils.isEmpty(conListBean.hasVideo) && conListBean.hasVideo.equals("true")) {
                if (!TextUtils.isEmpty(conListBean.category) && conListBean.category.equalsIgnoreCase("video")) {
                    viewType = TYPE_VIDEO_BIG;
                } else {
                    viewType = TYPE_VIDEO_SMALL;
                }
            } else if (conListBean.adType.equals("1") || conListBean.adType.equals("2")) {
                viewType = TYPE_NORMAL;
            } else if (conListBean.adType.equals("3")) {
                viewType = TYPE_AD_ONE;
            } else if (conListBean.adType.equals("4")) {
                if (!TextUtils.isEmpty(conListBean.category) && conListBean.category.equalsIgnoreCase("video")) {
                    viewType = TYPE_VIDEO_AD;
                } else {
                    viewType = TYPE_AD_TWO;
                }
            } else if ("5".equals(conListBean.adType)) {
                viewType = TYPE_AD_FIVE;
            } else if ("6".equals(conListBean.adType)) {
                viewType = TYPE_AD_SIX;
            } else if ("7".equals(conListBean.adType)) {
                viewType = TYPE_AD_SEVEN;
            } else {
                viewType = TYPE_NORMAL;
            }
        }

        return viewType;
    }

    /**
     * With both coordinates stored, e.g. lat "12.5" and lon "45.25", a url containing the checked
     * host gets "?lat=12.5&lon=45.25" appended. A url of another host, or a missing coordinate,
     * leaves the url unchanged, and a null or empty url becomes "".
     */
    private String appendLocation(String url){
        cityLat = ILibStorageContract.Factory.getSingleInstance(context).getSharedPreference(context, "com.sysaren.linkme.app.service")
                .get("curCityLat", "");
        cityLon = ILibStorageContract.Factory.getSingleInstance(context).getSharedPreference(context, "com.sysaren.linkme.app.service")
                .get("curCityLon", "");
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("58.com") && (!TextUtils.isEmpty(cityLat) && !TextUtils.isEmpty(cityLon))) {
                String param = "?lat=" + cityLat + "&lon=" + cityLon;
                url = url + param;
            }
        } else {
            url = "";
        }

        return url;
    }

    public void setItems(List<Object> list) {
        items = list;
        notifyDataSetChanged();
    }

    public void setChannels(List<Banner> channels, String channelType) {
        this.channels = channels;
        this.channelType = channelType;
        notifyDataSetChanged();
    }

    /**
     * The local channel adds one row for the header, so 10 news items give 11 rows.
     */
    @Override
    public int getCount() {
        if ("bendi".equalsIgnoreCase(channelType)) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    /**
     * The header row has no news item behind it and returns null.
     */
    @Override
    public Object getItem(int position) {
        if ("bendi".equalsIgnoreCase(channelType)) {
            if (position >=1) {
                return items.get(position - 1);
            } else {
                return null;
            }
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The header's type depends on whether any Banner channels are set; every other row resolves
     * against the item one position earlier.
     */
    @Override
    public int getItemViewType(int position) {
        if ("bendi".equalsIgnoreCase(channelType)) {
            if (position == 0) {
                if (channels != null && channels.size() > 0) {
                    return TYPE_TOP_CITY;
                } else {
                    return TYPE_LOCAL_CITY;
                }
            } else {
                return resolveViewType(position - 1);
            }
        } else {
            return resolveViewType(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItemHolder h;
        View v;
        // ListView hands back a convertView only for the same view type, so a reused view's tag
        // already holds the right holder class.
        int viewType = getItemViewType(position);
        if (convertView == null) {
            switch (viewType) {
                case TYPE_NORMAL:
                    h = new TextNewsHolder(context, channelType);
                    break;
                case TYPE_AD_ONE:
                    h = new AdStyleOneHolder(context, channelType);
                    break;
                case TYPE_AD_TWO:
                    h = new AdStyleTwoHolder(context, channelType);
                    break;
                case TYPE_VIDEO_SMALL:
                    h = new VideoItemHolder(context, channelType);
                    break;
                case TYPE_LIST_STYLE:
                    h = new ListStyleHolder(context, channelType);
                    break;
                case TYPE_BIG_PIC:
                    h = new BigPicHolder(context, channelType);
                    break;
                case TYPE_VIDEO_BIG:
                    h = new VideoChannelItemHolder(context, channelType);
                    break;
                case TYPE_VIDEO_AD:
                    h = new VideoChannelAdHolder(context, channelType);
                    break;
                case TYPE_TOP_CITY:
                    h = new LocalGridBarHolder(context, channelType);
                    break;
                case TYPE_LOCAL_CITY:
                    h = new LocalBarNoGridHolder(context, channelType);
                    break;
                case TYPE_EMPTY:
                    h = new EmptyHolder(context, channelType);
                    break;
                case TYPE_AD_SIX:
                    h = new AdStyleSixHolder(context, channelType);
                    break;
                case TYPE_AD_FIVE:
                    h = new AdStyleFiveHolder(context, channelType);
                    break;
                case TYPE_AD_SEVEN:
                    h = new SpecialNewsHolder(context, channelType);
                    break;
                default:
                    h = new EmptyHolder(context, channelType);
                    break;
            }
            v = h.createView(inflater, position, convertView, parent);
            v.setTag(h);
        } else {
            h = (BaseItemHolder) convertView.getTag();
            v = convertView;
        }

        // The grid header is wired on every getView call with a fresh BannerAdapter over the
        // current channels, and this happens even when there are no news items.
        if (channels != null && channels.size() > 0) {
            LocalGridBarHolder holder;
            switch (viewType) {
                case TYPE_TOP_CITY:
                    holder = (LocalGridBarHolder) h;
                    final BannerAdapter bannerAdapter = new BannerAdapter(context, channels);
                    holder.gridView.setAdapter(bannerAdapter);
                    holder.gridView.setOnItemClickListener(this);
                    holder.locationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, CitySelectActivity.class);
                            context.startActivity(intent);
                            // Falls back to a fixed default code when no city has been stored.
                            String cityCode = ILibStorageContract.Factory.getSingleInstance(context).getSharedPreference(context, "com.sysaren.linkme.app.service")
                                    .get("curCityCode", "110000");
                            ServiceTrackingUtil.recordActionKeyValues(DataRecordType.Actions.CLICK_TOP_CITY, "city", cityCode);
                        }
                    });
                    break;
            }
        }

        if (items != null && items.size() > 0) {
            // the local channel shows a header row before the news items
            if ("bendi".equalsIgnoreCase(channelType) && position >= 1) {
                position--;
            }
            // At position 0 of the local channel the index stays 0, so the header holder also
            // receives the first news item through bindData.
            if (position < items.size()) {
                h.bindData((ConListBean) items.get(position));

                // Unlike the grid header above, the no-grid header gets its BannerAdapter and
                // listeners only inside this block, so it is wired only while there are news
                // items.
                switch (viewType) {
                    case TYPE_LOCAL_CITY:
                        LocalBarNoGridHolder lbnholder = (LocalBarNoGridHolder) h;
                        final BannerAdapter bannerAdapter = new BannerAdapter(context, channels);
                        lbnholder.gridView.setAdapter(bannerAdapter);
                        lbnholder.gridView.setOnItemClickListener(this);
                        lbnholder.locationView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, CitySelectActivity.class);
                                context.startActivity(intent);
                                String cityCode = ILibStorageContract.Factory.getSingleInstance(context).getSharedPreference(context, "com.sysaren.linkme.app.service")
                                        .get("curCityCode", "110000");
                                ServiceTrackingUtil.recordActionKeyValues(DataRecordType.Actions.CLICK_TOP_CITY, "city", cityCode);
                            }
                        });
                        break;
                }
            }
        }

        return v;
    }

    /**
     * Returns 14, one per value from 0 to 13 produced by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return viewTypes.length;
    }

    /**
     * Serves both header grids, taking the tapped Banner from the grid's own adapter. Banners
     * without a url are ignored, and the tracking event is recorded only when the banner has a
     * statisticId.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        BannerAdapter bannerAdapter = (BannerAdapter) adapterView.getAdapter();
        Banner channel = (Banner) bannerAdapter.getItem(i);
        if (channel != null && !TextUtils.isEmpty(channel.url)) {
            // append location
            String url = appendLocation(channel.url);
            ILibBisNavContract.Factory.getSingleInstance().newPageJumper().handlePageJump(context, url);
            String cityCode = ILibStorageContract.Factory.getSingleInstance(context).getSharedPreference(context, "com.sysaren.linkme.app.service")
                    .get("curCityCode", "110000");
            if (!TextUtils.isEmpty(channel.statisticId)) {
                ServiceTrackingUtil.recordActionKeyValues(DataRecordType.Actions.CLICK_LOCAL_CITY_CHANNEL, "city", cityCode, "statisticId", channel.statisticId);
            }
        }
    }
}
