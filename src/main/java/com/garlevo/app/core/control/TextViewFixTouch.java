/*
 * A TextView that renders an HTML string with clickable links while letting taps on plain text
 * fall through to its parent. setTextViewHTML parses the HTML, installs LocalLinkMovementMethod
 * and rebuilds the text, keeping only link and foreground-colour spans, with links rewrapped as
 * HtmlLinkURLSpan. On each touch, onTouchEvent clears linkHit, the movement method sets it when
 * the touch lands on a ClickableSpan, and the view reports the event as handled only in that case.
 */
package com.garlevo.app.core.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garlevo.app.core.control.edit.span.HtmlLinkURLSpan;

@SuppressLint("AppCompatCustomView")
public class TextViewFixTouch extends TextView {

    /**
     * While true, onTouchEvent returns linkHit instead of the TextView's own result, so touches on
     * plain text are not consumed.
     */
    boolean dontConsumeNonUrlClicks = true;
    boolean linkHit;

    public TextViewFixTouch(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before super runs, because super passes the event to the movement method, which
        // may set it.
        linkHit = false;
        boolean res = super.onTouchEvent(event);

        return dontConsumeNonUrlClicks ? linkHit : res;
    }

    public void setTextViewHTML(String text) {
        // Null or empty input leaves the current text unchanged.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        CharSequence sequence = Html.fromHtml(text);
        SpannableString strBuffer = new SpannableString(sequence);
        Object[] objects = strBuffer.getSpans(0, strBuffer.length(), Object.class);
        // HTML that yields no spans is shown as it is, without the link movement method.
        if (objects == null || objects.length == 0) {
            setText(sequence);
            return;
        }

        setText(sequence);
        // Installing a movement method makes the view hold its text as a Spannable, which the next
        // step checks for.
        setMovementMethod(LocalLinkMovementMethod.getInstance());

        CharSequence text2 = getText();
        if (text2 instanceof Spannable) {
            Spannable span = (Spannable) text2;
            SpannableStringBuilder style = new SpannableStringBuilder(span);
            // Drops every span and then re-adds only URL and foreground-colour spans, at the
            // offsets their original span objects occupy in the displayed text. Other formatting,
            // such as bold, is lost.
            style.clearSpans();
            for (Object obj : objects) {
                if (obj instanceof URLSpan) {
                    URLSpan url = (URLSpan) obj;
                    HtmlLinkURLSpan myURLSpan = new HtmlLinkURLSpan(url.getURL(), getContext());
                    style.setSpan(myURLSpan, span.getSpanStart(url), span.getSpanEnd(url),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (obj instanceof ForegroundColorSpan) {
                    ForegroundColorSpan url = (ForegroundColorSpan) obj;
                    style.setSpan(url, span.getSpanStart(url), span.getSpanEnd(url),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            setText(style);
        }


    }

    /**
     * One shared instance. It keeps no per-view state, and each result goes into the touched
     * view's linkHit.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        static LocalLinkMovementMethod sInstance;

        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new LocalLinkMovementMethod();

            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {

            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch point to a character offset. For example, a touch at x=50
                // with 10 px of left padding and no scroll gives x=40; the line is then found from
                // y, and the nearest character on that line from x.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    // DOWN only highlights the link and the click fires on UP. Returning true for
                    // DOWN is what lets this view receive the UP that follows.
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }

                    if (widget instanceof TextViewFixTouch)
                        ((TextViewFixTouch) widget).linkHit = true;
                    return true;
                } else {
                    // Off a link, this clears any highlight, lets Touch handle scrolling, and
                    // reports the event as not handled.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            // Moves and all other actions go straight to Touch for scrolling.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    public TextViewFixTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
