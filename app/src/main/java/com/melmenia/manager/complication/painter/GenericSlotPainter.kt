/*
 * Draws one complication's text and icon on the watch face in interactive mode. The text is cut to
 * a length limit, and for data with a unit the unit is drawn after the value in a smaller size.
 * Text position, icon rectangle and paint come from the inherited ComplicationPainter fields that
 * a slot sets before drawing. Ambient mode draws nothing.
 */
package com.melmenia.manager.complication.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.complication.component.ComplicationProvider

class GenericSlotPainter(appContext: Context,
                         val provider: ComplicationProvider,
                         postfix: String,
                         val maxLength:Int = -1): ComplicationPainter(appContext, provider, postfix) {

    private val TAG = this::class.java.simpleName
    val textBounds: Rect = Rect()

    override fun onDrawNormal(canvas: Canvas) {
        complicationData?.let {
            // Data with a unit gets two more characters than maxLength; a max of zero or below
            // turns truncation off.
            val max = when(it.hasUnit){
                true -> maxLength+2
                else -> maxLength
            }
            val text = when {
                // Example: maxLength 5 with a unit gives max 7, so "12345 kcal" (10 chars) becomes
                // "12345 k.", which is then split into value "12345" and unit "k.".
                max > 0 && it.text.length > max -> it.text.substring(0, max)+"."
                else -> it.text
            }
            try{
                // Value and unit are split at the last space; the unit is drawn smaller after the value
                if(it.hasUnit && text.lastIndexOf(" ") != -1){
                    val value = text.substring(0, text.lastIndexOf(" "))
                    val unit = text.substring(text.lastIndexOf(" ")+1, text.length)

                    paint.getTextBounds(value, 0, value.length, textBounds)
                    canvas.drawText(value, textPoint.x, textPoint.y, paint)

                    // The unit starts one scaled pixel right of the measured value width and is
                    // drawn one scaled pixel higher than the value.
                    val separate = textPoint.x + textBounds.width() + (1 * MyWatchFace.scaleFactor)
                    paint.textSize = 20 * MyWatchFace.scaleFactor
                    canvas.drawText(unit, separate, textPoint.y - (1 * MyWatchFace.scaleFactor), paint)
                    // Restores the 27-times-scaleFactor size the slots set, so the next value is
                    // drawn at full size again.
                    paint.textSize = 27 * MyWatchFace.scaleFactor
                }else{
                    canvas.drawText(text, textPoint.x, textPoint.y, paint)
                }
            }catch (e: Exception){
                canvas.drawText(text, textPoint.x, textPoint.y, paint)
            }
        }
        // The icon is drawn after the text, stretched into iconRect, whenever a bitmap is present.
        iconBitmap?.let {
            canvas.drawBitmap(it, null, iconRect, paint)
        }
    }

    override fun onDrawAmbient(canvas: Canvas) {
    }
}
