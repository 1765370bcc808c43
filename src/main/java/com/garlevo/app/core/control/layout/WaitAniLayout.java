/*
 * Layout that inflates an ImageView and plays a looping wait animation through a list of
 * drawables: each image grows from zero to the configured scale on both axes over the configured
 * duration. After each run a 500 ms pause follows, then the next image (wrapping to the first) is
 * shown and the same AnimatorSet is restarted. runStopAni ends the loop by raising a flag that the
 * pending restart checks and by cancelling any run in progress. aniIsRun keeps a second
 * displayImgAni call from starting another loop while one is active.
 */
package com.garlevo.app.core.control.layout;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.tianmao.hlcd.R;

import java.util.List;

public class WaitAniLayout extends RelativeLayout {
    private final Context myContext;

    /**
     * Length of one grow animation in milliseconds, taken from attributes with a default of 1500.
     */
    private int aniDuration = 0;       //播放时长
    private ImageView imgAni;         //播放图片
    /**
     * Position in the drawable list of the image currently on screen.
     */
    private int index = 0;
    private float scale = 1f;
    private AnimatorSet animatorSet;
    /**
     * Read when the delayed restart runs, so a stop requested during the 500 ms pause still
     * prevents the next cycle.
     */
    private boolean stopAni = false;
    private boolean aniIsRun = false;

    public WaitAniLayout(Context context) {
        this(context, null);
    }


    public WaitAniLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        myContext = context;
        TypedArray className = context.obtainStyledAttributes(attrs, com.tianmao.hlcd.R.styleable.WaitAniLayout);

        try {
            // Attribute index 0 gives the duration and index 3 the target scale; any exception
            // leaves the field defaults of 0 and 1 in place.
            aniDuration = className.getInteger(0, 1500);
            scale = className.getFloat(3, 1f);
        } catch (Exception e) {
        } finally { //并且在使用後，必須回收TypedArray來重複的使用
            className.recycle();
        }

        initView();
    }

    /**
     * 初始化控件信息
     */
    private void initView() {
        View view = LayoutInflater.from(myContext).inflate(R.layout.wait_anim_layout, this);
        imgAni = (ImageView) view.findViewById(R.id.imgAni);
    }


    /* 播放动画*/
    public void displayImgAni(List<Drawable> imgList) {

        // A null or empty list leaves the view and the running state unchanged.
        if (imgList == null) return;

        if (imgList.size() == 0) return;

        // While a loop is running a new list is ignored; the loop keeps cycling the list it was
        // started with.
        if (!aniIsRun) {
            // Cleared here so a loop stopped earlier can be started again.
            stopAni = false;
            aniIsRun = true;
            index = 0;
            imgAni.setImageDrawable(imgList.get(0));


            animatorSet = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(imgAni,
                    "scaleX", 0.0f, scale);
            animatorX.setDuration(aniDuration);
            animatorX.setInterpolator(new LinearInterpolator());
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(imgAni,
                    "scaleY", 0.0f, scale);
            animatorY.setDuration(aniDuration);
            animatorY.setInterpolator(new LinearInterpolator());

            animatorSet.play(animatorX).with(animatorY);
            animatorSet.start();

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Advances and wraps, so three images play in the order 0, 1, 2, 0 and so on.
                    index++;
                    if (index >= imgList.size()) {
                        index = 0;
                    }
                    // Waits 500 ms between images before starting the next grow animation.
                    postDelayed(() -> {
                        if (!stopAni) {
                            imgAni.setImageDrawable(imgList.get(index));
                            animatorSet.start();
                        }
                    }, 500);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

    }


    /**
     * 停止动画
     */
    public void runStopAni() {
        // The flag is raised before cancelling, because the cancelled set still ends and posts a
        // restart, which then finds stopAni true and does nothing.
        stopAni = true;
        aniIsRun = false;
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }


}
