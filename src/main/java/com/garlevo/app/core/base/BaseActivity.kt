/*
 * Base activity that builds a shared frame of title bar, content container and loading view, then
 * drives page setup from onCreate. It reads the HLActivityConfig annotation on the runtime class,
 * asks shouldInit whether to continue, inflates content, configures the status bar and title, and
 * finally calls onViewReady. Layout id and title flags come from that annotation unless
 * overridden. It also implements PageDataView by toggling the loading view, and debounces clicks
 * before onViewClicked.
 */
package com.garlevo.app.core.base

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FloatRange
import androidx.annotation.LayoutRes
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.control.HBTitleBar
import com.garlevo.app.core.control.GarleVoLoadingView
import com.garlevo.app.jrpc.page.PageDataView
import com.garlevo.app.util.ToastUtils
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.util.font.UiUtils
import com.tianmao.hlcd.R

/**
 *
 * 功能描述：基类；在这里实现 "友好" 的生命周期控制
 *
 */
@HLActivityConfig
abstract class BaseActivity : BaseFragmentActivity(), PageDataView<Any>, View.OnClickListener {

    /**
     * Set in onCreate before any getter that reads it; because it is lateinit, accessing it
     * earlier throws.
     */
    private lateinit var activityConfig: HLActivityConfig

    /**
     * Becomes true only once initContentView has run, so onDestroy touches the loading view only
     * when the frame exists.
     */
    private var contentInitialized = false

    /**
     * app title bar
     */
    open val titleBar: HBTitleBar by lazy { findViewById<HBTitleBar>(R.id.hb_titleBar) }

    open val layContent: FrameLayout by lazy { findViewById<FrameLayout>(R.id.lay_content) }


    /**
     * 加载loading view
     */
    open val loadingView: GarleVoLoadingView by lazy { findViewById<GarleVoLoadingView>(R.id.lv_loading) }


    /**
     * 是否可以进入该Activity,如果为false，那么initView()方法将不被调用
     * @param bundle
     * @param savedInstanceState
     */
    protected open fun shouldInit(bundle: Bundle?, savedInstanceState: Bundle?): Boolean {
        return true
    }

    /**
     * 布局文件id
     *
     * @return
     */
    @LayoutRes
    protected open fun getLayoutResId(): Int {
        return activityConfig.getLayoutResID
    }

    /**
     * 是否默认显示app title bar 底部线
     */
    protected open fun isDefaultShowLine(): Boolean {
        return activityConfig.isDefaultShowLine
    }

    /**
     * 是否默认显示app title bar
     */
    protected open fun isDefaultShowTitle(): Boolean {
        return activityConfig.isDefaultShowTitle
    }

    /**
     * 是否开启沉浸式
     */
    protected open fun isImmersionBarEnabled(): Boolean {
        return activityConfig.isImmersionBarEnabled
    }

    /**
     * create and add view to content.
     */
    open fun initContentView() {
        super.setContentView(R.layout.activity_base,false)
        // Passing layContent as root attaches the page layout inside the base frame's content
        // container.
        LayoutInflater.from(this).inflate(getLayoutResId(), layContent)
    }


    /**
     * Set all content views loading and hidden, display loading layout.....
     */
    fun showLoading(bcanceled: Boolean) {
        loadingView.visibility = View.VISIBLE
        loadingView.loading(bcanceled)
    }

    fun showLoadingBg() {
        loadingView.loadCompleteWithBg()
    }

    /**
     * Hide the loading view once loading has completed.
     */
    override fun loadingComplete() {
        loadingView.loadComplete()
        loadingView.visibility = View.GONE
    }


    /**
     * 点击监听
     */
    override fun onClick(v: View) {
        // Subclasses handle clicks in onViewClicked, which is reached only through the debounce.
        if (!isFastClick()) {
            onViewClicked(v)
        }
    }

    protected open fun onViewClicked(view: View) {}

    override fun setPresenter(presenter: Any) {

    }

    private var lastClickTime: Long = 0

    /**
     * 避免重复点击的方法
     */
    private fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Example: a click accepted at 1000 ms sets lastClickTime; a tap at 1150 is ignored
        // without moving it, and a tap at 1210 is accepted.
        if (currentTime - lastClickTime < 200) { //200毫秒内重复点击，则不处理
            return true
        }
        lastClickTime = currentTime
        return false
    }


    /**
     * 开启沉浸式
     */
    protected open fun initImmersionBar() {
        titleBar.setBarBgStyle(if (isBarBgWhite()) 2 else 1)
        // 底部小线
        titleBar.setBottomLineVisibility(if (isDefaultShowLine()) View.VISIBLE else View.INVISIBLE)
        // 标题
        titleBar.titleView.visibility = if (isDefaultShowTitle()) View.VISIBLE else View.GONE
        // 初始化沉浸式
        val immersionBar = immersionBar
        // All options are applied before init(). Dark status-bar font first follows isBarBgWhite
        // and is then forced on if isStatusBarDarkFont returns true.
        immersionBar.titleBar(titleBar, false)
        immersionBar.statusBarDarkFont(isBarBgWhite())
        immersionBar.transparentStatusBar()
        // Obfuscated b(true): taken as keyboardEnable, the boolean option such pages need.
        immersionBar.keyboardEnable(true)
        if (isStatusBarDarkFont()) {
            immersionBar.statusBarDarkFont(true)
        }
        immersionBar.init()
        // 初始化透明效果
        updateTitleAlpha(if (isImmersionBarEnabled()) 0f else 1f)

        // 没有设置 透明，就需要 titleBarHeight
        if (!isImmersionBarEnabled()) {
            // Without immersive mode the title starts fully opaque and the content is padded down
            // by the title bar's total height, so it sits below the bar. With immersive mode the
            // title starts transparent and the content runs underneath it.
            layContent.setPadding(0, UiUtils.getTitleBarTotalHeight(), 0, 0)
        }
    }

    /**
     * 状态栏字体颜色 是否 跟随 title bar
     */
    protected open fun isBarBgWhite(): Boolean {
        return true;
    }

    /**
     * 设置状态栏字体为黑色
     */
    protected open fun isStatusBarDarkFont(): Boolean {
        return false
    }


    /**
     * 更新标题
     */
    private fun updateTitleAlpha(alpha: Float) {
        // Returns early when the title already has this alpha, leaving the background color
        // unchanged.
        if (titleBar.titleView.alpha == alpha) {
            return
        }
        val color: Int = getTitleBarColor(alpha)
        titleBar.setBarBackgroundColorInt(color)
        titleBar.titleView.alpha = (alpha)
    }

    /**
     * 获取 title 背景颜色
     */
    @ColorInt
    private fun getTitleBarColor(@FloatRange(from = 0.0, to = 1.0) progress: Float): Int {
        var newProgress = progress
        // Progress is clamped to 0..1 and becomes the alpha byte of the resource color: 0.5 gives
        // 127, because 127.5 is truncated.
        if (newProgress < 0) newProgress = 0f else if (newProgress > 1) newProgress = 1f
        val color: Int = resources.getColor(getTitleBarColorRes())
        return Color.argb(
                (newProgress * 255).toInt(),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        )
    }

    /**
     * 获得 TitleBar 背景色
     */
    @ColorRes
    protected open fun getTitleBarColorRes(): Int {
        return R.color.bg_title_bar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be read before the steps below, since getLayoutResId and the title flags use it;
        // the !! throws if getAnnotation returns null for the runtime class.
        activityConfig = javaClass.getAnnotation(HLActivityConfig::class.java)!!

        // When shouldInit returns false, the activity finishes without inflating content or
        // calling onViewReady.
        if (shouldInit(intent.extras, savedInstanceState)) {
            initContentView()
            contentInitialized = true
            initImmersionBar()
            onViewReady(savedInstanceState, layContent)
        } else {
            finish()
        }
    }


    /**
     * 初始值化view完成后会被调用
     */
    protected open fun onViewReady(savedInstanceState: Bundle?, layContent: View) {

    }

    override fun loading() {
        showLoading(false)
    }

    override fun hideLoadingProgress() {
        loadingComplete()
    }

    override fun onRequestDataSuccess(msg: String?) {
        if (msg.isNullOrEmpty()) return
        DialogUtil.showConfirmCancelDialog(this, message = msg,
                leftBtnText = "我知道了")
    }

    fun showToast(msg: String?) {
        ToastUtils.showToast(msg, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped when content was never set up, since the loading view comes from the inflated
        // frame.
        if (contentInitialized) {
            loadingComplete()
        }
    }
}
