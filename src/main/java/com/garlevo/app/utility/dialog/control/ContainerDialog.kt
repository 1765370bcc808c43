/*
 * Shows a list or any custom view inside a fixed container layout, as a transparent full-width
 * window. Call setDialogGravity and setContentBackground before setContentView, because
 * setContentView reads the gravity when it styles the window and positions the content.
 * setContentView adds the view to the container, sets the window gravity, width and background,
 * and then caps the height with applyMaxHeight. A second call appends another view rather than
 * replacing the first.
 */
package com.garlevo.app.utility.dialog.control

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import com.garlevo.app.AppContext
import com.garlevo.app.util.DeviceUtils
import com.tianmao.hlcd.R

/**
 * 容器Dialog（用来放列表、自定义视图）
 *
 */
class ContainerDialog(context: Context) : Dialog(context) {

    /**
     * Defaults to centred placement when setDialogGravity is not called.
     */
    private var gravity = Gravity.CENTER
    private lateinit var contentLayout: LinearLayout
    private lateinit var headerImage: ImageView
    private lateinit var rootView: View

    init {
        initViews()
    }

    private fun initViews() {
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(true)

        // create view
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_container, null)
        contentLayout = rootView.findViewById(R.id.lay_content)
        headerImage = rootView.findViewById(R.id.iv_header)
    }

    override fun setContentView(view: View) {
        // 先从原来的父布局中移除
        view.parent.let {
            (it as? ViewGroup)?.removeView(view)
        }
        if (view is ListView) {
            view.dividerHeight = 0
            view.cacheColorHint = view.context.resources.getColor(android.R.color.transparent)
            view.setSelector(R.drawable.bg_list_item_selector_normal)
        }
        // -1 and -2 mean MATCH_PARENT width and WRAP_CONTENT height.
        contentLayout.addView(view, LinearLayout.LayoutParams(-1, -2))

        // 如果是底部，则底部边距与左边距一致
        if (gravity == Gravity.BOTTOM) {
            // Only margin-type layout params are changed; other types leave the margins as they
            // were.
            val layoutParams = contentLayout.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.apply {
                this.bottomMargin = layoutParams.leftMargin
            }
            contentLayout.layoutParams = layoutParams
        }

        // The inflated root, not the passed view, becomes the dialog content, sized full width and
        // wrap height.
        super.setContentView(rootView, WindowManager.LayoutParams(-1, -2))
        val win = window
        if (win != null) {
            // 窗口背景透明
            win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            win.setGravity(gravity)


            val lp = win.attributes
            lp.gravity = gravity
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            win.setAttributes(lp)

            // content padding
            val decor = win.decorView
            decor?.setPadding(0, 0, 0, 0)
        }

        applyMaxHeight(this, rootView)
    }

    /**
     * 设置ContainerDialog的最大高度为 2/3 屏幕高度
     */
    private fun applyMaxHeight(dialog: Dialog, view: View) {
        // With a 1920 px screen the limit is 1280 px. A large AT_MOST height measure gives the
        // content's natural height, with every list row counted.
        val maxHeight = DeviceUtils.getScreenHeight(AppContext.getApplication()) * 2 / 3
        view.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        )
        // 内容高度超过最大高度时，限制窗口高度
        if (view.measuredHeight > maxHeight) {
            // When the content fits, height goes back to wrap so a short list doesn't leave blank
            // space.
            dialog.window?.attributes?.apply { height = maxHeight }
        } else {
            dialog.window?.attributes?.apply { height = WindowManager.LayoutParams.WRAP_CONTENT }
        }
    }

    fun setContentBackground(resId: Int?) {
        // Null keeps the container's current background.
        resId?.let {
            contentLayout.setBackgroundResource(resId)
        }
    }

    fun setDialogGravity(gravity: Int) {
        this.gravity = gravity
    }

}
