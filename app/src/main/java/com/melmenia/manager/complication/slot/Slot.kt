/*
 * Base for a slot drawn on the watch face canvas. Subclasses set the provider, painter and
 * boundary through the abstract init and update methods. draw, onSettingsChanged and dispose then
 * forward to whatever painter is set at that moment.
 */
package com.melmenia.manager.complication.slot

import android.graphics.Canvas
import android.graphics.RectF
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.painter.ComplicationPainter

abstract class Slot{
    abstract fun initProvider()
    abstract fun initSlot()
    abstract fun initSlotCoordinates()
    abstract fun updateSlot()
    var complicationPainter: ComplicationPainter? = null
    var complicationProvider: ComplicationProvider? = null
    /**
     * Starts as an empty rectangle until a subclass sets its coordinates.
     */
    var boundary: RectF = RectF()

    /**
     * Nothing is drawn while no painter has been created.
     */
    open fun draw(canvas: Canvas, isAmbient: Boolean){
        when(isAmbient){
            true -> complicationPainter?.onDrawAmbient(canvas)
            false -> complicationPainter?.onDrawNormal(canvas)
        }
    }

    /**
     * Rebuilds the provider first, then hands it to the existing painter; the painter itself is
     * not recreated.
     */
    open fun onSettingsChanged(){
        initProvider()
        // Throws if initProvider leaves complicationProvider null.
        complicationPainter?.setComplicationProvider(complicationProvider!!)
    }

    /**
     * Only detaches the painter; the provider and boundary stay set.
     */
    open fun dispose(){
        complicationPainter?.onDetach()
    }


}
