package com.garlevo.app.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * HltBaseActivity控制配置项
 */

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface HLActivityConfig {

    /**
     * 设置Activity的布局文件ID
     */
    int getLayoutResID() default -1;

    /**
     * 标题栏默认是否显示
     */
    boolean isDefaultShowTitle() default true;

    /**
     * 标题栏分割线默认是否显示
     */
    boolean isDefaultShowLine() default false;

    /**
     * 是否启动沉浸式 布局从statusbar下开始 5.0以上有效。注意： 标题栏黑色字体只支持6.0以上
     */
    boolean isImmersionBarEnabled() default true;


}
