/*
 * Overlays the frame rate and per-frame draw time onto a canvas at a given anchor. startFrame
 * records the start time. endFrame, called after drawing, counts frames in roughly one-second
 * windows, publishes the count when a window passes, and draws two green lines of text. Both must
 * be called each frame, in that order, or the draw time is measured from an old start.
 */
package com.melmenia.manager.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.melmenia.manager.MyWatchFace

class FpsMeter(context: Context, private val anchorX: Float, private val anchorY: Float) {
    private val TAG: String = javaClass.simpleName
    private val fpsPaint: Paint
    private var frameCount = 0
    /**
     * Starts at 0, so the first endFrame opens a window at once and shows "FPS: 0".
     */
    private var anchorTimeMilli: Long = 0
    private var timeFrameStart: Long = 0
    private var timeToDraw: Long = 0
    private var frames = 0

    fun startFrame(canvas: Canvas) {
        timeFrameStart = System.currentTimeMillis()
    }

    fun endFrame(canvas: Canvas) {
        val timeNow = System.currentTimeMillis()
        // Example: with frames every 16 ms, the count rises at 16 through 992 ms (62 steps). At
        // 1008 ms the window has passed, so 62 is published and the count restarts.
        if (timeNow - anchorTimeMilli > 1000) {
            anchorTimeMilli = timeNow
            frames = frameCount
            frameCount = 0
        } else {
            frameCount++
        }
        timeToDraw = timeNow - timeFrameStart
        canvas.drawText("FPS: $frames", anchorX, anchorY, fpsPaint)
        // The second line sits 30 px below the first, multiplied by the watch face's scale factor.
        canvas.drawText("Time to draw: $timeToDraw", anchorX, anchorY + 30 * MyWatchFace.scaleFactor, fpsPaint)
    }

    init {
        fpsPaint = Paint().apply {
            color = Color.GREEN
            textSize = 30f
        }
    }
}
