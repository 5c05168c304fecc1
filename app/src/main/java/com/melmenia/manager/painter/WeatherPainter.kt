/*
 * Draws a watch face's weather block: a condition icon in a fixed box left of the center, with the
 * temperature and location name to its right. The latest CurrentWeather and its scaled icon are
 * shared state. The init block loads them from stored preferences, and a subscription to
 * WeatherController's subject replaces both whenever new weather arrives. onDraw paints the icon,
 * the temperature and then the location, reading these fields and the unit and location
 * preferences on every call. Instances come through the SingletonHolder companion, since the
 * constructor is private.
 */
package com.melmenia.manager.painter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.Log

import ch.belvavio.weatherimplementation.model.CurrentWeather

import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.R
import com.melmenia.manager.core.SingletonHolder
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.util.UiUtility
import com.melmenia.manager.weather.WeatherController
import com.melmenia.manager.weather.WeatherIconProvider

class WeatherPainter private constructor(private val context: Context) {
    private val TAG = WeatherPainter::class.java.simpleName

    private val bitmapResizer = UiUtility(context.resources, MyWatchFace.scaleFactor)

    /**
     * Default icon shown until stored or pushed weather supplies one; both init and the
     * subscription overwrite it.
     */
    private var weatherIcon: Bitmap = bitmapResizer
            .getScaledBitmapFromRes(R.drawable.clear, MyWatchFace.scaleFactor)

    /**
     * Null until weather is stored or received; while null, drawWeather prints "-" in place of the
     * temperature.
     */
    private var mCurrentWeather: CurrentWeather?

    private val circularBook: Typeface =
        Typeface.createFromAsset(context.assets, "circular_book.otf")
    private val circularBold: Typeface =
        Typeface.createFromAsset(context.assets, "circular_bold.otf")

    /**
     * The box is 110 scaled units square, with its right edge at the center x. With scaleFactor 1
     * and mCenterX 200 it spans x 70–200 and y 15–125. These values are read once at construction,
     * so later changes to MyWatchFace fields do not move it.
     */
    private val weatherIconRectF: RectF = RectF(
        MyWatchFace.mCenterX - 130 * MyWatchFace.scaleFactor,
        15 * MyWatchFace.scaleFactor,
        MyWatchFace.mCenterX,
        125 * MyWatchFace.scaleFactor
    )

    private val weatherPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = context.getColor(R.color.digital_text)
        isAntiAlias = true
        typeface = circularBook
        textSize = MyWatchFace.scaleFactor * 35
    }

    private val locationPaint: Paint = Paint().apply {
        isAntiAlias = true
        color = context.getColor(R.color.digital_text)
        isAntiAlias = true
        typeface = circularBold
        textSize = MyWatchFace.scaleFactor * 23
    }

    private val iconPaint = Paint().apply {
        isFilterBitmap = true
        color = Color.BLACK
    }

    init {
        mCurrentWeather = PreferenceHelper.getCurrentWeather(context)
        if (mCurrentWeather != null) {
            weatherIcon = bitmapResizer.getScaledBitmapFromRes(
                WeatherIconProvider.getIcon(
                    mCurrentWeather!!.weatherState,
                    mCurrentWeather!!.partOfDay,
                    false
                ), MyWatchFace.scaleFactor
            )
        }

        // Subscribing after the preference load lets any value the subject delivers replace the
        // stored one.
        subscribeToWeatherChanges()
    }

    private fun subscribeToWeatherChanges() {
        WeatherController.getInstance(context).currentWeatherSubject.subscribe { currentWeather ->
            mCurrentWeather = currentWeather
            // The icon is rebuilt on every emission, so the bitmap always matches mCurrentWeather.
            weatherIcon = bitmapResizer.getScaledBitmapFromRes(
                WeatherIconProvider.getIcon(
                    currentWeather!!.weatherState,
                    currentWeather.partOfDay,
                    false
                ), MyWatchFace.scaleFactor
            )
        }

    }

    fun onDraw(canvas: Canvas) {
        drawNormal(canvas)
    }

    private fun drawNormal(canvas: Canvas) {
        drawWeatherIcon(canvas)
        drawWeather(canvas)
        drawLocation(canvas)
    }

    private fun drawWeather(canvas: Canvas) {
        var temp = "-"
        if (mCurrentWeather != null) {
            // toInt truncates toward zero, so 21.8 prints "21" and -3.7 prints "-3".
            temp = mCurrentWeather!!.temperature.toInt().toString()
        }
        // A unit preference of 2 selects C, and any other value selects F. Only the suffix
        // changes; the number is printed as stored.
        val tempType = if (PreferenceHelper.getWeatherUnit(context) == 2) {
            "C"
        } else {
            "F"
        }
        // For example "21°C", or "-°F" when no weather is known.
        val weatherText = "$temp°$tempType"
        canvas.drawText(
            weatherText,
            MyWatchFace.mCenterX + 17 * MyWatchFace.scaleFactor,
            61 * MyWatchFace.scaleFactor,
            weatherPaint
        )
    }

    private fun drawLocation(canvas: Canvas) {
        var location = PreferenceHelper.getLocationName(context)
        // Shorten long names so they fit beside the weather icon
        if (location.length > 12) {
            // Keeps the first 11 characters plus "..", so a 15-character name becomes 13
            // characters. A name of exactly 12 characters is left whole.
            location = location.substring(0, 11) + ".."
        }
        // The shortened text is stored in the shared MyWatchFace field, and the drawing reads it
        // from there.
        MyWatchFace.location = location
        canvas.drawText(
            MyWatchFace.location,
            MyWatchFace.mCenterX + 17 * MyWatchFace.scaleFactor,
            91 * MyWatchFace.scaleFactor,
            locationPaint
        )
    }

    private fun drawWeatherIcon(canvas: Canvas) {
        // A null source rectangle draws the whole bitmap scaled into weatherIconRectF. The
        // filtering set on iconPaint smooths that scaling.
        canvas.drawBitmap(weatherIcon, null, weatherIconRectF, iconPaint)
    }

    fun onLocationPermissionUpdated() {
        Log.i(TAG, "on Location granted")
    }

    companion object : SingletonHolder<WeatherPainter, Context>(::WeatherPainter)
}
