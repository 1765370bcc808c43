/*
 * Clickable span built from a URL and a Context that passes the URL to Router.handleUrl when
 * tapped, drawing its text in the paint's link colour without an underline.
 */
package com.garlevo.app.core.control.edit.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.garlevo.app.utility.router.Router;

/**
 * 展示html代码 url
 * span点开的样式特点：链接颜色，去掉下划线
 *
 *
 */
public class HtmlLinkURLSpan extends ClickableSpan {
	private final View.OnClickListener mOnClickListener;

	public HtmlLinkURLSpan(final String url, final Context context) {
		// The lambda captures url and context, so the span holds that Context for as long as the
		// span itself is kept.
		mOnClickListener = view -> Router.handleUrl(url, context);
	}

	@Override
	public void updateDrawState(@NonNull TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View view) {
		if (this.mOnClickListener != null) {
			this.mOnClickListener.onClick(view);
		}

	}
}
