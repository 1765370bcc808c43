/*
 * Shows the "text" property as rich text in a TextView and reports taps on it back to Weex. The
 * host view is given LinkMovementMethod so clickable spans inside the text can receive touches.
 * setData parses the string with RichTextParser in WEEX mode and passes a listener. When a parsed
 * part is tapped, the listener fires an "onclick" event whose params map holds the clicked value
 * under "value".
 */
package com.garlevo.app.weex.component;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garlevo.app.weex.util.ClickListener;
import com.garlevo.app.weex.util.RichTextParser;
import com.garlevo.app.weex.util.RichTextParser.RichTextSource;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * lazyload is set to false on the component annotation.
 */
@Component(lazyload = false)
public class HLRichTextComponent extends WXComponent<TextView> {


    public HLRichTextComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public HLRichTextComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public HLRichTextComponent(WXSDKInstance instance, BasicComponentData basicComponentData, WXVContainer parent, boolean isLazy) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public HLRichTextComponent(WXSDKInstance instance, WXVContainer parent, String ref, boolean lazy, BasicComponentData basicComponentData) {
        super(instance, parent, ref, lazy, basicComponentData);
    }

    public HLRichTextComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected TextView initComponentHostView(@NonNull Context context) {
        TextView textView = new TextView(context);
        // Without a movement method, a TextView does not pass touches to clickable spans, so the
        // parsed links would never call the listener.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    @WXComponentProp(name = "text")
    public void setData(String text) {

        TextView textView = getHostView();
        // A transparent highlight keeps a tapped span from showing a coloured background while it
        // is pressed.
        textView.setHighlightColor(textView.getContext().getResources().getColor(android.R.color.transparent));

        CharSequence spanned = RichTextParser.parse(text, RichTextSource.WEEX, new ClickListener() {
            @Override
            public void onClick(String event) {
                // A new map is built on each click, so every event carries only the value of the
                // span that was tapped.
                Map<String, Object> params = new HashMap<>();
                params.put("value", event);
                fireEvent("onclick", params);
            }
        });
        textView.setText(spanned);

    }
}
