// Stand-in for the Weex SDK's JS exception report (com.taobao.weex.common).
package com.taobao.weex.common;

public class WXJSExceptionInfo {
}
