// Stand-in for the Weex SDK's HTTP hook (com.taobao.weex.adapter), reduced to a blocking fetch of a bundle.
package com.taobao.weex.adapter;

import java.io.IOException;

public interface IWXHttpAdapter {
    String sendRequest(String url) throws IOException;
}
