/*
 * Shows an agreement checkbox beside two links, as one centered horizontal row inflated from a
 * layout. A click on either link hands a fixed address to Router along with this view's context.
 * The checkbox gets one internal listener when the view is built, and that listener relays each
 * change to the external listener stored at that moment. isAgreed reads the checkbox itself rather
 * than a saved flag.
 */
package com.garlevo.app.business.account.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.garlevo.app.utility.router.Router;
import com.tianmao.hlcd.R;

/**
 * 协议View
 */
public class AgreementView extends LinearLayout {
    private CheckBox checkBox;

    /**
     * 监听改变事件
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public AgreementView(Context context) {
        super(context);
        initView();
    }

    public AgreementView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AgreementView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 设定选中状态改变监听
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * 是否同意协议
     */
    public boolean isAgreed() {
        return checkBox.isChecked();
    }

    /**
     * Every constructor calls this, so checkBox is assigned before isAgreed can run.
     */
    private void initView() {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);

        // Inflates with this view as the parent, so the layout's children are attached here and
        // the findViewById calls below can find them.
        LinearLayout.inflate(getContext(), R.layout.layout_agreement, this);

        findViewById(R.id.tv_agreement_link)
                .setOnClickListener((e) -> {
                    Router.handleUrl("http://service.example/saas/statement/service/app/agreement", getContext());
                });

        findViewById(R.id.tv_secret_link)
                .setOnClickListener((e) -> {
                    Router.handleUrl("http://service.example/saas/statement/app/secret", getContext());
                });

        checkBox = findViewById(R.id.cb);
        // Reads the field when the event fires rather than capturing it, so a listener set or
        // replaced after construction takes effect without rewiring.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }
}
