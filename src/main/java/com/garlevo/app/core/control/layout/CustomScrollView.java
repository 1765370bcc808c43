/*
 * A ScrollView that can have touch scrolling switched off and that reports its scroll position to
 * optional callbacks. Every scroll change is forwarded raw, then classified as reaching the
 * bottom, being back at the top, or in between, with isScrollToStart updated to match. Over-scroll
 * events are forwarded separately. Each callback is a single field, so setting a new one replaces
 * the previous one.
 */
package com.garlevo.app.core.control.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.garlevo.app.utility.log.LoggerTool;

public class CustomScrollView extends ScrollView {

  /**
   * When false, onTouchEvent declines every touch, so the user cannot drag the view.
   */
  private boolean canScroll = true;
  private OnVerticalScrollChanged mOnVerticalScrollChanged;
  private OnOverScrolled mOnOverScrolled;
  /**
   * Starts true and is rewritten on every scroll change, so a value given to setScrollToStart
   * lasts only until the next scroll.
   */
  private boolean isScrollToStart = true;
  private OnScrollListener listener;

  public OnOverScrolled getOnOverScrolled() {
    return mOnOverScrolled;
  }

  public OnVerticalScrollChanged getOnVerticalScrollChanged() {
    return mOnVerticalScrollChanged;
  }

  public boolean isCanScroll() {
    return canScroll;
  }

  public boolean isScrollToStart() {
    return isScrollToStart;
  }

  public CustomScrollView(Context context) {
    this(context, null);
  }

  public CustomScrollView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * canScroll 为false时，禁止scrollview滑动
   *
   * @see ScrollView#onTouchEvent(MotionEvent)
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (canScroll) {
      return super.onTouchEvent(ev);
    }
    return false;
  }


  public void setCanScroll(boolean canScroll) {
    this.canScroll = canScroll;
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    if (mOnVerticalScrollChanged != null) {
      mOnVerticalScrollChanged.onScrollChanged(l, t, oldl, oldt);
    }
    // Cleared first so that only the top-of-content branch below can set it back to true.
    isScrollToStart = false;
    // Assumes the view holds a child at index 0; the bottom test runs first, so content no taller
    // than the view (for example child 600, height 800, t 0) reports bottom and never start.
    if (t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
      LoggerTool.d("onScrollToBottom");
      if (listener != null) {
        listener.onScrollToBottom();
      }
    } else if (getScrollY() <= 0) {
      LoggerTool.d("onScrollToStart");
      isScrollToStart = true;
      if (listener != null) {
        listener.onScrollToStart();
      }
    } else {
      if (listener != null) {
        // Called for every scroll change that is neither bottom nor top.
        listener.noNotScrollToStart();
      }
    }
  }

  @Override
  protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    LoggerTool.d("onOverScrolled");
    if (mOnOverScrolled != null) {
      mOnOverScrolled.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
  }

  /**
   * Lets a caller force the flag, for example after scrolling programmatically, until the next
   * scroll change overwrites it.
   */
  public void setScrollToStart(boolean scrollToStart) {
    isScrollToStart = scrollToStart;
  }

  public void setOnVerticalScrollChanged(
    OnVerticalScrollChanged onVerticalScrollChanged) {
    mOnVerticalScrollChanged = onVerticalScrollChanged;
  }

  public interface OnVerticalScrollChanged {
    void onScrollChanged(int l, int t, int oldl, int oldt);
  }

  public void setOnOverScrolled(OnOverScrolled onOverScrolled) {
    mOnOverScrolled = onOverScrolled;
  }

  public interface OnOverScrolled {
    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
  }

  public void setScrollListener(OnScrollListener listener) {
    this.listener = listener;
  }

  public interface OnScrollListener {
    void onScrollToStart();

    void onScrollToBottom();

    void noNotScrollToStart();
  }
}
