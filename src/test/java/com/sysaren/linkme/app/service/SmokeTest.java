package com.sysaren.linkme.app.service;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.sysaren.linkme.host.HostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends HostTestBase {
    @Test
    public void tabs() throws Exception {
        final HostActivity a = Robolectric.buildActivity(HostActivity.class).setup().get();
        waitUntil("tabs", () -> {
            ViewPager vp = a.findViewById(R.id.vp_pager);
            return vp.getAdapter() != null && vp.getAdapter().getCount() == 4;
        });
        ViewPager vp = a.findViewById(R.id.vp_pager);
        assertEquals("北京", vp.getAdapter().getPageTitle(1).toString());
    }
}
