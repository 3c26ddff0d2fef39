package com.sysaren.linkme.app.service;

import com.sysaren.linkme.app.service.resp.ServiceAppInfoResponse;
import com.sysaren.linkme.lib.trans.entity.TransNode;

public class ServiceAppCallbacks {
	
	/**
	 * Package-private listener for service app status. Full item updates and progress-only updates
	 * both carry the item's position.
	 */
	interface AppStatusListener {
		
		void reportData(TransNode.TransStatus status, ServiceAppInfoResponse.AppInfo app);
		
		/**
         * 更新单个数据
         *
         * @param newData
         */
        void updateItem(ServiceAppInfoResponse.AppInfo newData, int position);

        void updateItemProgress(ServiceAppInfoResponse.AppInfo newData, int position);
		
	}
}
