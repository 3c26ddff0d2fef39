/*
 * Supplies the pages of a ViewPager, one per CityRecord, as fragments whose state the
 * FragmentManager can save and restore. A record whose pinyin field is a network url becomes a
 * ServiceWebViewFragment loading that url, and any other record becomes a NewsFragment given the
 * record itself. Because getItemPosition always returns POSITION_NONE, setChannels rebuilds every
 * page.
 */
package com.sysaren.linkme.app.service.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.sysaren.linkme.app.service.NewsFragment;
import com.sysaren.linkme.app.service.ServiceWebViewFragment;
import com.sysaren.linkme.immutable.log.Lg;

import java.util.ArrayList;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<CityRecord> channels;
    private Fragment currentFragment;

    public NewsPagerAdapter(FragmentManager fm, ArrayList<CityRecord> channels) {
        super(fm);
        this.channels = channels;
    }

    public void setChannels(ArrayList<CityRecord> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    /**
     * A NullPointerException from the base implementation is logged and swallowed instead of
     * propagating.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            Lg.e("NullPointerException:", nullPointerException);
        }
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    /**
     * If the guard fails, the fragment created by the previous call is returned again, or null
     * before any call has created one.
     */
    @Override
    public Fragment getItem(int i) {
        if (channels != null && channels.size() > 0 && i < channels.size() && channels.get(i)!=null) {
            if (!TextUtils.isEmpty(channels.get(i).pinyin) && URLUtil.isNetworkUrl(channels.get(i).pinyin)) {
                currentFragment = new ServiceWebViewFragment();
            } else {
                currentFragment = new NewsFragment();
            }
        }

        return currentFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return channels.get(position).code;
    }

    /**
     * The url or record is applied on every call, so fragments restored from saved state receive
     * it as well as fragments newly made by getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = null;
        if(channels!=null && channels.size()>0 && channels.get(position)!=null) {
            if (super.instantiateItem(container, position) instanceof ServiceWebViewFragment) {
                fragment = (ServiceWebViewFragment) super.instantiateItem(container, position);
                if (!TextUtils.isEmpty(channels.get(position).pinyin)) {
                    ((ServiceWebViewFragment) fragment).setUrl(channels.get(position).pinyin);
                }
            } else if (super.instantiateItem(container, position) instanceof NewsFragment) {
                fragment = (NewsFragment) super.instantiateItem(container, position);
                ((NewsFragment) fragment).setChannelItem(channels.get(position));
            }
        }
        return fragment;
    }
}
