/*
 * Draws a filled, anti-aliased circle centred in the view and sized to its shorter side, then lets
 * the image draw over it; the circle colour and an SRC_IN icon tint are set from outside.
 */
package com.melmenia.manager.core.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.min

/**
 * An image view that draws a filled circle behind its icon and tints the icon.
 */
class CircledImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val circlePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    fun setCircleColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }

    fun setImageTint(color: Int) {
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    override fun onDraw(canvas: Canvas) {
        // For a 100 by 60 view the circle has radius 30 at (50, 30); drawing it before
        // super.onDraw keeps it under the image.
        canvas.drawCircle(width / 2f, height / 2f, min(width, height) / 2f, circlePaint)
        super.onDraw(canvas)
    }
}
