// Stand-in for the Baidu face SDK's licence init callback (com.baidu.idl.face.platform.listener).
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
