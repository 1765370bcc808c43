/*
 * A numeric EditText that draws its own content as a row of codeLength boxes, one character per
 * box. The init block calls loadAttributes, which reads sizes and colours, builds the paints and
 * registers the view as its own TextWatcher. onMeasure either uses a fixed box width or splits the
 * available width evenly, and makes boxes square when the height is not exact. Every text callback
 * refreshes textLength and redraws. afterTextChanged also trims extra characters and reports a
 * full code. onDraw uses textLength to fill the box for the next character and to outline the
 * boxes already filled.
 */
package com.garlevo.app.business.account.control

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.tianmao.hlcd.R
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.extensions.NumberUtils

/**
 * Type: VerifyCodeEditText
 * Description:验证码输入框
 */
class VerifyCodeEditText @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatEditText(context!!, attrs, defStyleAttr), TextWatcher {
    private var cornerRadius = 0f
    private lateinit var rectFBorder: RectF

    //边框宽度
    private var borderWidth = 0f

    //边框颜色 选中
    private var borderColorSelected = 0

    //边框颜色 正常
    private var borderColorNormal = 0

    //填充框颜色 选中
    private var bgColorSelected = 0

    //字符框宽度
    private var itemWidth = -1
    /**
     * Keeps the attribute value, because itemWidth itself is overwritten in onMeasure when no
     * fixed width is set; a positive value selects fixed-width mode.
     */
    private var fixedItemWidth = -1

    //字符个数，默认4个
    private var codeLength = 0

    //字符框间隔
    private var itemSpacing = 0
    private lateinit var paintBgSelected: Paint
    private lateinit var paintBgNormal: Paint
    private lateinit var paintBorderSelected: Paint
    private lateinit var paintBorderNormal: Paint
    private var listener: CodeChangeListener? = null
    /**
     * A cached character count that decides which box is filled and which borders are highlighted;
     * every watcher callback and onDraw refresh it.
     */
    private var textLength = 0
    private fun loadAttributes(attrs: AttributeSet?) {
        //属性
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.VerifyCodeEditText
        )
        cornerRadius = typedArray.getDimension(
            R.styleable.VerifyCodeEditText_vcv_corner_radius, NumberUtils.toFloatScaled(3)
        )
        itemWidth = typedArray.getDimensionPixelSize(
            R.styleable.VerifyCodeEditText_vcv_item_width, -1
        )
        fixedItemWidth = itemWidth
        // Defaults to 4 boxes when the attribute is absent.
        codeLength = typedArray.getInteger(R.styleable.VerifyCodeEditText_vcv_code_length, 4)
        itemSpacing = typedArray.getDimensionPixelSize(
            R.styleable.VerifyCodeEditText_vcv_item_spacing, 0
        )
        borderWidth = typedArray.getDimension(
            R.styleable.VerifyCodeEditText_vcv_border_width,
            NumberUtils.toFloatScaled(1)
        )
        borderColorSelected = typedArray.getColor(
            R.styleable.VerifyCodeEditText_vcv_border_color_selected, currentTextColor
        )
        borderColorNormal = typedArray.getColor(
            R.styleable.VerifyCodeEditText_vcv_border_color_normal,
            resolveColor(android.R.color.darker_gray)
        )
        bgColorSelected = typedArray.getColor(
            R.styleable.VerifyCodeEditText_vcv_bg_color_selected,
            resolveColor(android.R.color.darker_gray)
        )
        typedArray.recycle()

        //初始化Paint
        initPaints()
        // Runs from the init block, so the view watches its own text from construction on.
        addTextChangedListener(this)
        //数字输入
        inputType = InputType.TYPE_CLASS_NUMBER
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun afterTextChanged(s: Editable) {
        // The condition reduces to text?.length ?: 0.
        textLength = if (text == null) 0 else text?.length ?: 0
        postInvalidate()
        // The listener fires only at exactly codeLength. Longer text is cut back, and that
        // deletion re-enters this callback at full length. With codeLength 4, pasting "123456"
        // deletes "56" and then reports "1234".
        if (textLength == codeLength) {
            if (listener != null) {
                listener?.onCodeFilled(getText())
            }
        } else if (textLength > codeLength) {
            getText()?.delete(codeLength, textLength)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        textLength = if (text == null) 0 else text?.length?:0
        postInvalidate()
    }

    val content: String
        get() = getText().toString()

    override fun onDraw(canvas: Canvas) {
        textLength = if (text == null) 0 else text?.length?:0

        //填充矩形框
        val perWidth = itemWidth
        val height = measuredHeight
        //绘制填充框
        for (i in 0 until codeLength) {
            canvas.save()
            // Box i starts at i * (itemWidth + itemSpacing); with width 100 and spacing 20, box 2
            // spans 240 to 340.
            val left = i * perWidth + i * itemSpacing
            val top = 0f
            val right = (perWidth + left).toFloat()
            val bottom = height.toFloat()
            // Only the box where the next character goes is filled; once all codeLength boxes are
            // full, no box matches and none is filled.
            if (i == textLength) {
                canvas.drawRect(left.toFloat(), top, right, bottom, paintBgSelected)
            } else {
                canvas.drawRect(left.toFloat(), top, right, bottom, paintBgNormal)
            }


            //恢复画布
            canvas.restore()
        }

        //绘制验证码
        val code = text.toString()
        val length = code.length
        for (i in 0 until length) {
            val c = code[i]
            canvas.save()

            //文字水平中心
            val txtXOffset = perWidth * i + i * itemSpacing + perWidth / 2
            // -------------------先得到笔(画笔)--------------------
            val mPaint = paint
            // Reuses the view's own paint with centre alignment, so the x offset is the horizontal
            // centre of the box.
            mPaint.textAlign = Paint.Align.CENTER
            mPaint.color = currentTextColor

            // -------------------再通过笔得到墨(文本尺寸参数)-----------
            val fm = mPaint.fontMetrics
            val baseline = height - fm.bottom
            val fontHeight = fm.top
            // -------------------如何通过笔和墨设置最终位置-------------
            val y = (baseline + fontHeight) / 2 - fontHeight

            // 最终再通过画布把文字绘制到固定的位置上去
            canvas.drawText(c.toString(), txtXOffset.toFloat(), y, mPaint)
            canvas.restore()
        }

        //绘制边框
        for (i in 0 until codeLength) {
            canvas.save()
            val left = i * perWidth + i * itemSpacing

            val right = perWidth + left
            val bottom = height.toFloat()
            // The rectangle is inset by the full border width on each side, so the stroke drawn on
            // its edges stays within the box.
            rectFBorder.left = left + borderWidth
            rectFBorder.right = right - borderWidth
            rectFBorder.top = borderWidth
            rectFBorder.bottom = bottom - borderWidth
            val r = cornerRadius
            // Boxes that already hold a character get the selected border; the rest get the normal
            // one.
            if (i < textLength) {
                canvas.drawRoundRect(rectFBorder, r, r, paintBorderSelected)
            } else {
                canvas.drawRoundRect(rectFBorder, r, r, paintBorderNormal)
            }


            //恢复画布
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //宽度
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        if (fixedItemWidth > 0) {
            // The parent's width is ignored here; with 4 boxes of 100 and spacing 20 the width is
            // 460.
            widthSize = itemWidth * codeLength + itemSpacing * (codeLength - 1)
        } else {
            // For anything other than an exact width, the screen width is used. With 1080, spacing
            // 20 and 4 boxes, each box is (1080 - 60) / 4 = 255, and integer division drops any
            // remainder.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                //AT_MOST(wrap_content) FILL_PARENT
                widthSize = DeviceUtils.getScreenWidth(context)
            }
            //组件平分父容器宽度
            itemWidth = (widthSize - itemSpacing * (codeLength - 1)) / codeLength
        }

        //高度
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Without an exact height the boxes come out square.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            //AT_MOST(wrap_content) FILL_PARENT
            heightSize = itemWidth
        }

        //测量后宽度
        setMeasuredDimension(widthSize, heightSize)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Reports every edit, including the trimming deletion made in afterTextChanged.
        textLength = (if (text == null) 0 else text?.length)?:0
        postInvalidate()
        if (listener != null) {
            listener?.onCodeTextChanged(getText(), start, before, count)
        }
    }

    //屏蔽光标
    override fun setCursorVisible(visible: Boolean) {
        // Whatever value a caller passes, the cursor is kept hidden.
        super.setCursorVisible(false)
    }

    //设置监听器
    fun setOnVerificationCodeChangedListener(listener: CodeChangeListener?) {
        this.listener = listener
    }

    //初始化Paint
    private fun initPaints() {
        //填充框 选中
        paintBgSelected = Paint().apply {
            color = bgColorSelected
        }

        //填充框 正常
        paintBgNormal = Paint().apply {
            //透明 填充
            color = resolveColor(android.R.color.transparent)
        }

        //边框 选中
        paintBorderSelected = Paint().apply {
            color = borderColorSelected
            //空心
            style = Paint.Style.STROKE
            //线宽(边框宽度)
            strokeWidth = borderWidth
            //是否抗锯齿
            isAntiAlias = true
        }


        //边框 正常
        paintBorderNormal = Paint().apply {
            color = borderColorNormal
            //空心
            style = Paint.Style.STROKE
            //线宽(边框宽度)
            strokeWidth = borderWidth
            //是否抗锯齿
            isAntiAlias = true
        }

        //矩形
        rectFBorder = RectF()
    }

    //<editor-fold desc="取色">
    private fun resolveColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    } //</editor-fold>

    //验证码监听器
    interface CodeChangeListener {
        //输入验证码
        fun onCodeFilled(text: CharSequence?)

        //文字变化
        fun onCodeTextChanged(text: CharSequence?, start: Int, before: Int, count: Int)
    }

    //构造
    init {
        //加载属性
        loadAttributes(attrs)
    }
}
