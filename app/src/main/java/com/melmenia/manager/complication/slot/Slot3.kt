/*
 * Binds the third complication slot to its stored provider id and lays out its painter in the
 * lowest row of the three. initSlot calls initProvider, then builds a GenericSlotPainter with
 * postfix " 3" only when a provider was found. initSlotCoordinates writes into that painter
 * through safe calls, so it must run after initSlot to take effect. updateSlot re-resolves the
 * provider from preferences and swaps it into the current painter without rebuilding it, keeping
 * position and paint settings.
 */
package com.melmenia.manager.complication.slot

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.complication.ComplicationHelper
import com.melmenia.manager.complication.painter.GenericSlotPainter
import com.melmenia.manager.util.CanvasWatchFaceService
import com.melmenia.manager.util.PreferenceHelper

class Slot3(val appContext: Context, val watchFaceService: CanvasWatchFaceService.Engine, val maxLength:Int = -1): Slot() {

    private val TAG = this::class.java.simpleName

    override fun initProvider() {
        complicationProvider = ComplicationHelper.getComplicationProviderById(appContext,
                PreferenceHelper.getSlot3ProviderId(appContext),
                watchFaceService)
        Log.i(TAG, "setting provider ${complicationProvider?.complicationID}")
    }

    override fun initSlot() {
        initProvider()
        complicationProvider?.let {
            // With a null provider, no painter exists and drawing setup for this slot is skipped.
            complicationPainter = GenericSlotPainter(appContext, it, " 3", maxLength)
        }
    }

    override fun updateSlot() {
        complicationProvider = ComplicationHelper.getComplicationProviderById(appContext,
                PreferenceHelper.getSlot3ProviderId(appContext),
                watchFaceService)
        complicationProvider?.let {
            // If the new lookup returns null, the old provider stays on the painter.
            complicationPainter?.setComplicationProvider(it)
        }
    }

    override fun initSlotCoordinates() {
        // Baseline 38s below the second slot, at (centerX - 90s, centerY + 158s), with s as
        // scaleFactor.
        complicationPainter?.textPoint = PointF(
                MyWatchFace.mCenterX-(90*MyWatchFace.scaleFactor),
                MyWatchFace.mCenterY+(158*MyWatchFace.scaleFactor))
        complicationPainter?.paint?.textSize = 27f*MyWatchFace.scaleFactor
        // A 25s square icon, x centerX - 122s to centerX - 97s, y centerY + 135s to centerY +
        // 160s.
        complicationPainter?.iconRect = RectF(
                MyWatchFace.mCenterX - 122 * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterY + 135 * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterX - 97 * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterY + 160 * MyWatchFace.scaleFactor)
        // boundary spans 125s by 35s: x centerX - 120s to centerX + 5s, y centerY + 135s to
        // centerY + 170s.
        boundary = RectF(
                MyWatchFace.mCenterX-(120) * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterY+(135) * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterX+(5) * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterY+(170) * MyWatchFace.scaleFactor)
    }
}
