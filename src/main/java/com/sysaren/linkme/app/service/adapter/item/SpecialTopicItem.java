/*
 * Renders one special-topic block in a news list, made of a title, a nested list of articles and a
 * "more" link, and turns clicks on them into page opens and tracking records. createView must run
 * before bindData, because bindData writes to the views cached there. A click on the link or on an
 * article row goes through openItem, which may start AdvAndNewsActivity and then reports the click
 * through ActionRecorder for any non-null item.
 */
package com.sysaren.linkme.app.service.adapter.item;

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

import com.sysaren.linkme.app.service.ActionRecorder;
import com.sysaren.linkme.app.service.AdvAndNewsActivity;
import com.sysaren.linkme.app.service.R;
import com.sysaren.linkme.app.service.adapter.BaseItemHolder;
import com.sysaren.linkme.app.service.adapter.NewsListAdapter;
import com.sysaren.linkme.app.service.resp.GlobalNewsListResponse;
import com.sysaren.linkme.app.service.ui.AllExpandListView;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialTopicItem extends BaseItemHolder implements View.OnClickListener, AdapterView.OnItemClickListener {

	TextView title;
	ListView listView;
	TextView moreButton;

	public SpecialTopicItem(Context context, String key) {
		super(context, key);
	}

	/**
	 * Set on each bind; a click on the "more" link opens this bean itself.
	 */
	private GlobalNewsListResponse.DataBean.ConListBean currentBean;

	@Override protected View createView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.news_item_special, parent, false);
		title = (TextView) view.findViewById(R.id.tv_sp_title);
		listView = (AllExpandListView) view.findViewById(R.id.lv_special_list);
		moreButton = (TextView) view.findViewById(R.id.tv_more);
		return view;
	}

	/**
	 * Shared between the nested adapter and onItemClick, which looks up rows in it by position.
	 */
	List items = new ArrayList();

	@Override protected void bindData(GlobalNewsListResponse.DataBean.ConListBean data) {
		currentBean = data;
		if (TextUtils.isEmpty(data.conTitle)) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(data.conTitle);
		}

		if (currentBean != null && currentBean.url != null && URLUtil.isNetworkUrl(currentBean.url)) {
			moreButton.setVisibility(View.VISIBLE);
		} else {
			moreButton.setVisibility(View.GONE);
		}

		// Cleared and refilled on every bind so that rows from an earlier bean do not stay when
		// the holder is reused.
		items.clear();

		NewsListAdapter adapter = new NewsListAdapter(context, "", items, null);

		// Null or empty articles leave the nested list empty.
		if (data.articles != null && data.articles.size() > 0) items.addAll(data.articles);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		moreButton.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_more:
				openItem(currentBean);
				break;
			default:
				break;
		}
	}

	/**
	 * Items are cast to ConListBean, so every entry in items must be of that type.
	 */
	private void openItem(Object item) {
		if (item == null) return;
		// Only "UC" content with a non-empty url opens a page; any other non-null item is still
		// reported below.
		if ("UC".equals(((GlobalNewsListResponse.DataBean.ConListBean) item).conType)) {
			GlobalNewsListResponse.DataBean.ConListBean bean = (GlobalNewsListResponse.DataBean.ConListBean) item;
			if (!TextUtils.isEmpty(bean.url)) {
				Intent intent = new Intent(context, AdvAndNewsActivity.class);
				intent.putExtra("param_title", "");
				intent.putExtra("param_fromnews", true);
				intent.putExtra("param_showtittle", false);
				intent.putExtra("param_url", bean.url);
				intent.putExtra("url", bean.url);

				intent.putExtra("contype", bean.conType);

				// Ads send report type "2" and other content sends "1".
				if ("1".equals(bean.isAd)) {
					intent.putExtra("reportType", "2");
				} else {
					intent.putExtra("reportType", "1");
				}
				intent.putExtra("aid", bean.conCode);
				intent.putExtra("pid", bean.pid);

				// Non-ads carry the channel in the label, so a channelId of 5 gives "click_5".
				if ("1".equals(bean.isAd)) {
					intent.putExtra("label", "click");
				} else {
					intent.putExtra("label", "click_" + channelId);
				}
				intent.putExtra("recoid", bean.recoid);
				intent.putExtra("channelId", channelId);
				intent.putExtra("itemType", bean.itemType);
				intent.putExtra("artiTags", bean.artiTags);
				intent.putExtra("artiCate", bean.artiCate);

				context.startActivity(intent);
			}
		}
		reportClick(item);
	}

	//获取广告点击率统计的广告类型参数值
	private String adTypeOf(GlobalNewsListResponse.DataBean.ConListBean b) {
		if (b != null) {
			// A video flag of "true", in any letter case, wins over adType, so a video ad with
			// adType "3" still reports "8". With neither set, the result is "".
			if (!TextUtils.isEmpty(b.hasVideo) && b.hasVideo.equalsIgnoreCase("true")) {
				return "8";
			}
			if (!TextUtils.isEmpty(b.adType)) {
				return b.adType;
			}
		}
		return "";
	}

	private void reportClick(Object object) {
		if (object == null) return;
		GlobalNewsListResponse.DataBean.ConListBean bean = (GlobalNewsListResponse.DataBean.ConListBean) object;
		// Ads go to CLICK_SRV_AD with an optional statisticId. Everything else is recorded as
		// CLICK_SRV_NEWS with only src and type.
		if ("1".equals(bean.isAd)) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("src", bean.conType);
				jo.put("type", adTypeOf(bean));
				if (!TextUtils.isEmpty(bean.staId)) {
					jo.put("statisticId", bean.staId);
				}
				ActionRecorder.recordActionWithData(DataRecordType.Actions.CLICK_SRV_AD, jo.toString());
			} catch (JSONException ex) {
				Lg.e("JSONException", ex);
			} catch (Exception ex) {
				Lg.e("Exception", ex);
			}
		} else {
			try {
				JSONObject jo = new JSONObject();
				jo.put("src", bean.conType);
				jo.put("type", adTypeOf(bean));
				ActionRecorder.recordActionWithData(DataRecordType.Actions.CLICK_SRV_NEWS, jo.toString());
			} catch (JSONException ex) {
				Lg.e("JSONException", ex);
			} catch (Exception ex) {
				Lg.e("Exception", ex);
			}
		}
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int dataSize = items.size();
		Lg.d("dataSize::" + dataSize + " position::" + position);
		Object item = null;
		// Positions at or past the size of items, such as rows not backed by items, are ignored.
		if (position < dataSize) item = items.get(position);
		if (item != null) {
			openItem(item);
		}

	}
}
