/*
 * Shows a special-topic block with a title, a "more" link and an inner list of articles, and turns
 * taps into an article screen plus a tracking event. createView finds the views, and bindData must
 * come after it: it stores the item in conBean and copies its articles into the items list behind
 * a new NewsListAdapter. A tap on the more link opens conBean itself, and a tap on a row opens the
 * article at that position in items. Both paths go through openArticle, which starts
 * AdvAndNewsActivity for UC items with a URL and then reports the click whether or not a screen
 * opened.
 */
package com.sysaren.linkme.app.service.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysaren.linkme.app.service.AdvAndNewsActivity;
import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.ServiceTrackingUtil;
import com.sysaren.linkme.app.service.adapter.BaseItemHolder;
import com.sysaren.linkme.app.service.adapter.NewsListAdapter;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse.DataBean.ConListBean;
import com.sysaren.linkme.app.service.ui.AllExpandListView;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialNewsHolder extends BaseItemHolder implements View.OnClickListener, AdapterView.OnItemClickListener {

    TextView titleView;
    TextView moreView;
    ListView listView;

    /**
     * The item from the last bindData call; the more link's click handler opens it.
     */
    private ConListBean conBean;

    /**
     * Raw list given to the inner adapter. bindData clears and refills it, and onItemClick reads
     * rows from it by position.
     */
    List items = new ArrayList();

    public SpecialNewsHolder(Context context, String channelId) {
        super(context, channelId);
    }

    /**
     * A null item does nothing. Any other item is reported, but only a UC item with a non-empty
     * url also starts the article screen.
     */
    private void openArticle(Object item) {
        if (item != null) {
            ConListBean con = (ConListBean) item;
            if ("UC".equals(con.conType)) {
                if (!TextUtils.isEmpty(con.url)) {
                    Intent webIntent = new Intent(context,
                            AdvAndNewsActivity.class);
                    webIntent.putExtra("param_title", "");
                    webIntent.putExtra("param_fromnews", true);
                    webIntent.putExtra("param_showtittle", false);
                    webIntent.putExtra("param_url", con.url);
                    webIntent.putExtra("url", con.url);
                    webIntent.putExtra("contype",
                            con.conType);
                    // Ad items (isAd "1") get reportType 2 and label "click". Other items get
                    // reportType 1 and the label click_ plus the channel id, e.g. channel 12 gives
                    // click_12.
                    if ("1".equals(con.isAd)) {
                        webIntent.putExtra("reportType", "2");
                    } else
                        webIntent.putExtra("reportType",
                                "1");
                    webIntent.putExtra("aid",
                            con.conCode);
                    webIntent.putExtra("pid", con.pid);
                    if ("1".equals(con.isAd))
                        webIntent.putExtra("label", "click");
                    else
                        webIntent.putExtra("label", "click_"
                                + channelId);
                    webIntent.putExtra("recoid",
                            con.recoid);
                    webIntent.putExtra("channelId", channelId);
                    webIntent.putExtra("itemType", con.itemType);
                    webIntent.putExtra("artiTags", con.artiTags);
                    webIntent.putExtra("artiCate", con.artiCate);
                    context.startActivity(webIntent);
                }
            }
            // Runs for every non-null item, even when no screen was started above.
            reportClick(item);
        }
    }

    /**
     * Picks the type sent with a click: "8" when hasVideo is "true" in any letter case, otherwise
     * adType if set, otherwise an empty string. Example: hasVideo "TRUE" with adType "3" still
     * gives "8", because the video check comes first.
     */
    private String getReportType(ConListBean bean) {
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.hasVideo) && bean.hasVideo.equalsIgnoreCase("true")) {
                return "8";
            } else {
                if (!TextUtils.isEmpty(bean.adType)) {
                    return bean.adType;
                }
            }
        }
        return "";
    }

    private void reportClick(Object item) {
        if (item != null) {
            ConListBean news = (ConListBean) item;
            // Ad clicks go to CLICK_SRV_AD and also carry statisticId when staId is set. Other
            // clicks go to CLICK_SRV_NEWS with only src and type.
            if ("1".equals(news.isAd)) {
                //广告
                try {
                    JSONObject json = new JSONObject();
                    json.put("src", news.conType);
                    json.put("type", getReportType(news));
                    if (!TextUtils.isEmpty(news.staId)) {
                        json.put("statisticId", news.staId);
                    }
                    ServiceTrackingUtil.recordActionWithValue(DataRecordType.Actions.CLICK_SRV_AD, json.toString());
                } catch (JSONException e) {
                    // Errors while building or recording the event are logged and dropped, so a
                    // failed report does not end the tap handling.
                    Lg.e("JSONException", e);
                } catch (Exception e) {
                    Lg.e("Exception", e);
                }

            } else {
                //非广告
                try {
                    JSONObject json = new JSONObject();
                    json.put("src", news.conType);
                    json.put("type", getReportType(news));
                    ServiceTrackingUtil.recordActionWithValue(DataRecordType.Actions.CLICK_SRV_NEWS, json.toString());
                } catch (JSONException e) {
                    Lg.e("JSONException", e);
                } catch (Exception e) {
                    Lg.e("Exception", e);
                }

            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, int position, View view,
            ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.news_item_special, viewGroup, false);
        titleView = (TextView) view.findViewById(R.id.tv_sp_title);
        listView = (AllExpandListView) view.findViewById(R.id.lv_special_list);
        moreView = (TextView) view.findViewById(R.id.tv_more);
        return view;
    }

    @Override
    protected void bindData(ConListBean data) {
        // Stored first so the more link can open this item later. The title is hidden when
        // conTitle is null or empty.
        this.conBean = data;
        if (TextUtils.isEmpty(data.conTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(data.conTitle);
        }

        // The more link shows only for an http or https URL; a missing or other URL hides it.
        if (conBean != null && conBean.url != null && URLUtil.isNetworkUrl(conBean.url)) {
            moreView.setVisibility(View.VISIBLE);
        } else {
            moreView.setVisibility(View.GONE);
        }

        // Cleared first so rows from an earlier bound item don't carry over. A null or empty
        // articles list leaves the inner list empty.
        items.clear();
        NewsListAdapter adapter = new NewsListAdapter(context, "", items, null);

        if (data.articles != null && data.articles.size() > 0) {
            items.addAll(data.articles);
        }

        // Every bind sets a new adapter and points both listeners back at this holder.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        moreView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the more link is handled here, and it opens the block's own item, not one of its
        // articles.
        switch (v.getId()) {
            case R.id.tv_more:
                openArticle(conBean);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConListBean rowBean = null;
        int dataSize = items.size();
        Lg.d("dataSize::" + dataSize + " position::" + position);
        // Guards against a position past the end of the list: position 3 with 3 items gives no
        // row, so nothing opens.
        if (position < dataSize) {
            rowBean = (ConListBean) items.get(position);
        }
        if (rowBean != null) {
            openArticle(rowBean);
        }
    }
}
