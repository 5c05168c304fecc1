/*
 * Prepares bitmaps for drawing: it decodes drawable resources at their raw pixel size, resizes
 * them by a factor, and tints them with one color. The factor defaults to the scale given at
 * construction, so one instance keeps every image at the same relative size.
 */
package com.melmenia.manager.util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

class UiUtility(private val resources:Resources, private val scale:Float = 1f) {

    fun getScaledBitmapFromRes(resId:Int, scaleFactor:Float = scale):Bitmap{
        val options = BitmapFactory.Options()
        // Turns off density scaling during decoding, so scaleFactor is the only resize; a 100x80
        // image with factor 1.5 becomes 150x120.
        options.inScaled = false

        val bitmap = BitmapFactory.decodeResource(resources, resId, options)
        return getScaledBitmap(bitmap, scaleFactor)
    }

    fun getScaledBitmap(bitmap:Bitmap, scaleFactor:Float = scale):Bitmap{
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width*scaleFactor).toInt(), (bitmap.height*scaleFactor).toInt(), true)
    }

    /** Tint the bitmap with the given color, keeping its alpha */
    fun getColoredBitmap(bitmap:Bitmap, color:Int):Bitmap{
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val c = Canvas(output)

        val paint = Paint()
        paint.isAntiAlias = true;
        paint.isFilterBitmap = true;
        paint.isDither = true;
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);

        c.drawBitmap(bitmap, 0f, 0f, paint)


        return output
    }
}
