/*
 * Single-method callback that receives a jsFunction string when a click happens.
 */
package com.garlevo.app.weex.util;

public interface ClickListener {
	public void onClick(String jsFunction);
}
