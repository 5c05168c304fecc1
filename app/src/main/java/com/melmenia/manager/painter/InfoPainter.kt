/*
 * Renders the watch face's lower info area: a moon phase image under a lens overlay, and a lock
 * icon beside it. The constructor loads and scales the bitmaps, builds the paints and fixes every
 * drawing rectangle from MyWatchFace.scaleFactor and mCenterY, so those values must be set before
 * an instance is created. drawLowerPartInfo is the per-frame entry point, while updateMoonPhase
 * and updateLockIcon swap bitmaps between frames. isTapOnLock and isTapOnMoon hit-test taps
 * against the same rectangles used for drawing. Drawing the moon stops and drops any compass
 * painter, and onDestroy stops one that is still held.
 */
package com.melmenia.manager.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.DisplayMetrics
import android.view.WindowManager
import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.R
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.util.UiUtility
import java.util.Calendar

/**
 * Draws the moon phase and the lock icon in the lower part of the watch face.
 */
class InfoPainter(private val context: Context) {

    private val textPaint: Paint
    private val backgroundPaint: Paint
    private val redPaint: Paint
    private val circularBold: Typeface = Typeface.createFromAsset(context.assets, "circular_bold.otf")
    private val circularBook: Typeface = Typeface.createFromAsset(context.assets, "circular_book.otf")

    var isRound: Boolean = false
    private val scale: Float
    private val lockRect: RectF
    private val boundaryIncrement: Float
    private val boundaryIncrementSmall: Float
    /**
     * Lock hit area, larger than the drawn icon so small taps still register; with scaleFactor 1
     * the icon spans x 77..107, and this box spans x 57..112 and y mCenterY+115..mCenterY+178.
     */
    private val lockRectTapBoundary: RectF
    private val moonPhaseRect: RectF
    private var compassPainter: CompassPainter? = null
    private var lockBitmap: Bitmap
    private var moonPhaseBitmap: Bitmap
    private val moonLens: Bitmap
    private val uiUtility = UiUtility(context.resources, MyWatchFace.scaleFactor)
    private var fitDataSource = PreferenceHelper.getFitDataSource(context)
    private var isPremium = false

    init {
        moonLens = uiUtility.getScaledBitmapFromRes(R.drawable.moon_lens)
        lockBitmap = uiUtility.getScaledBitmapFromRes(R.drawable.ic_lock_closed_inactive)
        scale = context.resources.displayMetrics.density
        // Runs inside init, so uiUtility must already be initialized; its declaration comes before
        // this block, which keeps that order. The call also assigns moonPhaseBitmap itself.
        moonPhaseBitmap = updateMoonPhase(MyWatchFace.moonPhase)

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)

        // Screens between 240 and 320 px wide also apply the watch face scale factor.
        val displayWidth = metrics.widthPixels
        val displayHeight = metrics.heightPixels
        // For example, with density 2 and scaleFactor 1.2, a 300 px wide screen gives 2.4 and a
        // 454 px screen gives 2.
        val adjustedScale =
            if (displayWidth in 240..320)
                scale * MyWatchFace.scaleFactor
            else
                scale

        textPaint = Paint().apply {
            color = context.getColor(R.color.digital_text)
            isAntiAlias = true
            typeface = circularBold
            // Only holds until the first frame, because drawLowerPartInfo resets textSize on every
            // draw.
            textSize = 63f * adjustedScale
        }
        backgroundPaint = Paint().apply {
            color = Color.BLACK
            isAntiAlias = true
            isFilterBitmap = true
        }

        redPaint = Paint().apply {
            color = Color.RED
            typeface = circularBold
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }
        lockRect = RectF(
            77 * MyWatchFace.scaleFactor,
            MyWatchFace.mCenterY + 130 * MyWatchFace.scaleFactor,
            107f * MyWatchFace.scaleFactor,
            MyWatchFace.mCenterY + 158 * MyWatchFace.scaleFactor
        )
        boundaryIncrement = 15 * MyWatchFace.scaleFactor
        boundaryIncrementSmall = 5f * MyWatchFace.scaleFactor
        lockRectTapBoundary = RectF(
            lockRect.left - boundaryIncrement - boundaryIncrementSmall,
            lockRect.top - boundaryIncrement,
            lockRect.right + 5f * MyWatchFace.scaleFactor,
            lockRect.bottom + boundaryIncrement + boundaryIncrementSmall
        )
        moonPhaseRect = RectF(
            44 * MyWatchFace.scaleFactor,
            MyWatchFace.mCenterY + 50 * MyWatchFace.scaleFactor,
            107f * MyWatchFace.scaleFactor,
            MyWatchFace.mCenterY + 113 * MyWatchFace.scaleFactor
        )
    }

    /**
     * Re-reads the stored data source, since the init value is not refreshed otherwise.
     */
    fun updateFitSource() {
        fitDataSource = PreferenceHelper.getFitDataSource(context)
    }

    fun updateLockIcon(resID: Int) {
        // The resource is scaled like the other bitmaps, so it fills lockRect the same way.
        lockBitmap = uiUtility.getScaledBitmapFromRes(resID)
    }

    fun drawLowerPartInfo(
        calendar: Calendar,
        canvas: Canvas
    ) {
        // Read from preferences on every frame; an unset value defaults to "0", meaning not
        // premium.
        isPremium = PreferenceHelper.getValue(context, context.getString(R.string.key_premium), "0") == "1"
        textPaint.textSize = 28f * MyWatchFace.scaleFactor

        // Moon first, then lock; the two rectangles do not overlap, so order affects only call
        // sequencing.
        drawMoonPhase(canvas)
        drawLockIcon(canvas)
    }

    private fun drawLockIcon(canvas: Canvas) {
        canvas.drawBitmap(lockBitmap, null, lockRect, backgroundPaint)
    }

    /**
     * Draw moon phase with its lens in the moon phase area.
     * While this is happening, stop the compass.
     */
    private fun drawMoonPhase(canvas: Canvas) {
        // The compass shares moonPhaseRect, so it is stopped and released before the moon takes
        // that area.
        compassPainter?.stop()
        compassPainter = null

        canvas.drawBitmap(moonPhaseBitmap, null, moonPhaseRect, backgroundPaint)
        // Drawn after the phase image into the same rectangle so the lens sits on top.
        canvas.drawBitmap(moonLens, null, moonPhaseRect, backgroundPaint)
    }

    /**
     * Create the compass if needed and draw it in the moon phase area.
     */
    private fun drawCompass(canvas: Canvas) {
        if (compassPainter == null) {
            compassPainter = CompassPainter(context, moonPhaseRect)
        }
        compassPainter?.onDraw(canvas)
    }

    fun updateMoonPhase(moonPhase: Int): Bitmap {
        // The drawable is looked up by a name built from the phase number, e.g. phase 3 becomes
        // moon_phase_3.
        moonPhaseBitmap = uiUtility.getScaledBitmap(
            BitmapFactory.decodeResource(
                context.resources,
                context.resources.getIdentifier("moon_phase_$moonPhase", "drawable", context.packageName)
            )
        )
        return moonPhaseBitmap
    }

    fun isTapOnLock(x: Int, y: Int): Boolean {
        // RectF.contains includes the left and top edges but excludes the right and bottom edges.
        return lockRectTapBoundary.contains(x.toFloat(), y.toFloat())
    }

    fun isTapOnMoon(x: Int, y: Int): Boolean {
        return moonPhaseRect.contains(x.toFloat(), y.toFloat())
    }

    fun onDestroy() {
        // Stops the compass but keeps the reference.
        compassPainter?.stop()
    }
}
