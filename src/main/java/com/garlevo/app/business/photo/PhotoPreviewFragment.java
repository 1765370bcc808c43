/*
 * Shows one image inside the photo previewer and switches to a separate ImageView when the item is
 * a GIF. onViewCreated takes the item from getBeanViewInfo, finds the GIF view and calls
 * loadImage, which decides which of the two views is visible. When the preview closes,
 * transformOut swaps the visibility back before the base class's exit transition runs.
 */
package com.garlevo.app.business.photo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.garlevo.app.utility.image.ImageLoader;
import com.garlevo.app.utility.image.ImageViewInfo;
import com.previewlibrary.view.BasePhotoFragment;
import com.previewlibrary.wight.SmoothImageView;
import com.tianmao.hlcd.R;

public class PhotoPreviewFragment extends BasePhotoFragment {
    private ImageViewInfo imageInfo;
    private ImageView gifImageView;

    /**
     * 加载图片
     */
    private void loadImage() {
        // A GIF is shown in gifImageView instead of imageView and loaded through ImageLoader, with one
        // drawable used for both loading and failure. Other images keep imageView visible.
        if (imageInfo.isGif()) {
            gifImageView.setVisibility(View.VISIBLE);
            // Tapping a GIF finishes the host activity. Calling overridePendingTransition(0, 0)
            // right after finish suppresses the exit animation.
            gifImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
            });
            imageView.setVisibility(View.GONE);
            // The root turns black only for GIFs, because that branch hides imageView.
            rootView.setBackgroundColor(Color.BLACK);
            ImageLoader.getInstance().load(imageInfo.getUrl(), gifImageView, -1, -1, R.drawable.img_loading_and_fail, R.drawable.img_loading_and_fail, null);
        } else {
            // Both views are set explicitly so that a reused view never keeps the visibility from
            // an earlier item.
            gifImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void transformOut(SmoothImageView.OnTransformListener istate) { // a(SmoothImageView.k) read as transformOut: a guess
        // For a GIF, imageView is made visible again before super.transformOut runs.
        if (imageInfo.isGif()) {
            gifImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
        super.transformOut(istate);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This layout must contain iv_gif_image, because onViewCreated looks it up and loadImage
        // calls setVisibility on it without a null check.
        return inflater.inflate(R.layout.fragment_photo_preview_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires that the previewer hands this fragment ImageViewInfo items; any other
        // type throws ClassCastException here.
        imageInfo = (ImageViewInfo) getBeanViewInfo();
        gifImageView = ((ImageView) view.findViewById(R.id.iv_gif_image));
        loadImage();
    }
}
