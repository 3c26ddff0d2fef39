// Stand-in for the host's request callback.
package com.sysaren.linkme.lib.net;

public interface IRequestCallBack<T> {
    void onResponse(BaseStatus status, T response);
}
