/*
 * Concrete page that uses the inherited layout and behaviour and reads its title view from
 * tv_title.
 */
package com.garlevo.app.jrpc.page.web;

import android.os.Bundle;
import android.widget.TextView;

import com.tianmao.hlcd.R;

public class JSNativeWebViewActivity extends AbstractNativeWebViewActivity {
    @Override
    public TextView getTitleView() {
        return (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
