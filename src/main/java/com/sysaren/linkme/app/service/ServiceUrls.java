/*
 * Builds endpoint URLs by appending fixed paths to base URLs read from PAWifiConfig on each call;
 * getVpnFreeUseAppUrl uses the account base and the other four methods use the CMS base.
 */
package com.sysaren.linkme.app.service;

import com.sysaren.linkme.immutable.PAWifiConfig;

public class ServiceUrls {

	public static String getVpnFreeUseAppUrl() {
		return  PAWifiConfig.getPawfAccountUrl() +"/vpn/vpnFreUseApp";
	}

	public static String getLoveAppInfoUrl() {

		return  PAWifiConfig.getCmsUrl() +"/cms/getLoveLyAppInfo";
	}
	
	public static String getSelectedServiceUrl() {
		return PAWifiConfig.getCmsUrl() +"/cms/getSelectedService";
	}
	
	public static String getGeneralContentUrl() {
		return PAWifiConfig.getCmsUrl() +"/cms/generalGetContent";
	}
	
	public static String getUploadClientEventUrl() {
		return PAWifiConfig.getCmsUrl() +"/cms/common/uploadClientEvent";
	}
}
