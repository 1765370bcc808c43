/*
 * Resolves the app's storage folders (downloads, DCIM, documents and a temporary photo folder) and
 * drives camera, video and crop screens as RxJava observables. Each folder getter picks external
 * or internal storage from card state and storage permission. captureMedia first requests camera
 * permission, then hands off to recordVideo for a ".3gp" name or takePhoto otherwise. Both build
 * the target with getOutputPath and toUri, launch the intent through ActivityLauncher, and emit
 * the output path when the result comes back. No mutable state is shared, but the fixed temp and
 * crop file names mean later calls overwrite earlier output.
 */
package com.garlevo.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.garlevo.app.AppContext;
import com.garlevo.app.mvp.ActivityResultListener;
import com.garlevo.app.util.storage.file.DirUtils;
import com.garlevo.app.util.storage.file.FileIo;
import com.garlevo.app.common.permission.PermissionHelper;
import com.garlevo.app.utility.image.BitmapUtils;
import com.garlevo.app.utility.log.LoggerTool;
import com.garlevo.app.utility.rx.ObserverSimple;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.InputStream;

public class MediaUtil {
    /**
     * Subfolder name appended under "<documents>/pic" by getTempPhotoDir.
     */
    public static final String TEMP_PHOTO_DIR = "temp";
    /**
     * File name in the external cache dir that getOutputPath uses when no file name is given, so
     * nameless captures all write to this one file.
     */
    public static final String TEMP_PHOTO_NAME = ".photo_temp.jpg";
    /**
     * Single output name for cropImage, so each crop replaces the previous result.
     */
    public static final String CROP_PHOTO_NAME = "crop_temp.jpg";

    /**
     * 返回应用下载路径，首选sd卡
     * @return
     */
    public static String getDownloadPath(){
        String dir;
        try{
            // Three cases: with a card but without both storage permissions, the app-specific
            // external "Download" dir is used. With the permissions, "<external root>/<package
            // name>/Download/" is used. Without a card, "<internal files>/Download/" is used.
            // Every branch ends with a separator.
            if(DeviceUtils.isSdCardAvailable()){
                if(!PermissionHelper.hasPermissions(AppContext.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    dir = AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
                } else {
                    dir = Environment.getExternalStorageDirectory() + File.separator + DeviceUtils.getPackageName(AppContext.getContext()) + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
                }
            } else{
                dir = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
            }
        } catch (Throwable e){
            // Any Throwable falls back to the internal path, including a null from
            // getExternalFilesDir being dereferenced above.
            LoggerTool.e(e.getMessage());
            dir = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator;
        }
        return dir;
    }

    /**
     * 获取sd卡上应用目录下的存放路径，sd卡不可用时返回空串
     * @return
     */
    public static String getAppStorageDir(){
        // Starts empty and stays empty when there is no card or detection throws, so callers must
        // check for "" before using it.
        String dir = "";
        try{
            if(DeviceUtils.isSdCardAvailable()){
                // Unlike the other getters, this path has no trailing separator and does not
                // depend on storage permission.
                dir = Environment.getExternalStorageDirectory() + File.separator + DeviceUtils.getPackageName(AppContext.getContext()) + File.separator + "AI6UYT9GB8N";
            }
        } catch (Throwable e){
            LoggerTool.e(e.getMessage());
        }
        return dir;
    }

    /**
     * 获取存储路径
     * @param isExternal 强制外置存储
     * @return
     */
    public static String getStorageDir(boolean isExternal){
        // true gives the downloads path (with a trailing separator), false gives the temp photo
        // dir (without one).
        if(isExternal){
            return getDownloadPath();
        } else {
            return getTempPhotoDir();
        }
    }

    /**
     * 获取DCIM路径，首选sd卡
     * @return
     */
    public static String getDcimPath(){
        String dir;
        try {
            // Same three-way choice and fallback as getDownloadPath, with "DCIM" as the last
            // folder.
            if(DeviceUtils.isSdCardAvailable()){
                if(!PermissionHelper.hasPermissions(AppContext.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    dir = AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
                } else {
                    dir = Environment.getExternalStorageDirectory() + File.separator + DeviceUtils.getPackageName(AppContext.getContext()) + File.separator + Environment.DIRECTORY_DCIM + File.separator;
                }
            } else {
                dir = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + File.separator;
            }
        } catch (Throwable e) {
            LoggerTool.e(e.getMessage());
            dir = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + File.separator;
        }
        return dir;
    }

    /**
     * 返回一个临时的图片文件路径
     *
     * @return
     */
    public static String getTempPhotoDir() {
        // Result is "<documents>/pic/temp"; File joins the parts, so the trailing separator from
        // getDocumentsPath does not double up.
        File dir = new File(getDocumentsPath(), "pic");
        dir = new File(dir, TEMP_PHOTO_DIR);
        // Runs on every call. Success or failure is only logged, and the path is returned either
        // way.
        createNoMediaFile(dir);
        return dir.getPath();
    }

    /**
     * 获取存放文档的路径，首选sd卡
     * @return
     */
    public static String getDocumentsPath(){
        String dir;
        try {
            // Same three-way choice and fallback as getDownloadPath, with the documents folder
            // name as the last part.
            if(DeviceUtils.isSdCardAvailable()){
                if(!PermissionHelper.hasPermissions(AppContext.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    dir = AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator;
                } else {
                    dir = Environment.getExternalStorageDirectory() + File.separator + DeviceUtils.getPackageName(AppContext.getContext()) + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator;
                }
            } else {
                dir = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator;
            }
        } catch (Throwable e) {
            LoggerTool.e(e.getMessage());
            dir = AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator;
        }
        return dir;
    }

    private static Observable<String> takePhoto(final Activity activity, final String fileName) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                // Path and Uri are resolved at subscribe time, not when takePhoto is called; toUri
                // also creates the empty file here.
                final String path = getOutputPath(activity, fileName);
                Uri uri = toUri(activity, path);
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // setFlags replaces any flags already on the intent, and the grant lets the
                    // camera app write to the content Uri.
                    intentCamera.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                //区分onActivityResult
                ActivityLauncher.startActivity(activity, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(boolean isForResult, Intent data, int requestCode) {
                        // Emits the path the app chose, not anything read from data. Request code
                        // 1000 is shared with recordVideo, so the listener passed here is what
                        // tells the two apart.
                        if (isForResult && !TextUtils.isEmpty(path)) {
                            emitter.onNext(path);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("拍照失败"));
                        }
                    }
                }, intentCamera, 1000);
            }

        });
    }

    /**
     * Concatenates the external cache dir with the fixed temp name, so every nameless capture
     * targets the same file.
     */
    private static String getTempPhotoPath(Context context) {
        return context.getExternalCacheDir() + File.separator + TEMP_PHOTO_NAME;
    }

    private static Observable<String> recordVideo(final Activity activity, final String fileName) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                // Same flow as takePhoto but with the video capture action; no URI grant flag is
                // added to this intent.
                final String path = getOutputPath(activity, fileName);
                Uri uri = toUri(activity, path);
                Intent intentCamera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                //区分onActivityResult
                ActivityLauncher.startActivity(activity, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(boolean isForResult, Intent data, int requestCode) {
                        if (isForResult && !TextUtils.isEmpty(path)) {
                            emitter.onNext(path);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Exception("摄像失败"));
                        }
                    }
                }, intentCamera, 1000);
            }

        });
    }

    /**
     * 获取存储图片的路径
     * @param isExternal 强制外置存储，是否为外部目录
     * @return
     */
    public static String getPictureDir(boolean isExternal){
        // true gives the DCIM path, false gives "<documents>/pic/temp"; getOutputPath and
        // getCropTempPath always pass false.
        if(isExternal)
            return getDcimPath();
        else
            return getTempPhotoDir();

    }

    /**
     * 添加到相册目录，成功返回true，失败返回false
     *
     * @return
     */
    public static boolean addToGallery(Context context, String path) {
        // 把文件插入到系统图库
        try {
            // Returns true only when displayToGallery reports success; any exception is logged at
            // debug level and gives false.
            File file = new File(path);
            if(!BitmapUtils.displayToGallery(context, file)){
                return false;
            }
            return true;
        } catch (Exception e) {
            LoggerTool.d(e);
        }
        return false;
    }

    //裁剪图片的临时输出路径
    private static String getCropTempPath(Context context) {
        // Yields "<documents>/pic/temp/crop_temp.jpg" whatever context is passed.
        return getPictureDir(false) + File.separator + CROP_PHOTO_NAME;
    }

    //创建空文件，防止媒体文件扫描
    private static void createNoMediaFile(File destDir) {
        // The ".nomedia" marker keeps the media scanner from indexing the folder's images.
        File noMediaFile = new File(destDir, ".nomedia");
        if (DirUtils.createFile(noMediaFile)) {
            LoggerTool.d("MediaUtil", "Created file: " + noMediaFile + " success.");
        }else {
            LoggerTool.d("MediaUtil", "Created file: " + noMediaFile + "  failed.");
        }
    }

    /** @param fileName 文件名称，为空时返回临时拍照路径 */
    public static String getOutputPath(Context context, String fileName) {
        // An empty name gives the cache temp path. Otherwise the file goes into the temp photo dir.
        return TextUtils.isEmpty(fileName) ? getTempPhotoPath(context) : getPictureDir(false) + File.separator + fileName;
    }

    /**
     * 获取文件Uri
     *
     * @param context
     * @param file
     * @return
     */
    public static Uri toUri(Context context, File file) {
        // Creates the file first, because the capture and crop intents write into an existing
        // target. Returns null if creation fails, and callers put that null straight into
        // EXTRA_OUTPUT.
        if(!DirUtils.createFile(file)){
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context,
                    "com.tianmao.hlcd.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static Uri toUri(Context context, String filePath) {
        // Convenience overload that wraps the path in a File and goes through the same
        // create-then-convert steps.
        return toUri(context, new File(filePath));
    }

    /**
     * 请求Camera的权限，requestPermanent为true时同时请求读取存储权限
     */
    public static Observable<Boolean> requestCameraPermission(Activity activity, String title, String whyDesc, boolean requestPermanent) {
        // When true, READ_EXTERNAL_STORAGE is asked for together with CAMERA; the trailing true
        // and "" are passed through to PermissionHelper unchanged.
        if(requestPermanent){
            return PermissionHelper.requestPermissionRx(activity,
                    title,
                    whyDesc,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                    true, "");
        } else {
            return PermissionHelper.requestPermissionRx(activity,
                    title,
                    whyDesc,
                    new String[]{Manifest.permission.CAMERA},
                    true, "");
        }
    }

    /**
     * 裁剪图片 回复 路径
     *
     * @param imgUri
     */
    public static Observable<String> cropImage(final Context context, final Uri imgUri) {
        // Subscribes on the main thread, so the crop activity is launched from it. Completion
        // without a value means the crop was cancelled; this observable never emits an error from
        // the result.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                Intent intent = new Intent("com.android.camera.action.CROP");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intent.setDataAndType(imgUri, "image/*");
                // The boolean put two lines below replaces this string under the same "crop" key.
                intent.putExtra("crop", "true");
                // 开启剪裁
                intent.putExtra("crop", true);
                // 缩放
                intent.putExtra("scale", true);
                // 华为/鸿蒙系统使用9998:9999的裁剪比例
                if(RomUtil.isEmui()) {
                    intent.putExtra("aspectX", 9998);
                    intent.putExtra("aspectY", 9999);
                } else {
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                }
                // Requests a 600×600 output.
                intent.putExtra("outputX", 600);
                intent.putExtra("outputY", 600);
                // With return-data false, the cropper is asked to write to EXTRA_OUTPUT instead of
                // returning a bitmap in the result intent.
                intent.putExtra("return-data", false);
                intent.putExtra("noFaceDetection", true);
                final String path = getCropTempPath(context);
                File newFile = new File(path);
                Uri uri = toUri(context, newFile);
                // Read/write grant flags also cover Uris in ClipData, so attaching the output Uri
                // here extends the grant to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && uri != null) {
                    intent.setClipData(ClipData.newRawUri(null, uri));
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                ActivityLauncher.startActivity(context, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(boolean isForResult, Intent data, int requestCode) {
                        // A value is emitted only for a positive result with a non-null intent,
                        // but onComplete runs in both cases; request code 1001 separates this from
                        // captures.
                        if(isForResult && data != null)
                            emitter.onNext(path);
                        emitter.onComplete();
                    }
                }, intent, 1001);
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 图片/视频 采集 带回调
     * @param path .jpg .3gp 文件名 推荐使用唯一值 否则会被覆盖
     */
    public static void captureMediaWithCallback(Activity activity, String title, String whyDesc, final String path, final ResultCallback callback, boolean requestStoragePermission) {
        // Adapts captureMedia to callbacks; a null callback is allowed and simply receives
        // nothing.
        captureMedia(activity, title, whyDesc, path, requestStoragePermission).subscribe(new ObserverSimple<String>() {

            @Override
            public void onNext(String value) {
                if(callback != null)
                    callback.onSuccess(value);
            }

            @Override
            public void onError(Throwable e) {
                // Permission denial, capture failure and a null Uri all arrive here and are
                // reported as one onFailure with no cause.
                super.onError(e);
                if(callback != null)
                    callback.onFailure();
            }
        });
    }

    /**
     * 图片/视频 采集 返回path回调
     * @param path .jpg .3gp 文件名 推荐使用唯一值 否则会被覆盖
     */
    public static Observable<String> captureMedia(final Activity activity, String title, String whyDesc, final String path, boolean requestStoragePermission) {
        // Permission is requested and observed on the main thread, so the flatMap below launches
        // the camera from it.
        return requestCameraPermission(activity, title, whyDesc, requestStoragePermission)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean hasPermission) throws Exception {
                        if (hasPermission) {
                            // An empty path skips the extension check and goes to takePhoto, which
                            // then writes to the shared cache temp file.
                            if (!TextUtils.isEmpty(path)) {
                                try {
                                    // Extension is taken from the last dot: "clip.3gp" gives
                                    // ".3gp". A name with no dot makes lastIndexOf return -1,
                                    // substring throws, the error is logged and control falls
                                    // through to takePhoto.
                                    String formate = path.substring(path.lastIndexOf("."));
                                    // The match is case-sensitive, so "clip.3GP" or any other
                                    // extension takes the photo path.
                                    if (TextUtils.equals(formate, ".3gp")) {
                                        return recordVideo(activity, path);
                                    }
                                } catch (Exception e) {
                                    LoggerTool.e(e.getMessage());
                                }
                            }
                            return takePhoto(activity, path);
                        } else {
                            // Thrown inside flatMap, this reaches subscribers as onError.
                            throw new Exception("授权失败");
                        }
                    }
                });
    }

    /**
     * 实例回调
     */
    public interface ResultCallback {
        /**
         * Receives the absolute output path that captureMedia emitted.
         */
        void onSuccess(String path);

        /**
         * Called for every error, including denied permission; no cause is passed.
         */
        void onFailure();
    }

    public static String copyUriToFile(Uri uri) {
        // A null Uri, and any exception from opening or writing, both give an empty string instead
        // of throwing.
        if(uri == null){
            return "";
        }
        try {
            InputStream is = AppContext.getContext().getContentResolver().openInputStream(uri);
            String name = BitmapUtils.generateImageName(".jpg");
            // The copy always gets a generated ".jpg" name in the compress dir, whatever the
            // source type is.
            File file = new File(BitmapUtils.getCompressDir(null), name);
            FileIo.writeToFile(file, is);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LoggerTool.e(e.getMessage());
            return "";
        }
    }


    /**
     * 将图片保存到相册
     *
     * @param context
     * @param newBitmap
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap newBitmap) {
        try {
            // A null bitmap returns false before anything is written.
            if (newBitmap == null)
                return false;
            // Passes the DCIM folder to BitmapUtils.saveBitmap and uses the File it returns as the
            // saved image.
            File f = new File(MediaUtil.getDcimPath());
            f = BitmapUtils.saveBitmap(newBitmap, f);
            // Any exception from saving or registering is swallowed and reported only as false.
            if (!BitmapUtils.displayToGallery(context, f)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
