package com.sysaren.linkme.app.service.adapter;

/**
 * One entry of the local channel's banner grid, from CMS column SRV_LOCAL_NEWS.
 */
public class Banner {
    public String imageUrl;
    public String title;
    public String code;
    public String statisticId;
    public String url; // 点击跳转地址
}
