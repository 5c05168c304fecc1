/*
 * Shows a four-image tutorial as full-size bitmaps drawn from the canvas origin. start() resets to
 * the first image and turns drawing on. Each nextStep() advances one image, and stepping past the
 * fourth turns drawing off and records through PreferenceHelper that the tutorial has run.
 */
package com.melmenia.manager.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.R
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.util.UiUtility

class TutoPainter(private val context: Context) {

    private val tutoPaint: Paint
    private val uiUtility: UiUtility
    private val img1: Bitmap
    private val img2: Bitmap
    private val img3: Bitmap
    private val img4: Bitmap
    private var currentImage: Bitmap
    var imageCounter: Int
    var isRunning: Boolean

    init {
        uiUtility = UiUtility(context.resources, MyWatchFace.scaleFactor)

        img1 = uiUtility.getScaledBitmapFromRes(R.drawable.tuto1)
        img2 = uiUtility.getScaledBitmapFromRes(R.drawable.tuto2)
        img3 = uiUtility.getScaledBitmapFromRes(R.drawable.tuto3)
        img4 = uiUtility.getScaledBitmapFromRes(R.drawable.tuto4)

        currentImage = img1

        imageCounter = 1

        isRunning = false

        tutoPaint = Paint()
        tutoPaint.isAntiAlias = true
        tutoPaint.isFilterBitmap = true
    }

    /**
     * Draws nothing unless start() has been called and the sequence has not finished.
     */
    fun onDraw(canvas: Canvas) {
        if (isRunning) {
            canvas.drawBitmap(currentImage, 0f, 0f, tutoPaint)
        }
    }

    /**
     * Counter values 2 to 4 switch images. Any value above 4 stops drawing and saves the
     * preference again on every further call, because the counter is never reset here.
     */
    fun nextStep() {
        imageCounter++
        if (imageCounter == 2)
            currentImage = img2
        else if (imageCounter == 3)
            currentImage = img3
        else if (imageCounter == 4)
            currentImage = img4
        else if (imageCounter > 4) {
            isRunning = false
            PreferenceHelper.saveTutoHasNowRun(context)
        }
    }

    /**
     * Can restart the sequence at any time, including after it has finished.
     */
    fun start() {
        isRunning = true
        imageCounter = 1
        currentImage = img1
    }

}
