// Stand-in for the Weex SDK's component data (com.taobao.weex.ui.action): the component's ref.
package com.taobao.weex.ui.action;

public class BasicComponentData {
    public final String mRef;

    public BasicComponentData(String ref, String componentType) {
        mRef = ref;
    }
}
