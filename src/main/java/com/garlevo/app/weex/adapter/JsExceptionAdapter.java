/*
 * Receives JavaScript exceptions reported by the Weex SDK and logs each non-null one under the tag
 * JSException, without handling it further.
 */
package com.garlevo.app.weex.adapter;

import com.garlevo.app.utility.log.LoggerTool;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.common.WXJSExceptionInfo;

public class JsExceptionAdapter implements IWXJSExceptionAdapter {
    @Override
    public void onJSException(WXJSExceptionInfo wxjsExceptionInfo) {
        if (wxjsExceptionInfo != null) {
            LoggerTool.e("JSException", wxjsExceptionInfo);
        }
    }
}
