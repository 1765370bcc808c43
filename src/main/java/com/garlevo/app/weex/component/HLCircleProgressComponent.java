/*
 * Connects Weex component properties to a CircleProgressView host view. initComponentHostView
 * creates the view and hands it a reference back to this component. Each @WXComponentProp setter
 * receives its attribute as a string, parses it and calls the matching view setter. Numbers that
 * fail to parse are logged and ignored, so the view keeps its previous value. Colour strings are
 * cut down to the text inside their parentheses with ",1" appended before ColorUtils parses them.
 * The three width and spacing values are doubled before they reach the view.
 */
package com.garlevo.app.weex.component;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garlevo.app.util.ColorUtils;
import com.garlevo.app.utility.log.LoggerTool;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class HLCircleProgressComponent extends WXComponent<CircleProgressView> {
    private static final String TAG = "HLCircleProgressComponent";
    /**
     * 是否显示动画效果
     */
    private static final String ANIMATION = "animation";
    /**
     * 数字文字大小
     */
    private static final String NUMBER_SIZE = "numberSize";
    /**
     * 设置圆环背景颜色
     */
    private static final String INSIDE_CIRCLE_BACKGROUND_COLOR = "insideCircleBackgroundColor";
    /**
     * 设置主圆颜色
     */
    private static final String INSIDE_CIRCLE_COLOR = "insideCircleColor";
    /**
     * 设置主圆宽度
     */
    private static final String INSIDE_CIRCLE_WIDTH = "insideCircleWidth";
    /**
     * 设置外圆颜色
     */
    private static final String OUTSIDE_CIRCLE_COLOR = "outsideCircleColor";
    /**
     * 设置外圆宽度
     */
    private static final String OUTSIDE_CIRCLE_WIDTH = "outsideCircleWidth";
    /**
     * 设置上边距
     */
    private static final String MARGIN_T = "marginT";
    /**
     * 设置圆中百分比文字内容
     */
    private static final String PERCENT_CONTENT = "percentContent";
    /**
     * 设置百分比文字大小
     */
    private static final String PERCENT_SIZE = "percentSize";
    /**
     * 设置外圆和主圆间隙
     */
    private static final String BETWEEN_SPACE = "betweenSpace";
    /**
     * 设置进度值
     */
    private static final String PROGRESS = "progress";
    /**
     * 设置是否显示环中文字
     */
    private static final String PROGRESS_TEXT = "progressText";

    @Override
    protected CircleProgressView initComponentHostView(@NonNull Context context) {
        CircleProgressView circleProgressView = new CircleProgressView(context);
        // Gives the new view a reference back to this component.
        circleProgressView.holdComponent(this);
        return circleProgressView;
    }

    public HLCircleProgressComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public HLCircleProgressComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    /**
     * Same as the first constructor with the parameters in a different order; no type argument is
     * passed on.
     */
    public HLCircleProgressComponent(WXSDKInstance instance, BasicComponentData basicComponentData, WXVContainer parent) {
        super(instance, parent, basicComponentData);
    }

    /**
     * 是否显示动画效果
     */
    @WXComponentProp(name = ANIMATION)
    public void setAnimation(String showAnimation) {
        // Only "1" after trimming, such as " 1 ", turns animation on; "0", "true" or any other
        // text turns it off.
        getHostView().setShowAnimation(showAnimation.trim().equals("1"));
    }

    /**
     * 数字文字大小
     */
    @WXComponentProp(name = NUMBER_SIZE)
    public void setNumberSize(String numberSize) {
        try {
            // Integer.parseInt accepts whole numbers only, so "12.5" is logged and the previous
            // text size stays.
            getHostView().setProgressTextSize(Integer.parseInt(numberSize));
        } catch (NumberFormatException x) {
            LoggerTool.e(TAG, x.getMessage());
        }
    }

    /**
     * 设置圆环背景颜色
     */
    @WXComponentProp(name = INSIDE_CIRCLE_BACKGROUND_COLOR)
    public void setInsideCircleBackgroundColor(String color) {
        LoggerTool.d(TAG, "setInsideCircleBackgroundColor:: " + color);
        int start = color.indexOf("(");
        int end = color.lastIndexOf(")");
        // Takes the text between the first "(" and the last ")" and appends ",1" as alpha, so
        // "rgb(255,0,0)" becomes "255,0,0,1". A value with no parentheses is logged and the
        // previous colour stays.
        if (end <= start) {
            LoggerTool.e(TAG, "unsupported color: " + color);
            return;
        }
        String c = color.substring(start + 1, end) + ",1";

        // For example, "rgb(200,200,200)" reaches ColorUtils as "200,200,200,1".
        getHostView().setCircleColor(ColorUtils.parseColor(c));
    }

    /**
     * 设置主圆颜色
     */
    @WXComponentProp(name = INSIDE_CIRCLE_COLOR)
    public void setInsideCircleColor(String color) {
        LoggerTool.d(TAG, "setInsideCircleColor:: " + color);
        int start = color.indexOf("(");
        int end = color.lastIndexOf(")");
        // This uses the same bounds check as the background colour. When neither parenthesis is
        // present, both indexes are -1 and the value is rejected. A ")" with no "(" gives a start
        // of -1, so the text is taken from index 0.
        if (end <= start) {
            LoggerTool.e(TAG, "unsupported color: " + color);
            return;
        }
        // For example, "rgb(0,128,255)" becomes "0,128,255,1", and the parsed colour goes to
        // setRoundProgressColor.
        String c = color.substring(start + 1, end) + ",1";
        getHostView().setRoundProgressColor(ColorUtils.parseColor(c));
    }

    /**
     * 设置主圆宽度
     */
    @WXComponentProp(name = INSIDE_CIRCLE_WIDTH)
    public void setInsideCircleWidth(String circleWidth) {
        try {
            // Float.parseFloat accepts fractions, and the result is doubled: "3" reaches the view
            // as 6.0 and "1.5" as 3.0.
            getHostView().setCircleWidth(Float.parseFloat(circleWidth) * 2);
        } catch (NumberFormatException x) {
            LoggerTool.e(TAG, x.getMessage());
        }
    }

    /**
     * 设置外圆颜色
     */
    @WXComponentProp(name = OUTSIDE_CIRCLE_COLOR)
    public void setOutsideCircleColor(String color) {
        LoggerTool.d(TAG, "setOutsideCircleColor:: " + color);
        int start = color.indexOf("(");
        int end = color.lastIndexOf(")");
        // Same parsing as the background colour. Without "(" and ")" the value is logged and the
        // previous colour stays.
        if (end <= start) {
            LoggerTool.e(TAG, "unsupported color: " + color);
            return;
        }
        String c = color.substring(start + 1, end) + ",1";
        // The parsed colour is applied with setOuterCircleColor.
        getHostView().setOuterCircleColor(ColorUtils.parseColor(c));
    }

    /**
     * 设置外圆宽度
     */
    @WXComponentProp(name = OUTSIDE_CIRCLE_WIDTH)
    public void setOutsideCircleWidth(String outsideCircleWidth) {
        try {
            // The value is doubled the same way as the inner width: "2.5" becomes 5.0.
            getHostView().setOutsideCircleWidth(Float.parseFloat(outsideCircleWidth) * 2);
        } catch (NumberFormatException x) {
            LoggerTool.e(TAG, x.getMessage());
        }
    }

    /**
     * 设置上边距
     */
    @WXComponentProp(name = MARGIN_T)
    public void setMarginT(String marginTop) {
        try {
            // Whole numbers only; a value such as "8px" fails to parse and is only logged.
            getHostView().setMarginTop(Integer.parseInt(marginTop));
        } catch (NumberFormatException x) {
            LoggerTool.e(TAG, x.getMessage());
        }
    }

    /**
     * 设置圆中百分比文字内容
     */
    @WXComponentProp(name = PERCENT_CONTENT)
    public void setPercentContent(String percentText) {
        // The text is passed to the view as given, with no parsing or trimming.
        getHostView().setPercentText(percentText);
    }

    /**
     * 设置百分比文字大小
     */
    @WXComponentProp(name = PERCENT_SIZE)
    public void setPercentSize(String percentSize) {
        try {
            // Whole numbers only, as with the number size.
            getHostView().setProgressPercentTextSize(Integer.parseInt(percentSize));
        } catch (NumberFormatException x) {
            LoggerTool.e(TAG, x.getMessage());
        }
    }

    /**
     * 设置外圆和主圆间隙
     */
    @WXComponentProp(name = BETWEEN_SPACE)
    public void setBetweenSpace(String betweenSpace) {
        try {
            // The gap is doubled before it is set: "4" becomes 8.0.
            getHostView().setBetweenSpace(Float.parseFloat(betweenSpace) * 2);
        } catch (NumberFormatException x) {
            LoggerTool.e(TAG, x.getMessage());
        }
    }

    /**
     * 设置进度值
     */
    @WXComponentProp(name = PROGRESS)
    public void setProgress(String progress) {
        try {
            float p = Float.parseFloat(progress);
            // Values outside 0 to 100 inclusive, such as 120 or -1, are dropped without a log
            // entry, and the previous progress stays. "NaN" parses but fails both comparisons, so
            // it is ignored too.
            if (p >= 0 && p <= 100) {
                getHostView().setProgress(p);
            }
        } catch (NumberFormatException x) {
            LoggerTool.e(TAG, x.getMessage());
        }
    }

    /**
     * 设置是否显示环中文字
     */
    @WXComponentProp(name = PROGRESS_TEXT)
    public void setProgressText(String showProgressText) {
        // Same rule as the animation flag: only a trimmed "1" shows the text inside the ring.
        getHostView().setShowProgressText(showProgressText.trim().equals("1"));
    }

    /**
     * Adds no handling of its own; every key and value goes straight to the base class.
     */
    @Override
    protected boolean setProperty(String key, Object param) {

        return super.setProperty(key, param);
    }
}
