// Stand-in for the Weex SDK's image strategy (com.taobao.weex.common): opaque.
package com.taobao.weex.common;

public class WXImageStrategy {}
