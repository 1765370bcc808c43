/*
 * Base activity for pages backed by a view binding. It inflates the shared frame as
 * ActivityBaseBinding, finds the page's binding class from the generic type argument, inflates
 * that binding into the frame's content container, and then hands control to initView. The title
 * bar, content and loading view getters read from bindingBase, so they are usable only after
 * initContentView has run.
 */
package com.garlevo.app.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.control.HBTitleBar
import com.garlevo.app.core.control.GarleVoLoadingView
import com.garlevo.app.databinding.ActivityBaseBinding
import com.garlevo.app.utility.log.LoggerTool
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 *
 * 功能描述：自定义的 基类
 *
 */
@HLActivityConfig
abstract class BaseBindActivity<VB : ViewBinding> : BaseActivity() {
    override val layContent: FrameLayout
        get() = bindingBase.layContent

    override val loadingView: GarleVoLoadingView
        get() = bindingBase.lvLoading

    override val titleBar: HBTitleBar
        get() = bindingBase.hbTitleBar

    lateinit var bindingBase: ActivityBaseBinding;
    lateinit var binding: VB;

    final override fun onViewReady(savedInstanceState: Bundle?, layContent: View) {
        super.onViewReady(savedInstanceState, layContent)
        initView(savedInstanceState);
    }

    /**
     * Replaces the base version without calling super, so getLayoutResId is not used; the page
     * layout comes from VB instead.
     */
    override fun initContentView() {
        bindingBase = ActivityBaseBinding.inflate(layoutInflater)
        setContentView(bindingBase.root, false)

        val startT = System.currentTimeMillis()
        var genericSuperclass: Type? = javaClass.genericSuperclass
        // A direct subclass such as AppInfoActivity yields
        // BaseBindActivity<ActivityAppTestBinding> at once. A deeper subclass walks up to the
        // class that extends BaseBindActivity directly and reads that class's type argument.
        var viewBinding: Class<VB> = if (genericSuperclass !is ParameterizedType) {
            var superClass: Class<*>? = javaClass

            // 向上查找直接继承 BaseBindActivity 的类
            while (superClass?.superclass?.name != BaseBindActivity::class.java.name) {
                superClass = superClass?.superclass
            }
            genericSuperclass = superClass!!.genericSuperclass as ParameterizedType
            genericSuperclass.actualTypeArguments[0] as Class<VB>
        } else {
            genericSuperclass.actualTypeArguments[0] as Class<VB>
        }
        val inflate = viewBinding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
        // The generated static inflate is invoked with attachToParent true, so the binding's root
        // is added to layContent.
        binding = inflate.invoke(null, this.layoutInflater, bindingBase.layContent, true) as VB
        val endT = System.currentTimeMillis()
        LoggerTool.d("binding:${viewBinding} 耗时:${endT - startT}毫秒")
    }

    /**
     * 初始化view
     */
    abstract fun initView(savedInstanceState: Bundle?);

}
