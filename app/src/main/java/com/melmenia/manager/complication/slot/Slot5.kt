/*
 * Does the same as the other numbered slots for the fifth slot: it takes the provider id saved for
 * slot 5 and draws that provider one row lower on the face. Call initSlot first so that a painter
 * exists before initSlotCoordinates sets its positions. updateSlot re-reads the id and hands the
 * provider to that same painter. All positions are offsets from the centre, scaled by scaleFactor,
 * so the method must run again after those companion values change.
 */
package com.melmenia.manager.complication.slot

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.MyWatchFace.Companion.mCenterX
import com.melmenia.manager.MyWatchFace.Companion.mCenterY
import com.melmenia.manager.MyWatchFace.Companion.scaleFactor
import com.melmenia.manager.complication.ComplicationHelper
import com.melmenia.manager.complication.painter.GenericSlotPainter
import com.melmenia.manager.util.CanvasWatchFaceService
import com.melmenia.manager.util.PreferenceHelper

class Slot5(
    val appContext: Context,
    val watchFaceService: CanvasWatchFaceService.Engine,
    val maxLength: Int = -1
) : Slot() {

    private val TAG = this.javaClass.simpleName
    /**
     * The lookup runs again on each call, and the log line shows null if no provider is returned.
     */
    override fun initProvider() {
        val complicationId = PreferenceHelper.getSlot5ProviderId(appContext)
        complicationProvider =
            ComplicationHelper.getComplicationProviderById(appContext, complicationId, watchFaceService)
        Log.i(TAG, "setting provider " + complicationProvider?.complicationID)
    }

    override fun initSlot() {
        initProvider()
        complicationProvider?.let {
            complicationPainter = GenericSlotPainter(appContext, it, " 5", maxLength)
        }
    }

    /**
     * updateSlot never creates a painter. If initSlot found no provider, a provider found now is
     * stored but goes to no painter.
     */
    override fun updateSlot() {
        val complicationId = PreferenceHelper.getSlot5ProviderId(appContext)
        complicationProvider =
            ComplicationHelper.getComplicationProviderById(appContext, complicationId, watchFaceService)
        complicationProvider?.let {
            complicationPainter?.setComplicationProvider(it)
        }
    }

    /**
     * At scaleFactor 1 the boundary runs from y +95 to +130, exactly 40 below the fourth slot's
     * band. The 25 by 25 icon spans y +97 to +122, and the text baseline sits at y +120.
     */
    override fun initSlotCoordinates() {
        complicationPainter?.textPoint = PointF(
            mCenterX + 50 * scaleFactor,
            mCenterY + 120 * scaleFactor
        )
        // This is the same companion property that is imported as scaleFactor, so the text is 27
        // units tall at scale 1.
        complicationPainter?.paint?.textSize = 27 * MyWatchFace.scaleFactor
        complicationPainter?.iconRect = RectF(
            mCenterX + 17 * scaleFactor,
            mCenterY + 97 * scaleFactor,
            mCenterX + 42 * scaleFactor,
            mCenterY + 122 * scaleFactor
        )
        boundary = RectF(
            mCenterX + 20 * scaleFactor,
            mCenterY + 95 * scaleFactor,
            mCenterX + 160 * scaleFactor,
            mCenterY + 130 * scaleFactor
        )
    }
}
