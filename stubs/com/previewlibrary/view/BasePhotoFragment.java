// Stand-in for GPreview's page fragment (com.previewlibrary.view.BasePhotoFragment): one image, loaded through ZoomMediaLoader.
package com.previewlibrary.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.previewlibrary.GPreviewActivity;
import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.wight.SmoothImageView;
import com.tianmao.hlcd.R;

public class BasePhotoFragment extends Fragment {
    protected SmoothImageView imageView;
    protected View rootView;

    public static BasePhotoFragment getInstance(Class<? extends BasePhotoFragment> cls, IThumbViewInfo item) {
        BasePhotoFragment fragment;
        try {
            fragment = cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Bundle args = new Bundle();
        args.putParcelable("key_item", item);
        fragment.setArguments(args);
        return fragment;
    }

    public IThumbViewInfo getBeanViewInfo() { return requireArguments().getParcelable("key_item"); }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(R.id.rootView);
        // A plain ImageView stands in here, so pages have no pinch-zoom, unlike the library's
        // SmoothImageView, which is a zoomable PhotoView.
        SmoothImageView photo = new SmoothImageView(inflater.getContext(), null);
        photo.setId(R.id.photoView);
        root.addView(photo);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.photoView);
        rootView = view.findViewById(R.id.rootView);
        // Only getUrl is shown: this stub ignores getVideoUrl, which the library uses to offer
        // video playback.
        ZoomMediaLoader.getInstance().getLoader().displayImage(this, getBeanViewInfo().getUrl(), imageView);
        imageView.setOnClickListener(v -> {
            if (requireActivity().getIntent().getBooleanExtra("isSingleFling", false)) ((GPreviewActivity) requireActivity()).transformOut();
        });
    }

    public void transformOut(SmoothImageView.OnTransformListener listener) { imageView.transformOut(listener); }
}
