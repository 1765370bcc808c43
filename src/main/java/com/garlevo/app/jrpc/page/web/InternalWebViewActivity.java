/*
 * Adds login awareness to the web page. init builds request headers carrying the signed-in user's
 * token for whitelisted hosts. When the URL asks for auth=true and nobody is logged in, init opens
 * LoadingActivity for a result. Subclasses supply URL decoration, the share button and the title
 * view. After a login through a special URL, the headers are rebuilt and the page is reloaded with
 * them.
 */
package com.garlevo.app.jrpc.page.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garlevo.app.business.LoadingActivity;
import com.garlevo.app.business.account.entity.User;
import com.garlevo.app.crypto.AuthEncoder;
import com.garlevo.app.user.session.CoreUserManager;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.router.Router;

import java.util.HashMap;

public abstract class InternalWebViewActivity extends WebViewBaseActivity {

  private static final String TAG            = "InternalWebViewActivity";

  private static final int    REQUEST_ACTIVITY_REGISTER                    = 2000;

  /**
   * Headers passed to loadUrl; init fills it and nothing clears it, so repeat calls overwrite keys
   * rather than reset the map.
   */
  protected HashMap<String, String> mHeaderMap = new HashMap<String, String>();

  public abstract void buildCommonParam(String url);

  private void startRegisterActivity() {

    // Guards every caller: a logged-in user is never sent to LoadingActivity.
    if (CoreUserManager.Companion.getInstance().isLoggedIn()) {
      return;
    }

    Intent intent = new Intent(getSelfContext(), LoadingActivity.class);
    startActivityForResult(intent, REQUEST_ACTIVITY_REGISTER);
  }

  public abstract View getBtnShare();

  public abstract TextView getTitleView();

  public HashMap<String, String> getAuthHeader() {
    return mHeaderMap;
  }

  public boolean handlerUrl(String url, Router.UrlCallback callback) {
    // Delegates to the router with a predicate that accepts every context.
    return Router.handleUrl(url, this.getSelfContext(), context -> true, callback);
  }

  public void init() {
    User       u   = CoreUserManager.Companion.getInstance().getUser();
    String authCode = null;
    if (u != null) {
      authCode = u.getToken();
      LoggerTool.d(TAG, "authcode loaded");
    }

    // Authorization is added only for a non-empty token on a whitelisted host. Intent headers are
    // put afterwards, so an Authorization entry in requestHeader replaces the one built here. An
    // exception is logged and leaves the map as filled so far.
    if (!TextUtils.isEmpty(authCode)) {
      try {
        if (Router.isInHostWhiteList(currentRequestUrl)) {
          mHeaderMap.put("Authorization", "Basic " + AuthEncoder.encodeUtf8(authCode));
          if (requestHeader != null) {
            mHeaderMap.putAll(requestHeader);
          }
        }
      } catch (Exception e) {
        LoggerTool.d(TAG, e.getMessage());
      }
    }

    boolean needAuth = CoreUserManager.Companion.getInstance().isLoggedIn();
    // Example: a whitelisted URL containing auth=true with no session opens LoadingActivity; the
    // same URL while logged in, or on a host outside the whitelist, does nothing.
    if (currentRequestUrl.contains("auth=true") && !needAuth
        && Router.isInHostWhiteList(currentRequestUrl)) {
      startRegisterActivity();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // super.onCreate fills currentRequestUrl and requestHeader from the intent, so init must run
    // after it.
    init();
  }

  @Override
  public void onLoginSuccessBySpecialUrl(String url) {
    // init runs again now that a user exists, so Authorization is added before buildCommonParam
    // rewrites the URL and the page reloads.
    init();
    buildCommonParam(currentRequestUrl);
    getWebView().loadUrl(currentRequestUrl, mHeaderMap);
  }
}
