/*
 * Holds the bridge method names as one fixed string array. Because @JvmField sits on a property of
 * an object, Java callers read it as a static field of BridgeMethodNames rather than through a
 * getter.
 */
package com.garlevo.app.jrpc.bridge

import kotlin.jvm.JvmField

object BridgeMethodNames {
    /**
     * Each entry is a method string as sent over the bridge and is compared by exact spelling. For
     * example, UserInfoHandler accepts only "getUserInfo", so renaming an entry here is not enough
     * to reroute a call.
     */
    @JvmField
    val methodNames = arrayOf(
            "alert", "confirm",
            "storage", "updateHeaderRightBtn",
            "updateTitle", "makePhoneCall",
            "webViewCallback",
            "getDeviceInfo", "getUserInfo",
            "isSupported", "createWebView",
            "clearAppCache", "sendSMS",
            "getCurrentPosition", "scanBarcode",
            "login", "close",
            "setOrientation", "setNavigationBarVisible",
            "setNavigationBarTintColor", "saveImage",
            "loading", "closeAll",
            "copyToClipboard", "createWebViewAdvance",
            "showKeyboard", "postNotification",
            "logout", "showToast",
            "showActionSheet", "showTableActionSheet",
            "createHBHttpRequest", "showAlert",
            "getClipboardData", "diskStorage",
            "isOpenLocation", "jumpToSystemAppSetting",
            "setPageBackgroundColor",
            "setNavigationBarBottomLineVisible",
            "chooseImage", "uploadImage",
            "getApnsStatus", "openSystemApnsSetting",
            "previewImage", "isSupportNFC",
            "getCurrentPages", "navigateClosePage",
            "revokeUserPrivacyProtocol", "getImageInfo",
            "preDownloadImages",
            "setNeedShowAlarm",
            "isAppInstalled")
}
