/*
 * Base class for drawing one complication on the watch face. It subscribes to its provider's data
 * stream when it is built and again whenever the provider changes. It caches the latest data and
 * the matching tinted icon so subclasses can draw them in normal or ambient mode. Each new
 * subscription first disposes the previous one. Layout is left to subclasses through the shared
 * boundary, icon rectangle, text point and paint.
 */
package com.melmenia.manager.complication.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.ComplicationData
import io.reactivex.disposables.CompositeDisposable

abstract class ComplicationPainter(context: Context, private var complicationProvider: ComplicationProvider,
                          val tagPostfix: String) {

    private val TAG = this.javaClass.simpleName + tagPostfix

    var iconBitmap: Bitmap?=null
    var complicationData: ComplicationData? = null

    private val circularBold = Typeface.createFromAsset(context.assets, "circular_bold.otf")

    private var iconProvider: ComplicationIconProvider = ComplicationIconProvider(context)

    var boundary = RectF()
    var iconRect = RectF()
    var textPoint = PointF(0f, 0f)

    val paint = Paint().apply {
        color = context.getColor(R.color.digital_text)
        isAntiAlias = true
        isFilterBitmap = true
        typeface = circularBold
    }
    private var compositeDisposable = CompositeDisposable()

    /**
     * Runs after the property initializers above, so compositeDisposable and iconProvider already
     * exist when the first subscription starts.
     */
    init {
        subscribeToComplicationData()
    }

    /** Changes [ComplicationProvider] which provides the data for the canvas. */
    open fun setComplicationProvider(provider: ComplicationProvider) {
        complicationProvider = provider
        subscribeToComplicationData()
    }

    /** Paints this [ComplicationPainter] in the normal/interactive mode. */
    abstract fun onDrawNormal(canvas: Canvas)

    /** Paints this [ComplicationPainter] in the ambient/low power mode. */
    abstract fun onDrawAmbient(canvas: Canvas)

    /** Cancels the data retrieval of [ComplicationProvider]. */
    open fun onDetach() {
        // A disposed CompositeDisposable also disposes anything added to it later, so a fresh one
        // replaces it for the next subscription.
        compositeDisposable.dispose()
        compositeDisposable = CompositeDisposable()
    }

    /** Requests the data for the Complication. */
    private fun subscribeToComplicationData() {
        onDetach()
        complicationProvider.getData()
                .subscribe({ complication ->
                    complicationData = complication.complicationData
                    // The data and the icon are replaced together on each emission and stay null
                    // until the first one arrives; an error is only printed and leaves the last
                    // values in place.
                    iconBitmap= iconProvider.getIcon(complicationProvider.iconId, complicationProvider, complicationData!!)
                },
                        { e -> e.printStackTrace() })
                ?.let { compositeDisposable.add(it) }
    }
}
