/*
 * Text view that measures and paints its text turned a quarter turn counterclockwise, so it reads
 * bottom to top. onMeasure swaps the measured width and height and caches them. onDraw paints the
 * text itself from those cached sizes, so it depends on a measure pass having run first.
 */
package com.meldavik.android.common.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet

import com.meldavik.android.common.R

class SHVerticalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.shTextViewStyle
) : SHTextView(context, attrs, defStyleAttr) {
    private var _width = 0
    private var _height = 0
    private var _bounds: Rect = Rect()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        _height = measuredWidth
        _width = measuredHeight
        setMeasuredDimension(_width, _height)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.run {
            save()
            translate(_width.toFloat(), _height.toFloat())
            rotate(-90f)
            paint.color = textColors.defaultColor
            val text = text()
            paint.getTextBounds(text, 0, text.length, _bounds)
            // Centres the glyph box across the view's width. For a width of 40 and text bounds 20
            // high, the offset is -10.
            val offset = (_bounds.height() - _width).toFloat() / 2
            drawText(
                text,
                compoundPaddingLeft.toFloat(),
                offset,
                paint
            )
            restore()
        }
    }

    private fun text(): String = super.getText().toString()
}
