// Stand-in for the Weex SDK's JS exception hook (com.taobao.weex.adapter).
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXJSExceptionInfo;

public interface IWXJSExceptionAdapter {
    void onJSException(WXJSExceptionInfo info);
}
