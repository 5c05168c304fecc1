/*
 * A FrameLayout that forces its measured height to its width times a required aspectRatio
 * attribute. Its children are laid out inside a box with fixed proportions, whatever height the
 * parent offers.
 */
package com.melmenia.manager.intro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.melmenia.manager.R

class AspectRatioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private var mAspectRatio = 0.0f

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioView, defStyle, 0)

        mAspectRatio = ta.getFloat(R.styleable.AspectRatioView_aspectRatio, 0f)
        // A missing or zero attribute throws during inflation, so the view never exists without a
        // ratio.
        if (mAspectRatio == 0.0f) {
            throw IllegalArgumentException("You must specify an aspect ratio when using AspectRatioView.")
        }

        ta.recycle();
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (mAspectRatio != 0f) {
            val widthSpec = View.MeasureSpec.getSize(widthMeasureSpec)
            // Height is the width times the ratio, truncated. For example, width 1080 with ratio
            // 0.5625 gives 607, and both specs become EXACTLY.
            val heightSpec = (widthSpec * mAspectRatio).toInt()
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(heightSpec, View.MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

}
