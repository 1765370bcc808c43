/*
 * Builds, shows and dismisses the app's dialogs: loading spinners, bottom action sheets,
 * confirm/cancel dialogs and button-list dialogs. Most builders first resolve a usable Activity,
 * either from the given context or from the top of ActivityStackManager. They then wrap a content
 * view in a ContainerDialog through createDialog. Display goes through showDialog, which shows a
 * dialog only when its base context is a live Activity and, on a BaseFragmentActivity, records it
 * in mDialogMap. Generated buttons close the dialog through dismissDialog and forward the click to
 * the caller's listener, with the order varying between builders.
 */
package com.garlevo.app.util.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface.OnCancelListener
import android.content.DialogInterface.OnDismissListener
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Html
import android.text.Spannable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import com.garlevo.app.core.base.BaseFragmentActivity
import com.garlevo.app.core.control.actionsheet.ActionSheetItemContainerView
import com.garlevo.app.core.control.actionsheet.ActionSheetItemContainerView.OnActionItemClickListener
import com.garlevo.app.core.control.ktx.addViewFocus
import com.garlevo.app.core.control.layout.WaitAniLayout
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.util.dialog.model.DialogContent
import com.garlevo.app.extensions.NumberUtils
import com.garlevo.app.extensions.ParseUtils
import com.garlevo.app.utility.dialog.control.ConfirmCancelView
import com.garlevo.app.utility.dialog.control.ContainerDialog
import com.garlevo.app.util.CollectionUtils
import com.garlevo.app.util.TouchFeedbackUtils
import com.garlevo.app.util.font.UiUtils
import com.tianmao.hlcd.R

object DialogUtil {
    @JvmStatic
    fun createLoadingDialog(activity: Activity?, cancel: Boolean, text: String?): Dialog? {
        // Returns null when called off the main thread, so callers must null-check the result
        // before showing it.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return null
        }
        if (activity == null) return null
        val loadingDialog = Dialog(activity, R.style.LoadingDailog)
        // The cancel flag only governs back-key cancelling, because the next lines always turn off
        // cancel-on-touch-outside.
        loadingDialog.setCancelable(cancel)
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //设计的消失dialog
        loadingDialog.setCanceledOnTouchOutside(false)

        val layout = LayoutInflater.from(activity)
            .inflate(R.layout.normal_loading, null)

        val msg = layout.findViewById<TextView>(R.id.message1)

        // A null or empty text hides the message row, leaving only the loading layout visible.
        if (text.isNullOrEmpty()) {
            msg.visibility = View.GONE
        } else {
            msg.visibility = View.VISIBLE
            msg.text = text
        }
        val mIvClose = layout.findViewById<View>(R.id.iv_close)
        // The close view gets a tag and touch feedback here, but no click listener is set on it in
        // this method.
        mIvClose.tag = "tag_btn_close"
        TouchFeedbackUtils.attachTouchFeedback(mIvClose)
        loadingDialog.setContentView(layout)
        loadingDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Returned without being shown; the caller decides when to show it.
        return loadingDialog
    }

    @JvmStatic
    fun createActionSheet(titleTexts: List<DialogContent>,
                          dialogTitle: String?,
                          itemClick: OnActionItemClickListener?): Dialog? {
        // With no arguments, resolveActivity falls back to the top of the activity stack and
        // yields null if there is none or it is finishing.
        val activity = resolveActivity() ?: return null
        val actionSheetItemContainerView = ActionSheetItemContainerView(activity)
        actionSheetItemContainerView.initActionSheetList(titleTexts, dialogTitle)
        val dialog = createDialog(activity, actionSheetItemContainerView, Gravity.BOTTOM) ?: return null
        // The sheet is dismissed before the caller's listener runs; showActionSheet uses the
        // reverse order.
        actionSheetItemContainerView.setOnActionItemClickListener { itemContainerView, dialogContent, position ->
            dismissDialog(dialog)
            itemClick?.onClick(itemContainerView, dialogContent, position)
        }
        // Shown here and also returned, so the caller can dismiss it later.
        showDialog(dialog)
        return dialog
    }

    @JvmStatic
    fun showActionSheet(titleTexts: List<DialogContent>,
                        dialogTitle: String?,
                        itemClick: OnActionItemClickListener?) {
        val activity = resolveActivity() ?: return
        val headView = ActionSheetItemContainerView(activity)
        headView.initActionSheetList(titleTexts, dialogTitle)
        val dialog = DialogUtil.createDialog(activity, headView, Gravity.BOTTOM) ?: return
        // The caller's callback runs while the sheet is still showing, and the dismissal follows
        // it.
        headView.setOnActionItemClickListener { itemContainerView, dialogContent, position ->
            itemClick?.onClick(itemContainerView, dialogContent, position)
            dismissDialog(dialog)
        }
        DialogUtil.showDialog(dialog)
    }

    @JvmStatic
    fun showTableActionSheet(titleTexts: List<DialogContent>,
                             dialogTitle: String?,
                             itemClick: OnActionItemClickListener?,
                             selectItemValue: String?) {
        val activity = resolveActivity() ?: return
        val headView = ActionSheetItemContainerView(activity)
        // The selected value is parsed to an int with -1 as the default, e.g. "2" passes 2.
        headView.initTableActionSheetList(titleTexts, dialogTitle, ParseUtils.parseIntOrDefault(selectItemValue, -1))
        // Unlike the other sheets, a null dialog does not return early here; the click listener
        // and the show call each guard against null instead.
        val dialog = createDialog(activity, headView, Gravity.BOTTOM)
        headView.setOnTableItemClickListener { itemContainerView, dialogContent, position ->
            dialog?.let { dismissDialog(dialog) }
            itemClick?.onClick(itemContainerView, dialogContent, position)
        }
        if (dialog != null){
            showDialog(dialog)
        }


    }

    @JvmStatic
    fun showConfirmCancelDialog(
        context: Context?,
        title: String? = null,
        message: CharSequence? = null,
        leftBtnText: CharSequence? = null,
        leftBtnClickListener: View.OnClickListener? = null,
        rightBtnText: CharSequence? = null,
        rightBtnClickListener: View.OnClickListener? = null,
        backClickListener: View.OnClickListener? = null,
        clickOutsideCancelled: OnCancelListener? = null,
    ) {
        // The dismiss listener stays null, and the cancelable flag and close icon keep their
        // default of true.
        val dialog = createConfirmCancelDialog(
            context,
            title,
            message,
            leftBtnText,
            leftBtnClickListener,
            rightBtnText,
            rightBtnClickListener,
            backClickListener,
            clickOutsideCancelled
        )
        // A null result from a dead or missing context is tolerated, because showDialog ignores
        // null.
        showDialog(dialog)
    }

    @JvmStatic
    fun createConfirmCancelDialog(
        context: Context?,
        title: String? = null,
        message: CharSequence? = null,
        leftBtnText: CharSequence? = null,
        leftBtnClickListener: View.OnClickListener? = null,
        rightBtnText: CharSequence? = null,
        rightBtnClickListener: View.OnClickListener? = null,
        backClickListener: View.OnClickListener? = null,
        clickOutsideCancelled: OnCancelListener? = null,
        dismissListener: OnDismissListener? = null,
        isCancelable: Boolean = true,
        showCloseIcon: Boolean = true,
    ): Dialog? {
        // useFallback is false, so only a context that is itself a non-finishing Activity is
        // accepted; any other context returns null instead of using the stack top.
        val activity = context?.let { resolveActivity(context,false) } ?: return null
        val view = ConfirmCancelView(activity)
        val dialog = createDialog(activity, view) ?: return null
        //是否可以取消对话框
        dialog.setCancelable(isCancelable)
        //点击外部是否可以关闭对话框
        dialog.setCanceledOnTouchOutside(isCancelable)
        // The cancel listener fires on back or outside-touch cancels, while a dismiss listener
        // fires on every dismissal, including button clicks.
        clickOutsideCancelled?.let { dialog.setOnCancelListener(it) }
        dismissListener?.let { dialog.setOnDismissListener(it) }

        view.setTitle(title)
        view.setMessage(message)
        // rightBtnText feeds setCancel and leftBtnText feeds setConfirm; each button dismisses the
        // dialog before calling the caller's listener.
        view.setCancel(rightBtnText) { v: View ->
            dismissDialog(dialog)
            rightBtnClickListener?.onClick(v)
        }
        view.setConfirm(leftBtnText) { v: View ->
            dismissDialog(dialog)
            leftBtnClickListener?.onClick(v)
        }
        // Controls whether the close icon is visible; its click dismisses the dialog and then
        // calls backClickListener.
        view.setCloseVisible(showCloseIcon) { v: View ->
            dismissDialog(dialog)
            backClickListener?.onClick(v)
        }
        // Returned unshown; showConfirmCancelDialog or the caller shows it.
        return dialog
    }

    /**
     * 解析当前应该获取的activity
     *
     * @param context     当前的context
     * @param useFallback 当context无效的时候是否需要当前栈顶的context
     * @return 可用的activity
     */
    @JvmStatic
    fun resolveActivity(context: Context? = null, useFallback: Boolean = true): Activity? {
        // A safe cast: only a context that is itself an Activity survives, and any other Context
        // becomes null.
        var activity = context as? Activity
        if (activity == null) {
            activity = if (useFallback) {
                ActivityStackManager.getInstance().getCurrentContext()
            } else {
                null
            }
        }
        // Finishing activities are rejected whether they came from the context or from the stack
        // fallback.
        return if (activity == null || activity.isFinishing) {
            null
        } else activity
    }

    /**
     * JvmOverloads lets Java callers pass one, two or three arguments, with the defaults filling
     * the rest.
     */
    @JvmOverloads
    @JvmStatic
    fun createDialog(context: Context?, contentView: View? = null, gravity: Int = Gravity.CENTER): Dialog? {
        if (context == null) {
            return null
        }
        val dialog = ContainerDialog(context)
        dialog.setDialogGravity(gravity)
        // With a null contentView, the dialog is returned without any content set.
        if (contentView != null) {
            dialog.setContentView(contentView)
        }
        dialog.setContentBackground(R.drawable.white_radius6)
        return dialog
    }

    @JvmStatic
    fun createWaitDialog(
        text: String?,
        context: Context?,
        cancelable: Boolean,
        onCancel: OnCancelListener?
    ): Dialog? {
        // The default fallback is used, so a non-Activity context resolves to the current
        // stack-top activity.
        val activity = resolveActivity(context) ?: return null

        val loadingDialog = Dialog(activity, R.style.LoadingDailog)
        loadingDialog.setCancelable(cancelable)
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        //设计的消失dialog
        loadingDialog.setCanceledOnTouchOutside(false)

        // onCancel may be null, in which case cancelling only dismisses the dialog.
        loadingDialog.setOnCancelListener(onCancel)
        val layout = LayoutInflater.from(activity)
            .inflate(R.layout.normal_loading, null)

        val msg = layout.findViewById<TextView>(R.id.message1)

        if (text.isNullOrEmpty()) {
            msg.visibility = View.GONE
        } else {
            msg.visibility = View.VISIBLE
            msg.text = text
        }
        val aniWaitLayout = layout.findViewById<WaitAniLayout>(R.id.aniWait)
        // Passes five drawables to WaitAniLayout, which runs its animation from them.
        aniWaitLayout.displayImgAni(
            listOf(
                activity.resources.getDrawable(R.drawable.plane_blue),
                activity.resources.getDrawable(R.drawable.train_blue),
                activity.resources.getDrawable(R.drawable.car_blue),
                activity.resources.getDrawable(R.drawable.shop_blue),
                activity.resources.getDrawable(R.drawable.hotel_blue)
            )
        )
        val mIvClose = layout.findViewById<View>(R.id.iv_close)
        // The close button is shown only for cancelable dialogs; it calls cancel(), so onCancel
        // fires before the dismissal.
        if (cancelable) {
            mIvClose.visibility = View.VISIBLE
            mIvClose.setOnClickListener { v: View ->
                loadingDialog.cancel()
            }
        } else {
            mIvClose.visibility = View.GONE
            mIvClose.setOnClickListener(null)
        }
        addViewFocus(mIvClose)
        loadingDialog.setContentView(layout)
        loadingDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Stops the animation on every dismissal, including cancels and close clicks, so it does
        // not keep running after the dialog is gone.
        loadingDialog.setOnDismissListener {
            aniWaitLayout?.runStopAni()
        }
        return loadingDialog
    }

    @JvmStatic
    fun showTextListDialog(
        tvList: List<TextView>?,
        title: String?,
        message: String?,
        bold: Boolean
    ): Dialog? {
        // The activity is resolved before the list check; a null or empty list returns null.
        val activity = resolveActivity() ?: return null
        if (tvList == null || tvList.isEmpty()) return null

        // One or two entries become a confirm/cancel dialog, and three or more become a bottom
        // button list.
        return when (tvList.size) {
            1, 2 -> {
                // With a single entry, tvRight is null, so the left button gets null text and its
                // click does nothing.
                val tvLeft = CollectionUtils.getOrNull(tvList, 0)
                val tvRight = CollectionUtils.getOrNull(tvList, 1)
                // The second TextView maps to the confirm (left) button and the first to the
                // cancel (right) button, e.g. [Cancel, OK] gives setConfirm "OK" and setCancel
                // "Cancel"; tvLeft is never null because the list has at least one entry.
                val dialog = createConfirmCancelDialog(activity,
                                                       title,
                                                       message = message,
                                                       leftBtnText = tvRight?.text,
                                                       leftBtnClickListener = View.OnClickListener { tvRight?.performClick() },
                                                       rightBtnText = tvLeft?.text.toString(),
                                                       rightBtnClickListener = View.OnClickListener { tvLeft?.performClick() },
                                                       clickOutsideCancelled = null,
                                                       dismissListener = null,
                                                       isCancelable = true,
                                                       showCloseIcon = true)
                // Shown with show() directly, bypassing showDialog, so this dialog is not recorded
                // in mDialogMap.
                dialog?.show()
                dialog
            }
            else -> {
                // Wrapping the title in a TextView sends createTextListDialog down its text-title
                // path.
                val title1 = TextView(activity).also { it.text = title }
                // The message is shown as the footer under the title.
                createTextListDialog(activity, tvList, title1, message, bold)
            }

        }
    }

    @SuppressLint("InflateParams")
    @JvmStatic
    fun createTextListDialog(
        context: Context,
        tvList: List<TextView>?,
        head: View?,
        footer: String?,
        bold: Boolean
    ): Dialog? {
        // Requires a live Activity; any other Context, or a destroyed or finishing activity,
        // returns null.
        if (!isContextAlive(context)) {
            return null
        }
        if (tvList == null || tvList.isEmpty()) {
            return null
        }

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_list_template, null)
        val headLayout = view.findViewById<LinearLayout>(R.id.lay_title)

        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvFooter = view.findViewById<TextView>(R.id.tv_prompt)
        val btnPanel = view.findViewById<LinearLayout>(R.id.lay_buttons)

        // A TextView head has its text copied into tv_title, and empty text leaves tv_title as
        // inflated. Any other view is inserted at index 0 of lay_title, and tv_title is hidden.
        head?.apply {
            if (head is TextView){
                val title = head.text.toString()
                if (title.isNotEmpty()){
                    tvTitle.text = title
                    tvTitle.visibility = View.VISIBLE
                }
            }else{
                tvTitle.visibility = View.GONE
                headLayout.addView(head,0)
            }
        }
        if (footer.isNullOrEmpty()){
            tvFooter.visibility = View.GONE
        }else{
            tvFooter.visibility = View.VISIBLE
            // Newlines are turned into <br> before HTML parsing, because fromHtml treats raw
            // newlines as whitespace. LinkMovementMethod makes the parsed links clickable.
            tvFooter.text = Html.fromHtml(footer.replace("\n", "<br>"))
            tvFooter.movementMethod = LinkMovementMethod.getInstance()
            if (tvFooter.text is Spannable) {
                UiUtils.setLinkedText(tvFooter.text as Spannable, context, tvFooter)
            }
        }

        // The header area is hidden only when there is no head and no footer; a TextView head with
        // empty text still keeps it.
        if (head == null && footer.isNullOrEmpty()){
            headLayout.visibility = View.GONE
        }

        val dialog = createDialog(context, view, Gravity.BOTTOM)
        // The margin is applied on all four sides of each button, and the padding only
        // horizontally.
        val margin = NumberUtils.toIntScaled(5)
        val padding = NumberUtils.toIntScaled(3)
        var i = 0
        val size = tvList.size
        for (tv in tvList) {
            val btn = TextView(context)
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.dialog_button_height)
            )
            lp.bottomMargin = margin
            lp.leftMargin = margin
            lp.rightMargin = margin
            lp.topMargin = margin
            btn.layoutParams = lp
            // 最后一个按钮使用取消样式
            btn.setBackgroundResource(if (i == size - 1) R.drawable.bg_cancel_button
            else R.drawable.bg_confirm_button)
            // For example, with four entries, indices 0 to 2 get the confirm background and index
            // 3 gets the cancel background.
            btn.gravity = Gravity.CENTER
            btn.setSingleLine(true)
            btn.ellipsize = TextUtils.TruncateAt.END
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            btn.setPadding(padding, 0, padding, 0)
            // Only the text is copied; clicking dismisses the dialog and then calls performClick
            // on the source TextView, so its own listener handles the action.
            btn.text = tv.text
            btn.setOnClickListener { v: View? ->
                dismissDialog(dialog)
                tv.performClick()
            }
            // The bold flag does not change the typeface; it only picks a fixed color instead of
            // copying the source's color state list.
            if (bold) {
                btn.setTextColor(-0x1)
            } else {
                btn.setTextColor(tv.textColors)
            }
            // The counter exists only to detect the last button for the cancel style.
            i++
            btnPanel.addView(btn)
        }
        // Shown through showDialog, so the dialog is registered in mDialogMap under its toString
        // key.
        if (dialog != null){
            showDialog(dialog)
        }
        return dialog
    }

    @JvmStatic
    fun isContextAlive(context: Context?): Boolean {
        // Only an Activity can count as alive; null or any other Context gives false.
        return context is Activity && isActivityAlive(context)
    }

    @JvmStatic
    fun isActivityAlive(activity: Activity): Boolean {
        return !activity.isDestroyed && !activity.isFinishing
    }

    @JvmStatic
    fun dismissDialog(dialog: Dialog?) {
        // A null or non-showing dialog is ignored, so repeated dismiss calls are harmless.
        if (dialog == null || !dialog.isShowing) {
            return
        }
        try {
            val context = dialog.context
            // A Dialog's context is normally a wrapper, so baseContext is where the Activity is
            // expected.
            val activity = if (context is ContextWrapper) context.baseContext else null
            // The dialog is dismissed whether or not the activity is alive, and any exception from
            // dismiss is caught and printed, never thrown to callers.
            if (activity is Activity && isActivityAlive(activity)) {
                dialog.dismiss()
            } else {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showDialog(dialog: Dialog?, tag: String? = null) {
        // A dialog that is already showing returns early without being registered again.
        if (dialog == null || dialog.isShowing) {
            return
        }
        try {
            val context = dialog.context
            val activity = if (context is ContextWrapper) context.baseContext else null
            // If the base context is not a live Activity, the dialog is silently left unshown.
            if (!isContextAlive(activity)) {
                return
            }
            if (activity is BaseFragmentActivity) {
                // 键可由调用方指定，否则使用dialog的toString
                val key = tag ?: dialog.toString()
                // A dialog already stored under the same key is dismissed before being replaced.
                // For example, re-showing the same dialog finds itself in the map, and
                // dismissDialog returns early because it is not showing.
                val existingDialog : Dialog? = activity.mDialogMap[key]
                if (existingDialog != null) {
                    dismissDialog(existingDialog)
                }
                // Entries are only added or overwritten here; nothing in this code removes them on
                // dismiss.
                activity.mDialogMap[key] = dialog
            }
            // The dialog is registered first, so the map already holds it when show() runs.
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
