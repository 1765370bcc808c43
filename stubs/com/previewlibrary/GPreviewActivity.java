// Stand-in for the GPreview image viewer page (com.previewlibrary.GPreviewActivity): the images as BasePhotoFragment pages of a ViewPager.
package com.previewlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.view.BasePhotoFragment;
import com.previewlibrary.wight.PhotoViewPager;
import com.tianmao.hlcd.R;

import java.util.ArrayList;
import java.util.List;

public class GPreviewActivity extends FragmentActivity {
    private final List<BasePhotoFragment> mFragments = new ArrayList<>();
    private PhotoViewPager mViewPager;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (setContentLayout() != 0) {
            setContentView(setContentLayout());
        } else {
            PhotoViewPager pager = new PhotoViewPager(this, null);
            pager.setId(R.id.viewPager);
            setContentView(pager);
        }
        mViewPager = findViewById(R.id.viewPager);
        Intent intent = getIntent();
        List<IThumbViewInfo> items = intent.getParcelableArrayListExtra("imagePaths");
        Class<? extends BasePhotoFragment> cls = (Class<? extends BasePhotoFragment>) intent.getSerializableExtra("className");
        for (IThumbViewInfo item : items) mFragments.add(BasePhotoFragment.getInstance(cls != null ? cls : BasePhotoFragment.class, item));
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) { return mFragments.get(position); }

            @Override
            public int getCount() { return mFragments.size(); }
        });
        TextView number = findViewById(R.id.ltAddDot);
        View dots = findViewById(R.id.bezierBannerView);
        boolean showNumber = intent.getSerializableExtra("type") == GPreviewBuilder.IndicatorType.Number;
        if (number != null) number.setVisibility(showNumber && items.size() > 1 ? View.VISIBLE : View.GONE);
        // The dot view is a plain View in this stub, so it draws nothing and is never told the
        // page, unlike the library's animated dot indicator.
        if (dots != null) dots.setVisibility(!showNumber && items.size() > 1 ? View.VISIBLE : View.GONE);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (number != null) number.setText((position + 1) + "/" + items.size());
            }
        });
        int index = Math.max(0, Math.min(intent.getIntExtra("position", 0), items.size() - 1));
        mViewPager.setCurrentItem(index, false);
        if (number != null) number.setText((index + 1) + "/" + items.size());
    }

    public int setContentLayout() { return 0; }

    public PhotoViewPager getViewPager() { return mViewPager; }

    /** Leaves the preview through the current page. */
    public void transformOut() {
        int i = mViewPager.getCurrentItem();
        if (i >= mFragments.size()) {
            finish();
            return;
        }
        // The stub's SmoothImageView calls back at once, so the page closes with no zoom back to
        // the thumbnail's getBounds, which the library animates.
        mFragments.get(i).transformOut(() -> {
            finish();
            overridePendingTransition(0, 0);
        });
    }

    @Override
    public void onBackPressed() { transformOut(); }
}
