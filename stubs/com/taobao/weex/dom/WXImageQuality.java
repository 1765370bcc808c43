// Stand-in for the Weex SDK's image quality enum (com.taobao.weex.dom).
package com.taobao.weex.dom;

public enum WXImageQuality { }
