/*
 * Extends a third-party photo previewer with a download button that saves the image currently
 * shown into the DCIM directory. onCreate reads the image list from the launching intent and wires
 * the button, and a click asks for write-storage permission. Only a grant leads to downloadImage,
 * which skips the request when the target file already exists. Otherwise it fetches the URL
 * through a callback that hides the button and shows a wait dialog while the request runs, then
 * restores both and adds the saved file to the gallery.
 */
package com.garlevo.app.business.photo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garlevo.app.core.base.PageContext;
import com.garlevo.app.core.control.SnackBarUtil;
import com.garlevo.app.activity.ActivityStackManager;
import com.garlevo.app.init.network.HttpClientHolder;
import com.garlevo.app.init.network.callback.FileDownloadCallback;
import com.garlevo.app.init.network.model.HttpResponse;
import com.garlevo.app.init.network.model.Progress;
import com.garlevo.app.init.network.request.base.HttpRequest;
import com.garlevo.app.permission.helper.PermissionHelper.GrantListener;
import com.garlevo.app.util.MediaUtil;
import com.garlevo.app.util.TouchFeedbackUtils;
import com.garlevo.app.crypto.Base64Encoder;
import com.garlevo.app.util.dialog.DialogUtil;
import com.garlevo.app.common.permission.PermissionHelper;
import com.garlevo.app.util.storage.file.DirUtils;
import com.garlevo.app.utility.image.ImageViewInfo;
import com.previewlibrary.GPreviewActivity;
import com.tianmao.hlcd.R;

import java.io.File;
import java.util.List;

/**
 * 自定义的预览
 */
public class PhotoPreviewActivity extends GPreviewActivity implements PageContext {
    /**
     * Indexed by getViewPager().getCurrentItem() in downloadImage, so its order must match the previewed
     * items position for position.
     */
    private List<ImageViewInfo> imageInfos;
    View downloadButton;
    private Dialog loadingDialog;
    /**
     * Appending the instance's toString gives each instance a distinct default name until
     * setPageName replaces it.
     */
    private String pageName = "unknown_" + this;

    @Override
    public Activity getSelfContext() { return this; }

    @Override
    public String getPageName() { return pageName; }

    @Override
    public void setPageName(String pageName) { this.pageName = pageName; }

    @Override
    public String getClassName() { return getClass().getName(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run after super.onCreate, and its list must be the one the previewer pages
        // through. If the extra is missing, imageInfos stays null and the first download click
        // throws on get.
        imageInfos = getIntent().getParcelableArrayListExtra("imagePaths");
        downloadButton = findViewById(R.id.iv_download);

        downloadButton.setOnClickListener(v -> {
            // Denial is ignored, so refusing the storage permission leaves the click with no
            // visible effect.
            PermissionHelper.requestPermission(this, null, new GrantListener() {
                @Override
                public void onGranted(List<String> successPermissions) {
                    downloadImage();
                }

                @Override
                public void onDenied(List<String> failPermissions) {
                }
            }, true, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        });
        TouchFeedbackUtils.attachTouchFeedback(downloadButton);
    }

    private void downloadImage() {
        // The pager position is used directly as the list index, so a list shorter than the
        // pager's item count throws here.
        String url = imageInfos.get(getViewPager().getCurrentItem()).getUrl();

        if (TextUtils.isEmpty(url)) {
            return;
        }

        String targetDir = MediaUtil.getDcimPath();
        // Naming the file by the MD5 of its URL gives the same name every time that URL is saved.
        // This is what lets the existence check below report an earlier save instead of
        // downloading again.
        String filename = Base64Encoder.md5(url) + ".jpg";
        File existFile = new File(targetDir, filename);
        if (DirUtils.isFileExists(existFile)) {
            SnackBarUtil.alert(PhotoPreviewActivity.this, "图片已经保存到相册");
            return;
        }
        // The dialog is built on whichever activity the stack manager reports as current. It is
        // shown only from onStart and dismissed from onError or onSuccess, so it exists before the
        // request can reach any of them.
        loadingDialog = DialogUtil.createWaitDialog("正在下载图片...",
                ActivityStackManager.Companion.getInstance().getCurrentActivity().getSelfContext(), true, null);
        HttpClientHolder.get(url)
                .execute(new FileDownloadCallback(targetDir, filename) {
                    @Override
                    public void onError(HttpResponse<File> httpResp) {
                        SnackBarUtil.alert(PhotoPreviewActivity.this, "图片下载失败");
                        // On failure the button is shown again, reversing onStart, so the user can
                        // retry.
                        downloadButton.setVisibility(View.VISIBLE);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onStart(HttpRequest<File, ? extends HttpRequest<File, ?>> request) {
                        downloadButton.setVisibility(View.GONE);
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(HttpResponse<File> httpResp) {
                        downloadButton.setVisibility(View.VISIBLE);
                        loadingDialog.dismiss();
                        File file = httpResp.body();
                        // A null body counts as a failed save and skips the gallery step.
                        if (file == null) {
                            SnackBarUtil.alert(PhotoPreviewActivity.this, "图片保存失败");
                        } else {
                            // The saved file is added to the gallery, and the boolean that
                            // addToGallery returns picks the success or failure message.
                            final boolean isSuccess = MediaUtil.addToGallery(PhotoPreviewActivity.this, file.getAbsolutePath());
                            SnackBarUtil.alert(PhotoPreviewActivity.this, isSuccess ? "图片保存成功" : "图片保存失败");
                        }
                    }

                    @Override
                    public File convertResponse(byte[] bytes) {
                        return null;
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                    }
                });
    }

    @Override
    public int setContentLayout() {
        // This layout must contain iv_download, because onCreate calls setOnClickListener on the
        // view it finds without a null check.
        return R.layout.activity_custom_preview;
    }
}
