// Stand-in for the Weex SDK's JS exception report (com.taobao.weex.common).
package com.taobao.weex.common;

public class WXJSExceptionInfo {
    private final String mException;

    public WXJSExceptionInfo(String exception) { mException = exception; }

    @Override
    public String toString() { return "WXJSExceptionInfo{" + mException + "}"; }
}
