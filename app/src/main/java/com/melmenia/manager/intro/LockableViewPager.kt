package com.melmenia.manager.intro

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * class to to disable or enable swipe capability of [ViewPager]
 * for usage, keep a certain [ViewPager] instance in a variable:
 *
 * ```
 * val pager = findViewById<LockableViewPager>(R.id.viewPager)
 * ```
 *
 * then to enable and disable swipe, use:
 *
 * ```pager.setSwipeable(boolean)```, so ```pager``` as the variable
 * that contain the instance of [ViewPager], set it to true or false
 */
class LockableViewPager : ViewPager {

    /**
     * This constructor leaves swipeable at its default of false.
     */
    constructor(context: Context) : super(context)
    /**
     * Property initializers run before this body, so inflating from XML ends up with swipe
     * enabled.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        swipeable = true
    }

    private var swipeable: Boolean = false

    /**
     * While swiping is off, touches are neither handled nor intercepted, so children still receive
     * them. Pages can still be changed in code through currentItem.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (swipeable) {
            super.onTouchEvent(event)
        } else false

    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (swipeable) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    fun setSwipeable(swipeable: Boolean) {
        this.swipeable = swipeable
    }
}
