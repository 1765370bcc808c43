/*
 * Loads images through Glide into an ImageView, or in the background when no view is given, and
 * reports the outcome to an ImageLoadCallback. The public load methods build RequestOptions and
 * pass them to doLoad. These cover size, placeholder, error image, disk caching only for http(s)
 * strings, and no animation unless the string ends in .gif. doLoad drops the request when the
 * view's Activity is finishing, destroyed or not held by ActivityStackManager. Otherwise it picks
 * a request type from the callback's generic result type, attaches an ImageLoadListener and starts
 * the load. Throwables from these steps are logged and swallowed by the public methods.
 */
package com.garlevo.app.utility.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.garlevo.app.AppContext;
import com.garlevo.app.activity.ActivityStackManager;
import com.garlevo.app.util.MediaUtil;
import com.garlevo.app.utility.log.LoggerTool;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Glide图片加载类
 */
public class ImageLoader {

    private static ImageLoader instance;
    private ImageLoader() {
        MediaUtil.getStorageDir(false);
    }

    /**
     * This is a lazily created singleton using double-checked locking. The constructor, and so
     * MediaUtil.getStorageDir(false), runs only when the first instance is built.
     */
    public static ImageLoader getInstance() {
        if (null == instance) {
            synchronized (ImageLoader.class) {
                if (null == instance) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private <T, R> void doLoad(T o, ImageView t, RequestOptions m, ImageLoadCallback<T, R> callback) {
        // A view whose context does not wrap an Activity skips these checks.
        Activity activity = null != t ? findActivity(t.getContext()) : null;
        if (null != activity) {
            if (activity.isFinishing())
                return;
            if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())
                return;

            // For an activity embedded in a parent, the stack membership check uses the parent.
            if(activity.getParent() != null)
                activity = activity.getParent();
            if (!ActivityStackManager.getInstance().containsActivity(activity))
                return;
        }

        // With no view, the application context is used, so the load follows the application's
        // lifecycle rather than a screen's.
        RequestManager requestManager = getRequestManager(t == null ? null : t.getContext());
        RequestBuilder requestBuilder = resolveRequestBuilder(callback, requestManager);

        // resolveRequestBuilder returns a builder whenever the manager exists, so the fallback to
        // requestManager.load is reached only if that changes.
        requestBuilder = requestBuilder != null ? requestBuilder.load(o) : requestManager.load(o);
        requestBuilder = requestBuilder.apply(m);

        if (null != callback) {
            ImageLoadListener listener = new ImageLoadListener(t, callback, o);
            requestBuilder = requestBuilder.listener(listener);

        }
        // Without a view, submit() starts the load, and the result arrives only through the
        // listener.
        if (null != t)
            requestBuilder.into(t);
        else
            requestBuilder.submit();
    }

    /**
     * Returns null when Glide cannot create a manager for the context. The next call in doLoad
     * then throws, and the public load methods catch and log that.
     */
    private static RequestManager getRequestManager(Context context) {
        try {
            return GlideHelper.getRequests(context == null ? AppContext.getContext() : context);
        } catch (Exception e) {
            LoggerTool.e("Glide的Context错误:"+e.getMessage());
        }
        return null;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. An application context, which
     * wraps no Activity, gives null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Returns without loading when requestOption is null or the model is null or prints as empty.
     * The caller's options are adjusted here, then checked against the view's Activity before
     * doLoad repeats its own checks.
     */
    @SuppressWarnings("all")
    public <T> void load(T o, ImageView t, RequestOptions requestOption, ImageLoadCallback<T, Object> callback) {
        if(requestOption == null)
            return;
        try {
            if (null == o || TextUtils.isEmpty(String.valueOf(o)))
                return;

            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.NONE;
            if (o instanceof String) {
                String scheme = Uri.parse(String.valueOf(o)).getScheme();
                // startsWith("http") already matches https, so any scheme beginning with http
                // enables RESOURCE caching. Other strings and all non-string models use NONE.
                if (!TextUtils.isEmpty(scheme) && (scheme.toLowerCase().startsWith("http") || scheme.toLowerCase().startsWith("https")))
                    diskCacheStrategy = DiskCacheStrategy.RESOURCE;
                // Animation is turned off for every string not ending exactly in .gif or .GIF; for
                // example, a .gif URL followed by a query string also loses it.
                if(!o.toString().endsWith(".gif") && !o.toString().endsWith(".GIF"))
                    requestOption = requestOption.dontAnimate();
            }
            requestOption = requestOption.diskCacheStrategy(diskCacheStrategy);

            Activity activity = null != t ? findActivity(t.getContext()) : null;
            if (null != activity) {
                if (activity.isFinishing())
                    return;
                if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())
                    return;

            // Unlike doLoad, this check uses the activity itself, not its parent.
            if (!ActivityStackManager.getInstance().containsActivity(activity))
                return;
            }
            doLoad(o, t, requestOption,  callback);

        } catch (Throwable t2) {
            LoggerTool.e(t2.getMessage());
        }
    }

    public <T, R> void load(T o, ImageView t, int w, int h, ImageLoadCallback<T, R> callback) {
        load(o,t,w,h,-1,-1,callback);
    }

    /**
     * The value -1 leaves placeholder or error unset, and the size override applies only when both
     * w and h are set. An empty model shows the placeholder directly and starts no request.
     */
    public <T, R> void load(T o, ImageView t, int w, int h, int placeholder, int err, ImageLoadCallback<T, R> callback) {
        try {
            if (null == o || TextUtils.isEmpty(String.valueOf(o))){
                if (null != t && placeholder != -1) {
                    t.setImageResource(placeholder);
                }
                return;
            }

            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.NONE;
            RequestOptions requestOption = new RequestOptions();
            if (w != -1 && h != -1) {
                requestOption = (RequestOptions) requestOption.override(w, h);
            }
            if (placeholder != -1) {
                requestOption = (RequestOptions) requestOption.placeholder(placeholder);
            }
            if (err != -1) {
                requestOption = (RequestOptions) requestOption.error(err);
            }


            if (o instanceof String) {
                String scheme = Uri.parse(String.valueOf(o)).getScheme();
                if (!TextUtils.isEmpty(scheme) && (scheme.toLowerCase().startsWith("http") || scheme.toLowerCase().startsWith("https")))
                    diskCacheStrategy = DiskCacheStrategy.RESOURCE;
                if(!o.toString().endsWith(".gif") && !o.toString().endsWith(".GIF"))
                    requestOption = (RequestOptions) requestOption.dontAnimate();
            }
            requestOption = (RequestOptions) requestOption.diskCacheStrategy(diskCacheStrategy);

            doLoad(o, t, requestOption, callback);

        } catch (Throwable t2) {
            LoggerTool.e(t2.getMessage());
        }
    }

    public <T, R> void load(T o, ImageView t, ImageLoadCallback<T, R> callback) {
        load(o,t,-1,-1,callback);
    }




    /**
     * Chooses the Glide builder from the callback's second type argument. Example: an anonymous
     * new ImageLoadCallback<String, Bitmap>() {} exposes ImageLoadCallback<String, Bitmap> as its
     * first generic interface, so generics[1] is Bitmap and asBitmap is used. With no callback, an
     * unlisted result type or any reflection failure, asDrawable is kept.
     */
    @SuppressWarnings("all")
    private <T, K> RequestBuilder<K> resolveRequestBuilder(ImageLoadCallback<T, K> callback, RequestManager requestManager) {

        RequestBuilder requestBuilder = requestManager.asDrawable();
        if (null == callback)
            return requestBuilder;

        try {
            Class clazz = callback.getClass();
            // 泛型的真实类型，匿名内部类
            Type[] types = clazz.getGenericInterfaces();
            // 回调类自身未直接实现接口时，取父类实现的接口
            if (types.length == 0) {
                // A callback class that declares no interfaces is read through its direct
                // superclass. If that also has none, reading types[0] throws, the exception is
                // caught, and the drawable builder is kept.
                types = clazz.getSuperclass().getGenericInterfaces();
            }
            // 直接当接口实现的话，等于自己
            else {
                // An unparameterized ImageLoadCallback carries no result type, so the drawable
                // builder is kept.
                if (types[0].equals(ImageLoadCallback.class)) {
                    return requestBuilder;
                }
            }
            // 取第一个接口（取ImageLoadCallback[着重加载结果类型]）
            ParameterizedType paramType = (ParameterizedType) types[0];
            Type[] generics = paramType.getActualTypeArguments();
            if (generics != null && generics.length > 1) {
                Type resultType = generics[1];

                if (resultType.equals(Bitmap.class))
                    requestBuilder = requestManager.asBitmap();
                else if (resultType.equals(GifDrawable.class))
                    requestBuilder = requestManager.asGif();
                else if (resultType.equals(File.class))
                    requestBuilder = requestManager.asFile();
                else if (resultType.equals(Drawable.class))
                    requestBuilder = requestManager.asDrawable();

            }
        } catch (Exception ex) {
            LoggerTool.d(ex.getMessage());
        }
        return requestBuilder;
    }


    /**
     * Forwards Glide's results to the callback along with the original model given to load and the
     * view, which is null for background loads. Both handlers return false, so Glide still hands
     * the resource or error to its target as usual.
     */
    @SuppressWarnings("all")
    public static class ImageLoadListener<Z, K> implements RequestListener<K> {

        private ImageLoadCallback callback;
        private ImageView imageView;
        private Z data;

        public ImageLoadListener(ImageView view, ImageLoadCallback cb, Z zr) {
            imageView = view;
            callback = cb;
            data = zr;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<K> target, boolean isFirstResource) {
            if (null != callback) {
                callback.onLoadFailed(e, data);
            }
            return false;
        }

        @Override
        public boolean onResourceReady(K resource, Object model, Target<K> target, DataSource dataSource, boolean isFirstResource) {
            if (null != callback) {
                callback.onResourceReady(resource, imageView, data);
            }
            return false;
        }

    }


}
