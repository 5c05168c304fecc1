/*
 * Handles the sixth complication slot, the lowest of the rows positioned in these slot files. It
 * loads the provider stored for slot 6, wraps it in a painter labelled " 6", and positions the
 * icon, text and boundary with fixed offsets from the centre. initSlot has to come before
 * initSlotCoordinates. updateSlot swaps in a freshly looked-up provider only when a painter
 * already exists.
 */
package com.melmenia.manager.complication.slot

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import com.melmenia.manager.MyWatchFace.Companion.mCenterX
import com.melmenia.manager.MyWatchFace.Companion.mCenterY
import com.melmenia.manager.MyWatchFace.Companion.scaleFactor
import com.melmenia.manager.complication.ComplicationHelper
import com.melmenia.manager.complication.painter.GenericSlotPainter
import com.melmenia.manager.util.CanvasWatchFaceService
import com.melmenia.manager.util.PreferenceHelper

class Slot6(
    val appContext: Context,
    val watchFaceService: CanvasWatchFaceService.Engine,
    val maxLength: Int = -1
) : Slot() {

    private val TAG = this.javaClass.simpleName
    /**
     * Each call re-reads the saved id, so it picks up a changed preference; the log prints null
     * when nothing matches.
     */
    override fun initProvider() {
        val complicationId = PreferenceHelper.getSlot6ProviderId(appContext)
        complicationProvider =
            ComplicationHelper.getComplicationProviderById(appContext, complicationId, watchFaceService)
        Log.i(TAG, "setting provider " + complicationProvider?.complicationID)
    }

    /**
     * No provider means no painter, which turns the later painter calls into no-ops.
     */
    override fun initSlot() {
        initProvider()
        complicationProvider?.let {
            complicationPainter = GenericSlotPainter(appContext, it, " 6", maxLength)
        }
    }

    override fun updateSlot() {
        val complicationId = PreferenceHelper.getSlot6ProviderId(appContext)
        complicationProvider =
            ComplicationHelper.getComplicationProviderById(appContext, complicationId, watchFaceService)
        complicationProvider?.let {
            complicationPainter?.setComplicationProvider(it)
        }
    }

    /**
     * At scaleFactor 1 the boundary covers y +135 to +170, 40 below the fifth slot's band. Here
     * the icon's top edge at +135 meets the boundary's top edge, while in the fourth and fifth
     * slots the icon starts 5 and 2 units lower. The text sits at x +50 with its baseline at y
     * +158.
     */
    override fun initSlotCoordinates() {
        complicationPainter?.textPoint = PointF(
            mCenterX + 50 * scaleFactor,
            mCenterY + 158 * scaleFactor
        )
        complicationPainter?.paint?.textSize = 27 * scaleFactor
        complicationPainter?.iconRect = RectF(
            mCenterX + 17 * scaleFactor,
            mCenterY + 135 * scaleFactor,
            mCenterX + 42 * scaleFactor,
            mCenterY + 160 * scaleFactor
        )
        boundary = RectF(
            mCenterX + 20 * scaleFactor,
            mCenterY + 135 * scaleFactor,
            mCenterX + 160 * scaleFactor,
            mCenterY + 170 * scaleFactor
        )
    }
}
