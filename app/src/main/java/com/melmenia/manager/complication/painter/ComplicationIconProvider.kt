/*
 * Builds the icon bitmap that a painter draws for a complication provider. The provider's icon
 * resource is scaled by the watch face scale factor and then tinted with a color chosen by the
 * provider's concrete type. Providers with no listed type get the scaled icon untinted.
 * ComplicationPainter calls getIcon each time new complication data arrives.
 */
package com.melmenia.manager.complication.painter

import android.content.Context
import android.graphics.Bitmap
import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.component.custom.CalorieProvider
import com.melmenia.manager.complication.component.custom.DateProvider
import com.melmenia.manager.complication.component.custom.DistanceProvider
import com.melmenia.manager.complication.component.custom.StepsProvider
import com.melmenia.manager.complication.component.system.NextEventProvider
import com.melmenia.manager.complication.component.system.NotificationProvider
import com.melmenia.manager.complication.component.system.SunriseSunsetTimeProvider
import com.melmenia.manager.complication.data.ComplicationData
import com.melmenia.manager.util.UiUtility

/** Provides the icon which should be painted for the specified [ComplicationProvider]. */
class ComplicationIconProvider(val context: Context) {

    /**
     * Supplies the scaling and tinting helpers that getIcon uses; built from the context's
     * resources.
     */
    var bitmapUtil: UiUtility = UiUtility(context.resources)

    /**
     * Scales the icon again on every call, so the result follows the current
     * MyWatchFace.scaleFactor.
     */
    fun getIcon(
            resId: Int,
            complicationProvider: ComplicationProvider,
            complicationData: ComplicationData
    ): Bitmap {
        val scaledBitmapFromRes = bitmapUtil.getScaledBitmapFromRes(complicationProvider.iconId, MyWatchFace.scaleFactor)
        // Concrete provider types are matched here, and pairs of them share a color: notification
        // and sunrise/sunset providers use the notification color, while date and next-event
        // providers use the date color.
        return when (complicationProvider) {
            is NotificationProvider -> {
                bitmapUtil.getColoredBitmap(scaledBitmapFromRes, context.getColor(R.color.notification_color))
            }
            is SunriseSunsetTimeProvider -> {
                bitmapUtil.getColoredBitmap(scaledBitmapFromRes, context.getColor(R.color.notification_color))
            }
            is DateProvider -> {
                bitmapUtil.getColoredBitmap(scaledBitmapFromRes, context.getColor(R.color.date_color))
            }
            is NextEventProvider -> {
                bitmapUtil.getColoredBitmap(scaledBitmapFromRes, context.getColor(R.color.date_color))
            }
            is StepsProvider -> {
                bitmapUtil.getColoredBitmap(scaledBitmapFromRes, context.getColor(R.color.steps_color))
            }
            is DistanceProvider -> {
                bitmapUtil.getColoredBitmap(scaledBitmapFromRes, context.getColor(R.color.distance_color))
            }
            is CalorieProvider -> {
                bitmapUtil.getColoredBitmap(scaledBitmapFromRes, context.getColor(R.color.calorie_color))
            }
            else -> {
                // Any other provider gets a separately scaled, uncolored copy of its icon.
                bitmapUtil.getScaledBitmapFromRes(complicationProvider.iconId, MyWatchFace.scaleFactor)
            }
        }
    }
}
