// Stand-in for the Weex SDK's render strategy enum (com.taobao.weex.common).
package com.taobao.weex.common;

public enum WXRenderStrategy { APPEND_ONCE }
