/*
 * Adds no fields to PAResponse; only a distinct response type.
 */
package com.sysaren.linkme.app.service.resp;

import com.sysaren.linkme.lib.bisnet.PAResponse;

public class CollectUserInfoResponse extends PAResponse {

}
