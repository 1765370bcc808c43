// Stand-in for the Weex SDK's InitConfig (com.taobao.weex): holds the HTTP adapter handed to WXSDKEngine.initialize.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;

public class InitConfig {
    private IWXHttpAdapter httpAdapter;

    public IWXHttpAdapter getHttpAdapter() { return httpAdapter; }

    public static class Builder {
        private final InitConfig config = new InitConfig();
        /**
         * This and setJSExceptionAdapter drop the adapter, unlike Weex, which keeps it.
         */
        public Builder setImgAdapter(IWXImgLoaderAdapter a) { return this; }
        public Builder setJSExceptionAdapter(IWXJSExceptionAdapter a) { return this; }
        public Builder setHttpAdapter(IWXHttpAdapter a) { config.httpAdapter = a; return this; }
        public InitConfig build() { return config; }
    }
}
