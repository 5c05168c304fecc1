/*
 * Publishes a wind complication whose subtitle joins a compass direction and a speed, both read
 * from the stored current weather. init subscribes to the weather controller's stream, whose value
 * is ignored, and builds once. updateData rebuilds on demand, and each rebuild is pushed into a
 * BehaviorSubject that getData returns. onDestroy disposes the subscription.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.windSpeedDirectionId
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.WeatherController

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import kotlin.math.floor
import kotlin.math.roundToInt

class WindSpeedDirectionProvider(val context: Context) : ComplicationProvider() {
    override val complicationID: Int = windSpeedDirectionId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()
    val compositeDisposable = CompositeDisposable()

    override fun init() {
        compositeDisposable.add(WeatherController.getInstance(context).currentWeatherSubject.subscribe {
            updateWeatherData()
        })
        updateWeatherData()
    }

    override fun updateData(complicationData: ComplicationData?) {
        updateWeatherData()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
    }

    private fun updateWeatherData() {
        title = "Wind"
        setIconId(R.drawable.icon_wind_speed)

        // This default is kept only when no current weather is stored.
        subtitle = "N - 0"
        // Splits the bearing into 45° sectors centred on each compass point. Both 0 and 360 map to
        // "N", and 90 maps to "E". Cut to two decimals, a bearing such as 22.495 falls in a sector,
        // here "N".
        PreferenceHelper.getCurrentWeather(context)?.let { currentWeather ->
            // Starts empty, so a missing direction gives the speed alone.
            subtitle = ""
            // Flooring to two decimals turns 22.499 into 22.49, which stays "N". A bearing below 0
            // or above 360 matches no range and leaves the direction empty.
            currentWeather.windDirection?.toFloat()?.let { floor(it * 100) / 100 }?.let { windDirection ->
                if (windDirection in 0f..22.49f)
                    subtitle = "N"
                else if (windDirection in 22.5f..67.49f)
                    subtitle = "NE"
                else if (windDirection in 67.5f..112.49f)
                    subtitle = "E"
                else if (windDirection in 112.5f..157.49f)
                    subtitle = "SE"
                else if (windDirection in 157.5f..202.49f)
                    subtitle = "S"
                else if (windDirection in 202.5f..247.49f)
                    subtitle = "SW"
                else if (windDirection in 247.5f..292.49f)
                    subtitle = "W"
                else if (windDirection in 292.49f..337.49f)
                    subtitle = "NW"
                else if (windDirection in 337.5f..360f)
                    subtitle = "N"
                else
                    subtitle = ""
            }
            // The separator is added only after a direction, so 90° and 10 mph give "E - 10 mph",
            // while a missing direction gives "10 mph".
            if (subtitle.trim().isNotEmpty())
                subtitle = "$subtitle - "
            currentWeather.windSpeed?.toFloat()?.let { windSpeedRaw ->
                val weatherProviderApi = PreferenceHelper.getWeatherProviderApi(context)
                val weatherUnit = PreferenceHelper.getWeatherUnit(context)
                // The speed is multiplied by 3.6 only when the provider API setting is 1 and the
                // unit is 2, so 5 becomes 18 km/h; otherwise the stored value is shown as it is.
                val windSpeed = if (weatherProviderApi == 1 && weatherUnit == 2) windSpeedRaw * 3.6f else windSpeedRaw

                // The label depends on the unit setting alone: 2 gives km/h and any other value
                // gives mph. With no speed the subtitle holds just the direction part, such as "E
                // - ".
                subtitle = "$subtitle${if (PreferenceHelper.getWeatherUnit(context) != 2) "${windSpeed.roundToInt()} mph" else "${windSpeed.roundToInt()} km/h"}"
            }
        }

        val complication = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle).apply {
            hasUnit = true
        })
        subject.onNext(complication)
    }

    override fun getData(): Observable<Complication> = subject
}
