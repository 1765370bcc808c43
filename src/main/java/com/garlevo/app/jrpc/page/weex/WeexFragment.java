/*
 * Hosts a Weex page inside a lazily loaded fragment. When its view is ready, it builds a
 * BaseWeexDelegate from itself, registers itself as a JRPCHandler module, and hands the view,
 * delegate and arguments to a WeexNativeBridgePresenter. Bridge calls from the page arrive in
 * handle() and go to the presenter, while fragment lifecycle callbacks go to the delegate. The
 * delegate and presenter exist only after onViewReady, which is why most callbacks null-check
 * them.
 */
package com.garlevo.app.jrpc.page.weex;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.garlevo.app.core.base.BaseFragment;
import com.garlevo.app.jrpc.bridge.JRPCHandler;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.tianmao.hlcd.R;

import java.util.Map;

public class WeexFragment extends BaseFragment   implements JRPCHandler {
    protected  BaseWeexDelegate weexDelegate;
    protected WeexNativeBridgeView weexView;
    protected WeexNativeBridgePresenter bridgePresenter;
    @Override
    protected boolean isLazyLoad() {
        return true;
    }
    @Override
    public void initialize() {

    }


    @Override
    protected void onViewReady(View rootView) {
        super.onViewReady(rootView);
        weexView = new WeexNativeBridgeView(rootView);
        this.weexDelegate =new BaseWeexDelegate(this);
        // create() must come before addListener, which registers this fragment on the instance
        // that create() builds.
        this.weexDelegate.create();
        this.weexDelegate.addListener(this);
        // The presenter receives the delegate only after this fragment is registered, so page
        // calls can reach handle() from its start() onward.
        this.bridgePresenter = new WeexNativeBridgePresenter(weexView,this.weexDelegate,getArguments());
        bridgePresenter.start();
    }


    @Override
    protected void onPageHide() {
        super.onPageHide();
        if(this.bridgePresenter!=null) {
            this.bridgePresenter.getNativeActivityController().onHide();
        }
    }

    @Override
    protected void onPageShow() {
        super.onPageShow();
        if(this.bridgePresenter!=null) {
            // On show, the SMS observer is released before the resume call and the controller's
            // onShow.
            this.bridgePresenter.releaseSmsObserver();
            this.bridgePresenter.callResume();
            this.bridgePresenter.getNativeActivityController().onShow();
        }
    }

    @Override
    public boolean handle(@NonNull String method, Map<String, Object> params, ResponseCallback callback) {

       // Needs onViewReady to have run, since the presenter is not null-checked here.
       return bridgePresenter.handlerWeexCommand(method,params,callback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_weex;
    }


    public void tryLazyLoad()
    {
        // Needs onViewReady to have run, since weexView is built there.
        weexView.onLazyLoad();
    }

    @Override
    public void release() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Not null-checked, so a result delivered before onViewReady would reach a null delegate.
        weexDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The delegate's instance is torn down before the presenter is released.
        if(this.weexDelegate!=null)
            this.weexDelegate.destroy();
        if(this.bridgePresenter!=null)
            this.bridgePresenter.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(this.weexDelegate!=null)
            this.weexDelegate.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.weexDelegate!=null)
            this.weexDelegate.resume();
    }
    @Override
    public void onStart() {
        super.onStart();
        if(this.weexDelegate!=null)
            this.weexDelegate.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(this.weexDelegate!=null)
            this.weexDelegate.stop();
    }
}
