/*
 * Attaches the fourth complication slot to the provider whose id is saved in preferences, and lays
 * out its icon, text and boundary below the face centre. initSlot must run before
 * initSlotCoordinates, because the layout only reaches a painter that initSlot built from a
 * provider it found. updateSlot later re-reads the saved id and passes the new provider to the
 * existing painter.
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

class Slot4(
    val appContext: Context,
    val watchFaceService: CanvasWatchFaceService.Engine,
    val maxLength: Int = -1
) : Slot() {

    private val TAG = this.javaClass.simpleName
    /**
     * Reads the saved id on each call, so a changed preference takes effect on the next call; when
     * no provider matches, the log prints null.
     */
    override fun initProvider() {
        val complicationId = PreferenceHelper.getSlot4ProviderId(appContext)
        complicationProvider =
            ComplicationHelper.getComplicationProviderById(appContext, complicationId, watchFaceService)
        Log.i(TAG, "setting provider " + complicationProvider?.complicationID)
    }

    /**
     * When the lookup returns null, no painter is built here, and the null-safe painter calls in
     * the other methods then do nothing.
     */
    override fun initSlot() {
        initProvider()
        complicationProvider?.let {
            complicationPainter = GenericSlotPainter(appContext, it, " 4", maxLength)
        }
    }

    override fun updateSlot() {
        val complicationId = PreferenceHelper.getSlot4ProviderId(appContext)
        complicationProvider =
            ComplicationHelper.getComplicationProviderById(appContext, complicationId, watchFaceService)
        complicationProvider?.let {
            complicationPainter?.setComplicationProvider(it)
        }
    }

    /**
     * Every value is an offset from the companion centre times scaleFactor. At scaleFactor 1 the
     * icon is a 25 by 25 square with x from +17 to +42 and y from +60 to +85. The text starts at x
     * +50, eight units right of the icon, and the 140 by 35 boundary runs from y +55 to +90.
     */
    override fun initSlotCoordinates() {
        complicationPainter?.textPoint = PointF(
            mCenterX + 50 * scaleFactor,
            mCenterY + 83 * scaleFactor
        )
        complicationPainter?.paint?.textSize = 27 * scaleFactor
        complicationPainter?.iconRect = RectF(
            mCenterX + 17 * scaleFactor,
            mCenterY + 60 * scaleFactor,
            mCenterX + 42 * scaleFactor,
            mCenterY + 85 * scaleFactor
        )
        boundary = RectF(
            mCenterX + 20 * scaleFactor,
            mCenterY + 55 * scaleFactor,
            mCenterX + 160 * scaleFactor,
            mCenterY + 90 * scaleFactor
        )
    }
}
