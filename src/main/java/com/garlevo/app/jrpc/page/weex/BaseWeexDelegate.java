/*
 * Drives one Weex page instance for an activity or fragment. It reads render options and a bundle
 * URL from the launching intent's extras or the fragment arguments, builds a WeexModuleHost (a
 * WXSDKInstance), and renders either a template or a bundle URL. It forwards host lifecycle events
 * to that instance and passes render listener callbacks on to an optional RenderCallback. create()
 * must run before render, addListener, invoke or onActivityResult, because they use the instance
 * it builds; when the instance is rebuilt, the registered JRPCHandler modules are carried over
 * through renderListeners.
 */
package com.garlevo.app.jrpc.page.weex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garlevo.app.jrpc.bridge.JRPCHandler;
import com.garlevo.app.jrpc.response.ResponseCallback;
import com.garlevo.app.util.CollectionUtils;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.weex.api.WeexModuleHost;
import com.garlevo.app.weex.bridge.WeexBridgeRegistry;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseWeexDelegate implements IWXRenderListener {

    /**
     * Set by parseArguments from the extras or by setRenderUrl/loadUrl, and read by
     * renderByUrlFromState each time the URL path is rendered.
     */
    private String renderUrl;
    protected Activity activity;
    protected WeexModuleHost weexApi;
    protected boolean rendered;
    private final String TAG = BaseWeexDelegate.class.getSimpleName();
    private Bundle arguments;
    private RefreshListener refreshListener;
    private ReloadListener reloadListener;
    /**
     * Holds the modules copied from the outgoing instance in releaseInstance, so createInstance
     * can re-add them to the new one.
     */
    protected ArrayList<JRPCHandler> renderListeners =new ArrayList<>();
    private String templateUrl ="";
    /**
     * Set true by renderTemplate and false by renderByUrl, but only after their empty-input check
     * passes; render() reads it to repeat whichever path last ran.
     */
    private boolean isTemplateRender = false;;
    private RenderCallback renderCallback;
    /**
     * Map taken from the extras; it is passed to the page nested under the "hloneQuery" key.
     */
    private Map<String, Object> options;

    public String getRenderUrl() {
        return renderUrl;
    }
    public BaseWeexDelegate(Activity activity){
        this.activity = activity;
        // Needs an activity whose getIntent() is non-null; the extras themselves may be null,
        // which parseArguments tolerates.
        this.arguments = this.activity.getIntent().getExtras();
    }

    public BaseWeexDelegate(Fragment fragment){
        // With a null fragment, activity and arguments stay null.
        if(fragment==null){
            return ;
        }
       this.activity = fragment.getActivity();
       this.arguments = fragment.getArguments();

    }

    public boolean isRendered() {
        return rendered;
    }

    /**
     * Dispatches the Weex debug-refresh action to the delegate's refreshListener and
     * "js_framework_reload" to its reloadListener; the delegate field must be assigned before a
     * broadcast arrives.
     */
    public class DefaultBroadcastReceiver  extends BroadcastReceiver{
        BaseWeexDelegate delegate;
        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerTool.d(intent.getAction());
            if (WXSDKInstance.ACTION_DEBUG_INSTANCE_REFRESH.equals(intent.getAction())) {

                if (delegate.refreshListener != null)
                    delegate.refreshListener.onRefresh();

            } else if ("js_framework_reload".equals(intent.getAction())){

                if (delegate.reloadListener != null)
                    delegate.reloadListener.onReload();
            }
        }
    }



    /**
     * Mutates the deserialized options map in place: with an options map and a TMC extra of "x" in
     * the extras, options gains "tmc" -> "x". The TMC extra is ignored when no options map is
     * present.
     */
    private void parseArguments(){
        if(this.arguments==null){
            return;
        }
        if(!this.arguments.isEmpty()) {

            if(this.arguments.containsKey("NativeBridgeConstants.INTENT_EXTRA_OPTIONS")){
                options = (Map<String,Object>)this.arguments.getSerializable("NativeBridgeConstants.INTENT_EXTRA_OPTIONS");
                if (this.arguments.containsKey("NativeBridgeConstants.INTENT_EXTRA_TMC")) {
                    String tmc = this.arguments.getString("NativeBridgeConstants.INTENT_EXTRA_TMC");
                    options.put("tmc",tmc);
                }
            }

            if(this.arguments.containsKey("NativeBridgeConstants.INTENT_EXTRA_RENDER_URL")){
                renderUrl  =this.arguments.getString("NativeBridgeConstants.INTENT_EXTRA_RENDER_URL");
            }
        }
    }


    private void renderSavedTemplate(){
        this.renderTemplate(this.templateUrl,options,null);
    }

    private void renderByUrlFromState(){

        this.renderByUrl(renderUrl,this.options,null);
    }


    public void create() {
        // Arguments are parsed first so renderUrl and options are ready for later renders;
        // create() itself does not render.
        parseArguments();
        createInstance();
        this.weexApi.onActivityCreate();

    }

    /**
     * Notifies the instance, then drops it from WeexBridgeRegistry; any exception is swallowed,
     * and the field is not cleared.
     */
    public void destroy() {
        try {
            if (this.weexApi != null) {
                this.weexApi.onActivityDestroy();
                WeexBridgeRegistry.release(this.weexApi);
            }
        }catch (Exception e){

        }
    }

    public void pause() {

        // The local is typed as WXSDKInstance, which WeexModuleHost extends.
        WXSDKInstance weexApi = this.weexApi;
        if (weexApi != null) {
            weexApi.onActivityPause();
        }
    }

    public void resume() {

        WXSDKInstance weexApi = this.weexApi;
        if (weexApi!= null) {
            weexApi.onActivityResume();
            // After the instance resumes, a "resume" notification is pushed to the page through
            // the registry.
            WeexBridgeRegistry.sendNotification(this.weexApi,"resume");
        }
    }

    public void start() {

        WXSDKInstance weexApi = this.weexApi;
        if (weexApi != null) {

            weexApi.onActivityStart();
        }
    }

    public void stop() {
        try {
            if (this.weexApi != null)
                this.weexApi.onActivityStop();
        }catch (Exception e){

        }
    }

    public void refresh() {
        // Re-renders on the current instance without rebuilding it.
        this.render();
    }

    public void recreate() {
        // Builds a fresh instance that keeps the registered modules, but does not render it.
        createInstance();
    }
    public void render() {
        // For example, after loadUrl("a") the flag is false, so this calls renderByUrl with
        // renderUrl "a" and the saved options.
        if(renderCallback!=null)
            renderCallback.onBeforeRender(this.weexApi);
        if(isTemplateRender) {
            this.renderSavedTemplate();
        }
        else {
            this.renderByUrlFromState();
        }
    }


    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        String errLog = "[RenderException]" + errCode + "  :" + msg;
        LoggerTool.e(TAG, errLog);

        if(renderCallback!=null){
            renderCallback.onException(instance,errCode,msg);
        }
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int i, int i1) {

        if(renderCallback!=null){
           renderCallback.onRefreshSuccess(instance,i,i1);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int i, int i1) {
        LoggerTool.d(TAG,"[onRenderSuccess]");
        // recreate() does not reset this, so it stays true after the first successful render.
        rendered = true;
        if(renderCallback!=null) {
            renderCallback.onRenderSuccess(instance, i, i1);
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {

        // A View that already has a parent cannot be added to another ViewGroup, so it is detached
        // before the callback places it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if(renderCallback!=null) {
            renderCallback.onViewCreated(instance,view);
        }
    }


    public void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    /**
     * Copies the old instance's modules, unregisters this delegate as its render listener so later
     * callbacks from it stop arriving here, then destroys and clears it; exceptions are swallowed.
     */
    protected void releaseInstance(){
        try {
            // keep the registered modules so the next instance gets them back
            this.renderListeners.clear();
            this.renderListeners.addAll(this.weexApi.getModules());
            if (this.weexApi != null) {
                this.weexApi.registerRenderListener(null);
                this.weexApi.destroy();
                this.weexApi = null;
            }
        }catch (Exception e){

        }
    }

    protected void createInstance(){
        releaseInstance();
        this.weexApi =new WeexModuleHost(this.activity);
        this.weexApi.registerRenderListener(this);

        // For example, if the old host had modules A and B, the new host receives A and B again
        // through this array.
        this.weexApi.addModules(CollectionUtils.toArray(renderListeners,JRPCHandler.class));
    }


    public interface RenderCallback {

        void onBeforeRender(WXSDKInstance instance);
        void onRefreshSuccess(WXSDKInstance instance, int i, int i1);
        void onRenderSuccess(WXSDKInstance instance, int i, int i1);
        void onException(WXSDKInstance instance, String errCode, String msg);
        void onViewCreated(WXSDKInstance instance, View view);

    }
    public interface ReloadListener {
        void onReload();
    }

    public interface RefreshListener {
        void onRefresh();
    }
    /**
     * 向WXSDK添加自定义module
     * @param module
     */
    public void addListener(JRPCHandler module) {
        // Needs create() to have run first; modules added here survive a later recreate() via
        // releaseInstance.
        this.weexApi.addModules(module);
    }


    /**
     * An empty template returns without touching isTemplateRender. The params travel under
     * "hloneQuery" with the APPEND_ONCE strategy, and the tag is passed through unchanged (null
     * from the callers here).
     */
    private void renderTemplate(String template,Map<String, Object> params,String tag){

        if (TextUtils.isEmpty(template)) {
            return;
        }
        isTemplateRender =true;
        Map<String, Object> options = new HashMap<String, Object>();
        WXRenderStrategy strategy = WXRenderStrategy.APPEND_ONCE;
        options.put("hloneQuery", params);
        this.weexApi.render(template,
                options, tag,strategy);

    }

    /**
     * Renders under the page name "Default"; options carry the URL as "bundleUrl" and the params
     * as "hloneQuery".
     */
    private void renderByUrl( String url,Map<String, Object> params,String tag) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        isTemplateRender =false;

        Map<String, Object> options = new HashMap<String, Object>();
        options.put("bundleUrl", url);
        WXRenderStrategy strategy = WXRenderStrategy.APPEND_ONCE;;
        options.put("hloneQuery",params);
        this.weexApi.renderByUrl("Default",
                url, options, tag , strategy);

    }
    public void invoke(String method, Map<String, Object> params, ResponseCallback callback){
        // Sends a named call to the page through the registry; the callback receives the page's
        // response.
        WeexBridgeRegistry.call(this.weexApi,method,params,callback);
    }





    public void loadUrl(String url)
    {
        if(renderCallback!=null)
            renderCallback.onBeforeRender(this.weexApi);
        // The URL is stored before rendering, so a later render() or refresh() repeats it.
        setRenderUrl(url);
        this.renderByUrlFromState();

    }

    public void setRenderUrl(String url)
    {

        this.renderUrl = url;
    }



    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Needs create() to have run first, since the instance is not null-checked.
        this.weexApi.onActivityResult(requestCode,resultCode,data);

    }
}
