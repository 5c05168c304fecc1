/*
 * Binds the first complication slot to the provider whose id is stored in preferences and places
 * its painter below the watch centre. initSlot resolves the provider and builds a
 * GenericSlotPainter with postfix " 1". initSlotCoordinates then writes text position, text size
 * and icon rectangle into that painter, so it only affects the painter once initSlot has made one.
 * updateSlot re-reads the stored id and hands the result to the existing painter instead of
 * building a new one.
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

class Slot1(val appContext: Context, val watchFaceService: CanvasWatchFaceService.Engine, val maxLength:Int = -1): Slot() {
    private val TAG = this::class.java.simpleName

    override fun initProvider() {
        complicationProvider = ComplicationHelper.getComplicationProviderById(appContext,
                PreferenceHelper.getSlot1ProviderId(appContext),
                watchFaceService)
        Log.i(TAG, "setting provider ${complicationProvider?.complicationID}")
    }

    /**
     * If no provider resolves, no painter is made and the later painter calls are skipped by their
     * safe calls.
     */
    override fun initSlot() {
        initProvider()
        complicationProvider?.let {
            complicationPainter = GenericSlotPainter(appContext, it, " 1", maxLength)
        }
    }

    override fun updateSlot() {
        complicationProvider = ComplicationHelper.getComplicationProviderById(appContext,
                PreferenceHelper.getSlot1ProviderId(appContext),
                watchFaceService)
        // When the lookup returns null, the painter keeps drawing its previous provider.
        complicationProvider?.let {
            complicationPainter?.setComplicationProvider(it)
        }
    }

    override fun initSlotCoordinates() {
        // Text baseline at (centerX - 90s, centerY + 83s), where s is scaleFactor; all slot
        // geometry scales this way.
        complicationPainter?.textPoint = PointF(
                MyWatchFace.mCenterX-(90*MyWatchFace.scaleFactor),
                MyWatchFace.mCenterY+(83*MyWatchFace.scaleFactor))
        complicationPainter?.paint?.textSize = 27f*MyWatchFace.scaleFactor
        // A 25s square icon, x from centerX - 122s to centerX - 97s and y from centerY + 60s to
        // centerY + 85s, left of the text start.
        complicationPainter?.iconRect = RectF(
                MyWatchFace.mCenterX - (22+100) * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterY + (60) * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterX - (22+75) * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterY + (60+25) * MyWatchFace.scaleFactor)
        // boundary is 125s wide and 35s tall: centerX - 120s to centerX + 5s, centerY + 55s to
        // centerY + 90s.
        boundary = RectF(
                MyWatchFace.mCenterX-(22+98) * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterY+(55) * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterX+(85-80) * MyWatchFace.scaleFactor,
                MyWatchFace.mCenterY+(90) * MyWatchFace.scaleFactor)
    }
}
