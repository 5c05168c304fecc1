package com.melmenia.manager.intro

import android.content.Context
import android.widget.Scroller

/**
 * A scroller whose scrolls always take the given duration in ms, whatever the caller asks for.
 */
class FixedSpeedScroller(context: Context, private val duration: Int) : Scroller(context) {

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, this.duration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, this.duration)
    }
}
