/*
 * Builds a title bar view from the title_bar_view layout, with a back button, a title or custom
 * title content, two right-side menu buttons, a red count badge and a bottom line. The init block
 * inflates the layout and reads XML attributes into private fields, and then initUI binds the
 * children and applies those fields. A dark or white background style sets the text colors, and
 * the stored back style picks a white or black icon each time the style is reapplied. Most setters
 * return this so calls can be chained, and the back button finishes the hosting Activity unless an
 * OnBackCallback returns false.
 */
package com.garlevo.app.core.control

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentActivity
import com.tianmao.hlcd.R.styleable
import com.garlevo.app.core.control.ktx.gone
import com.garlevo.app.core.control.ktx.visible
import com.garlevo.app.extensions.NumberUtils.toIntScaled
import com.garlevo.app.util.TouchFeedbackUtils.attachTouchFeedback
import com.garlevo.app.util.ViewUtils.autoSizeText
import com.garlevo.app.util.DensityUtils.dpToPxInt
import com.garlevo.app.util.TouchFeedbackUtils.enlargeTouchArea
import com.garlevo.app.util.ViewUtils.setViewVisible
import com.tianmao.hlcd.R

/**
 * @Description 自定义的标题栏
 * 针对黑色和白色不同的样式
 * 可以通过getMenu1或者getTitleView 来动态设置样式
 */
class HBTitleBar @JvmOverloads
constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) : LinearLayout(context, attrs) {


    // Only BAR_BG_STYLE_DARK and BACK_STYLE_ARROW are tested directly. Any other background value
    // takes the white branch, and any other back value takes the close-X branch.
    companion object {

        /**
         * 黑色背景
         */
        const val BAR_BG_STYLE_DARK = 1
        /**
         * 白色背景
         */
        const val BAR_BG_STYLE_WHITE = 2

        /**
         * 返回箭头
         */
        const val BACK_STYLE_ARROW = 11
        /**
         * 关闭X
         */
        const val BACK_STYLE_CLOSE = 22
    }

    /**
     * 主要承载标题 (包括右侧菜单1)
     */
    lateinit var titleContainerView: View
        private set
    /**
     * 返回按钮
     */
    private lateinit var mTvBack: TextView
    /**
     * 主要标题显示View
     */
    lateinit var titleView: TextView
        private set
    /**
     * 自定义View容器
     */
    private lateinit var mRlTitleCustom: RelativeLayout
    /**
     * 底部分隔线
     */
    lateinit var bottomLine: View
        private set
    /**
     * 右侧按钮1
     */
    lateinit var menu1: FlatButton
        private set
    /**
     * 右侧按钮2
     */
    private lateinit var mMenu2: FlatButton
    /**
     * 红色圆圈,可以作为提示数目的显示
     */
    private lateinit var mTvRedCircle: TextView
    /**
     * 返回按钮的点击回调,可以拦截默认的finish
     */
    private var mOnBackCallback: OnBackCallback? = null
    /**
     * 返回按钮样式
     */
    private var mBackStyle: Int = BACK_STYLE_ARROW
    /**
     * 背景色样式
     */
    private var mBarBgStyle: Int = -1
    /**
     * 右侧第一个按钮的文本 (如果这个不为空,就会显示)
     */
    private var mTextMenu1: String? = null
    /**
     * 右侧icon (左侧) (当然如果这个图标不为空,就会显示)
     */
    private var mIconMenu1Left: Drawable? = null
    /**
     * 是否隐藏右侧标题(默认false)
     */
    private var mIsHideMenu1: Boolean = false
    /**
     * 标题
     */
    private var mTextTitle: String? = null
    /**
     * 背景色
     */
    private var mBarBackgroundResId: Int = -999

    // Width limit for long titles. It stays -1 until setTitle first needs it, and is then computed
    // once and reused.
    private var _titleMaxWidth: Int = -1

    // Consulted only by the default back click handler set in initUI and reset(). Returning false
    // skips finish(), and returning true lets the Activity finish.
    interface OnBackCallback {

        /**
         * 回调返回值
         * @return 如果为false,则不会执行finish,否则继续执行finish
         */
        operator fun invoke(): Boolean
    }

    // The layout must be inflated before initUI calls findViewById. initAttrs must run before
    // initUI, because initUI applies the fields that initAttrs fills.
    init {
        LayoutInflater.from(context).inflate(R.layout.title_bar_view, this, true)
        //获取attrs
        initAttrs(context, attrs, defStyleAttr)
        initUI()
    }

    /**
     * 根据背景样式获取返回drawable
     * @param backStyle 返回样式
     */
    private fun getBackDrawable(backStyle: Int): Int {
        // The back style picks the shape and the background style picks the color. For example,
        // ARROW on DARK gives back_btn_white, and CLOSE on WHITE or on an unset style (-1) gives
        // icon_delete_black.
        return if (backStyle == BACK_STYLE_ARROW) {
            if (mBarBgStyle == BAR_BG_STYLE_DARK) R.drawable.back_btn_white else R.drawable.back_btn_black
        } else {
            //X
            if (mBarBgStyle == BAR_BG_STYLE_DARK) R.drawable.icon_delete_white else R.drawable.icon_delete_black
        }
    }

    /**
     * 初始化xml属性
     */
    private fun initAttrs(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        // The attributes are read by index into the HBTitleBar styleable: 5 is the title, 2 the
        // left icon of menu1, 4 the menu1 text, 3 the hide flag, 1 the background style and 0 the
        // background color resource. The defaults -1 and -999 mark attributes that were not set.
        val array = context.obtainStyledAttributes(attrs, styleable.HBTitleBar, defStyleAttr, 0)
        mTextTitle = array.getString(5)
        mIconMenu1Left = array.getDrawable(2)
        mTextMenu1 = array.getString(4)
        mIsHideMenu1 = array.getBoolean(3, false)
        mBarBgStyle = array.getInt(1, -1)
        mBarBackgroundResId = array.getResourceId(0, -999)
        array.recycle()
    }

    /**
     * 初始化UI
     */
    private fun initUI() {
        titleContainerView = findViewById(R.id.root)
        mTvBack = findViewById(R.id.back)
        titleView = findViewById(R.id.title)
        mRlTitleCustom = findViewById(R.id.title_container)
        menu1 = findViewById(R.id.btn_option)
        mMenu2 = findViewById(R.id.btn_option_temp)
        mTvRedCircle = findViewById(R.id.v_flag)
        bottomLine = findViewById(R.id.v_line)
        // Nothing happens when the context is not an Activity. Otherwise a set callback that
        // returns false cancels the finish.
        mTvBack.setOnClickListener {
            if (context is Activity || context is FragmentActivity) {
                if (mOnBackCallback != null && !mOnBackCallback!!()) return@setOnClickListener
                (context as Activity).finish()
            }
        }

        if (!mTextTitle.isNullOrEmpty()) {
            setTitle(mTextTitle)
        }

        enlargeTouchArea(mTvBack)
        attachTouchFeedback(mTvBack)

        if (mIconMenu1Left != null) {
            menu1.setLeftIcon(mIconMenu1Left!!)
        }

        if (!mTextMenu1.isNullOrEmpty()) {
            menu1.setMiddleTxt(mTextMenu1!!)
        }

        // Menu1 is shown when it has an icon, or, without an icon, when its text is non-empty, and
        // only if the hide flag is false. For example, no icon and empty text hides it, while an
        // icon with hide=true also hides it.
        val needShowMenu1 = if (mIconMenu1Left == null) {
            !mTextMenu1.isNullOrEmpty()
        } else {
            true
        }
        setViewVisible(menu1, !mIsHideMenu1 && needShowMenu1)

        // -1 means no style attribute was set, so the colors and back icon from the layout are
        // left as they are.
        if(mBarBgStyle != -1){
            setBarBgStyle(mBarBgStyle)
        }

        // Applied after the style so the XML background color overrides nothing that the style
        // sets later; setBarBgStyle here leaves the background alone.
        if(mBarBackgroundResId != -999){
            setBarBackgroundColor(mBarBackgroundResId)
        }

    }

    /**
     * 设置背景样式
     * @param barBgStyle 背景的样式(适用于顶部标题栏有黑白之分的),其他样式,可以动态的去设置bar的背景
     */
    @JvmOverloads
    fun setBarBgStyle(barBgStyle: Int, forceRefreshAll: Boolean = true): HBTitleBar {
        // Passing -999 leaves the bar background unchanged, and forceRefreshAll defaults to true,
        // so colors are reapplied even when the style is the same.
        return setBarBgStyle(barBgStyle, -999, forceRefreshAll)
    }

    /**
     * 设置背景样式
     * @param barBgStyle 背景的样式(适用于顶部标题栏有黑白之分的),其他样式,可以动态的去设置bar的背景
     */
    fun setBarBgStyle(barBgStyle: Int, backgroundColor: Int, forceRefreshAll: Boolean): HBTitleBar {
        // Skips all work when the style is unchanged and the caller did not force a refresh. For
        // example, calling (DARK, -999, false) while already DARK returns at once.
        if (this.mBarBgStyle == barBgStyle && !forceRefreshAll) {
            return this
        }
        this.mBarBgStyle = barBgStyle
        // Dark makes the title and both menus white. Any other value makes the title and menu2
        // black and takes the menu1 color from the title_right_button_color resource.
        if (barBgStyle == BAR_BG_STYLE_DARK) {
            setTitleColorInt(Color.WHITE)
            setMenu1TextColorInt(Color.WHITE)
            setMenu2TextColorInt(Color.WHITE)
        } else {
            setTitleColorInt(Color.BLACK)
            setMenu2TextColorInt(Color.BLACK)
            setMenu1TextColorInt(resources.getColor(R.color.title_right_button_color))
        }
        // Reapplying the stored back style swaps the back icon to the matching color, which
        // replaces any drawable set directly through setBackDrawable.
        setBackStyle(mBackStyle)
        // -999 means no background color; any other value is treated as a color resource ID, not a
        // color int.
        if(backgroundColor != -999){
            setBarBackgroundColor(backgroundColor)
        }


        return this
    }

    /**
     * 设置背景颜色
     */
    fun setBarBackgroundColor(@ColorRes colorId: Int): HBTitleBar {
        // Resolves a color resource to a color int and paints the title container, not the whole
        // LinearLayout.
        return setBarBackgroundColorInt(resources.getColor(colorId))
    }

    /**
     * 设置bar的颜色
     */
    fun setBarBackgroundColorInt(@ColorInt colorInt: Int): HBTitleBar {
        titleContainerView.setBackgroundColor(colorInt)
        return this
    }

    /**
     * 设置标题
     */
    fun setTitle(text: String?): HBTitleBar {
        // Showing a text title always hides the custom title container filled by
        // setTitleCustomView.
        mRlTitleCustom.gone()
        titleView.visible()
        titleView.text = text
        if (text != null) {
            // A title longer than 10 characters is auto-sized only when the context is an
            // Activity, because the width comes from its display. For example, a 12-character
            // title goes to autoSizeText with 18 and 13, while a 6-character title is set to
            // 18dip. A null title keeps the current size.
            if (text.length > 10 && context is Activity) {
                // The limit is the display width minus toIntScaled(120). It is computed on the
                // first long title and cached in _titleMaxWidth.
                if (_titleMaxWidth <= 0) {
                    _titleMaxWidth = (context as Activity).windowManager.defaultDisplay.width - toIntScaled(120)
                }
                autoSizeText(titleView, _titleMaxWidth, 18, 13)
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            }
        }
        return this
    }

    /**
     * 自定义View,会隐藏标题
     * @param customView 设置null,则恢复原先的不自定义view的处理
     */
    fun setTitleCustomView(customView: View?): HBTitleBar {
        // Null restores the plain text title. A non-null view replaces anything already in the
        // container, so only one custom title view is held at a time.
        if (customView == null) {
            titleView.visible()
            mRlTitleCustom.gone()
        } else {
            titleView.gone()
            mRlTitleCustom.removeAllViews()
            // -2 is WRAP_CONTENT for both width and height, and the view is centered vertically in
            // the container.
            val layoutParams = RelativeLayout.LayoutParams(-2, -2)
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            customView.layoutParams = layoutParams
            mRlTitleCustom.visible()
            mRlTitleCustom.addView(customView)
        }
        return this
    }

    /**
     * 设置返回文本
     */
    @JvmOverloads
    fun setBackText(backText: String?, backTextLeft: Boolean = false): HBTitleBar {
        // A null or empty text clears the label and leaves the icon as it is.
        if (!backText.isNullOrEmpty()) {
            mTvBack.text = backText
            mTvBack.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            // With backTextLeft the icon is removed and only the text shows. Otherwise the icon
            // stays, with 5dp padding between it and the text.
            if(backTextLeft){
                mTvBack.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                mTvBack.compoundDrawablePadding = dpToPxInt(5f)
            }
        } else {
            mTvBack.text = null
        }
        return this
    }

    /**
     * 返回按钮是否显示
     */
    fun setBackVisibility(visibility: Int): HBTitleBar {
        mTvBack.visibility = visibility
        return this
    }

    /**
     * 设置返回事件的监听
     */
    fun setBackClickListener(l: OnClickListener?): HBTitleBar {
        // Replaces the default finish handler, so OnBackCallback is no longer consulted until
        // reset() installs the default again.
        mTvBack.setOnClickListener(l)
        return this
    }

    /**
     * 设置返回按钮
     * @param backStyle 数值,[BACK_STYLE_ARROW] 或者 [BACK_STYLE_CLOSE]
     */
    fun setBackStyle(backStyle: Int) {
        // The style is stored so that a later setBarBgStyle can rebuild the icon in the right
        // color.
        mBackStyle = backStyle
        setBackDrawable(getBackDrawable(backStyle))
    }

    /**
     * 设置返回按钮
     * @param backResId 资源ID
     */
    fun setBackDrawable(@DrawableRes backResId: Int): HBTitleBar {
        // The drawable is not recorded, so the next setBarBgStyle or setBackStyle call overwrites
        // it.
        mTvBack.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(backResId), null, null, null)
        return this
    }

    /**
     * 设置标题颜色(色值)
     */
    fun setTitleColorInt(@ColorInt colorInt: Int) {
        titleView.setTextColor(colorInt)
    }

    /**
     * 设置标题颜色
     */
    fun setTitleColor(@ColorRes colorId: Int) {
        setTitleColorInt(resources.getColor(colorId))
    }

    /**
     * 设置标题背景色
     */
    fun setTitleBackgroundColorInt(@ColorInt colorInt: Int) : HBTitleBar{
        titleView.setBackgroundColor(colorInt)
        return this
    }

    /**
     * 设置标题的点击事件
     */
    fun setTitleClickListener(onClickListener: OnClickListener?){
        titleView.setOnClickListener(onClickListener)
    }

    /**
     * 设置标题的长按点击事件
     */
    fun setTitleLongClickListener(onLongClickListener: OnLongClickListener?){
        titleView.setOnLongClickListener(onLongClickListener)
    }

    /**
     * 设置透明度
     */
    fun setTitleAlpha(alpha: Float){
        titleView.alpha = alpha
    }

    /**
     * 设置menu 文本 (颜色不改变)
     */
    fun setMenu1Text(menuText: String?): HBTitleBar {
        // Changes only the text. Menu1 visibility must be set separately with setMenu1Visibility.
        menu1.setMiddleTxt(menuText)
        return this
    }

    /**
     * 设置menu右侧icon
     */
    fun setMenu1IconRight(@DrawableRes iconRight: Int): HBTitleBar {
        menu1.setRightIcon(iconRight)
        return this
    }

    /**
     * 设置menu1文本颜色
     */
    fun setMenu1TextColorInt(@ColorInt btnColor: Int): HBTitleBar {
        menu1.setTextColor(btnColor)
        return this
    }

    /**
     * 设置menu1 文本和颜色
     */
    fun setMenu1TextColorIntAndText(@ColorInt btnColor: Int, menuText: String?): HBTitleBar {
        setMenu1Text(menuText)
        setMenu1TextColorInt(btnColor)
        return this
    }

    /**
     * 是否显示右侧按钮1
     */
    fun setMenu1Visibility(visibility: Int): HBTitleBar {
        menu1.visibility = visibility
        return this
    }

    /**
     * 设置右侧按钮1的点击事件
     */
    fun setMenu1ClickListener(l: OnClickListener?): HBTitleBar {
        menu1.setOnClickListener(l)
        return this
    }


    /**
     * 设置menu2 文本 (颜色设为白色)
     */
    fun setMenu2Text(menuText: String?): HBTitleBar {
        // The text is always set to white, whatever background style is active.
        return setMenu2TextColorIntAndText(Color.WHITE, menuText)
    }

    /**
     * 设置menu2 文本颜色
     */
    fun setMenu2TextColorInt(@ColorInt btnColor: Int): HBTitleBar {
        mMenu2.setTextColor(btnColor)
        return this
    }

    /**
     * 设置menu2 文本和颜色
     */
    fun setMenu2TextColorIntAndText(@ColorInt btnColor: Int, menuText: String?): HBTitleBar {
        mMenu2.setMiddleTxt(menuText)
        mMenu2.setTextColor(btnColor)
        return this
    }

    /**
     * 设置textsize
     */
    fun setMenu2TextSize(textSizeSp: Int): HBTitleBar {
        mMenu2.setTextSize(textSizeSp)
        return this
    }

    /**
     * 模拟红色flag
     * @param visibility 是否显示
     * @param redNum 数目(如果为空,则不设置数目)
     */
    fun setRedFlag(visibility: Int, redNum: String?): HBTitleBar {
        // A null or empty count keeps the text shown before, so only the visibility changes.
        mTvRedCircle.visibility = visibility
        if (!redNum.isNullOrEmpty()) {
            mTvRedCircle.text = redNum
        }
        return this
    }

    /**
     * 设置右侧按钮2显示隐藏
     */
    fun setMenu2Visibility(visibility: Int): HBTitleBar {
        mMenu2.visibility = visibility
        return this
    }

    fun setMenu2IconRight(@DrawableRes iconRight: Int): HBTitleBar {
        mMenu2.setRightIcon(iconRight)
        return this
    }

    /**
     * 设置右侧第二个按钮的点击事件
     */
    fun setMenu2ClickListener(onClickListener: OnClickListener?): HBTitleBar {
        mMenu2.setOnClickListener(onClickListener)
        return this
    }

    /**
     * 重置
     */
    fun reset(): HBTitleBar {
        //背景设置
        setBarBgStyle(mBarBgStyle)
        // Restores the default back handler, which drops any listener set through
        // setBackClickListener but keeps the stored OnBackCallback.
        mTvBack.setOnClickListener {
            if (context is Activity || context is FragmentActivity) {
                if (mOnBackCallback != null && !mOnBackCallback!!()) return@setOnClickListener
                (context as Activity).finish()
            }
        }
        return this
    }

    /**
     * Title和按钮一键设置
     */
    fun setupTitleBar(title: String?, rightBtnTxt: String?, barBgStyle: Int): HBTitleBar {
        setupTitleBar(title, rightBtnTxt, barBgStyle, View.VISIBLE)
        return this
    }

    /**
     * Title和按钮一键设置
     */
    fun setupTitleBar(title: String?, rightBtnTxt: String?, barBgStyle: Int, rightBtnVisibility: Int): HBTitleBar {
        // setBarBgStyle runs last, so it recolors the title and menu1 after the text is set.
        setTitle(title).setMenu1Text(rightBtnTxt).setMenu1Visibility(rightBtnVisibility).setBarBgStyle(barBgStyle)
        return this
    }

    /**
     * 设置返回按钮的回调
     */
    fun setOnBackCallback(onBackCallback: OnBackCallback?): HBTitleBar {
        // Passing null removes the callback, so the default back click finishes the Activity
        // without asking.
        this.mOnBackCallback = onBackCallback
        return this
    }

    /**
     * 获取右侧第一个按钮的显示/隐藏
     */
    fun getMenu1Visibility(): Int{
        return menu1.visibility
    }


    /**
     * 获取右侧第二个按钮的显示/隐藏
     */
    fun getMenu2Visibility(): Int{
        return mMenu2.visibility
    }

    fun setBottomLineVisibility(visibility: Int){
        bottomLine.visibility = visibility
    }

    /**
     * 设置自定义view,会隐藏标题容器
     */
    fun setCustomView(customView : View){
        // The view is added as the first child of this LinearLayout, above the title container,
        // which is then hidden. A view that is already a child is not added twice.
        if(indexOfChild(customView) == -1){
            addView(customView, 0)
            titleContainerView.gone()
        }
    }

    /**
     * 移除自定义的view
     */
    fun removeCustomView(customView : View){
        // Makes the title container visible again only if the view was actually a child.
        if(indexOfChild(customView) != -1){
            removeView(customView)
            titleContainerView.visible()
        }
    }

    // Click listeners go to the title container instead of this view, so taps on the bottom line
    // or on views added through setCustomView are not routed to this listener.
    override fun setOnClickListener(onClickListener: OnClickListener?) {
        titleContainerView.setOnClickListener(onClickListener)
    }
}
