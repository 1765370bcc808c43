/*
 * Runtime class-level annotation whose eventId list BaseFragment.registerBusEvents reads by
 * reflection to subscribe the fragment.
 */
package com.garlevo.app.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注册Activity所需接收的事件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BusId {

    String[] eventId();

}
