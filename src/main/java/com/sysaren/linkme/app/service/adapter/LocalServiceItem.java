/*
 * Serializable data for one local service; LocalServiceAdapter reads only its title and iconUrl.
 */
package com.sysaren.linkme.app.service.adapter;

import java.io.Serializable;

public class  LocalServiceItem implements Serializable{

    public  String key;
    public  String iconUrl; //图标
    public  String title; //标题
    public  String subtitle;
    public String extra;
    

}
