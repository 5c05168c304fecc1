/*
 * Shows the direction and distance of the nearest storm. It listens to the weather controller's
 * stream, and on each emission or updateData call it rereads the stored current weather. From the
 * bearing and distance it builds a subtitle such as "E - 13 mi" and pushes it into a
 * BehaviorSubject for getData. When no stored weather data exists, the subtitle keeps its previous
 * value. onDestroy disposes the subscription.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData
import androidx.lifecycle.Observer
import ch.belvavio.weatherimplementation.model.CurrentWeather
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.nearestStormId
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.WeatherController
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.floor
import kotlin.math.roundToInt

class NearestStormProvider(val context: Context) : ComplicationProvider() {

    override val complicationID: Int = nearestStormId
    override var title = ""
    override var subtitle = ""
    val subject = BehaviorSubject.create<Complication>()

    val compositeDisposable = CompositeDisposable()

    private val weatherObserver = Observer<CurrentWeather> {
        updateWeatherData()
    }

    /**
     * Subscribes before the first update, so later weather emissions also refresh the subtitle.
     */
    override fun init() {
        compositeDisposable.add(
                WeatherController.getInstance(context).currentWeatherSubject.subscribe {
                    updateWeatherData()
                }
        )
        updateWeatherData()
    }

    override fun updateData(complicationData: ComplicationData?) {
        updateWeatherData()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
    }

    private fun updateWeatherData() {
        title = "Storm"
        setIconId(R.drawable.icon_storm)

        PreferenceHelper.getCurrentWeather(context)?.darkSkyData?.let {
            // Starts empty, so a missing bearing gives no direction.
            subtitle = ""
            it.nearestStormBearing?.let {

                // Maps the bearing to eight compass points in 45° sectors, each centred on its
                // point. For example, 90 gives "E". 337.5 to 360 wraps back to "N", and values
                // outside 0 to 360 give an empty direction. Cut to two decimals, a bearing such as
                // 22.495 falls in a sector, here "N".
                subtitle = when (floor(it * 100) / 100) {
                    in 0f..22.49f -> {
                        "N"
                    }
                    in 22.5f..67.49f -> {
                        "NE"
                    }
                    in 67.5f..112.49f -> {
                        "E"
                    }
                    in 112.5f..157.49f -> {
                        "SE"
                    }
                    in 157.5f..202.49f -> {
                        "S"
                    }
                    in 202.5f..247.49f -> {
                        "SW"
                    }
                    in 247.5f..292.49f -> {
                        "W"
                    }
                    in 292.49f..337.49f -> {
                        "NW"
                    }
                    in 337.5f..360f -> {
                        "N"
                    }
                    else -> {
                        ""
                    }
                }

            }

            // Adds the separator only when a direction was found, so a bearing outside every range
            // gives just "13 mi" rather than " - 13 mi".
            subtitle = if(!subtitle.trim().isEmpty())
            {
                "$subtitle - "
            }
            else{
                subtitle
            }

            // Weather unit 2 gives kilometres and every other unit gives miles. The distance is
            // rounded, so 12.6 shows as 13, and a missing distance shows as 0.
            subtitle += if( PreferenceHelper.getWeatherUnit(context) != 2){
                "${it.nearestStormDistance?.roundToInt() ?: 0} mi"
            }
            else{
                "${it.nearestStormDistance?.roundToInt() ?: 0} km"
            }

            // Elvis binds tighter than ==, so each side compares the rounded value, or 0 when the
            // value is absent. A bearing of 0.3 with a distance of 0.4 rounds both to 0 and
            // replaces the whole text with "No Storm".
            if(it.nearestStormDistance?.roundToInt() ?:0 == 0 && it.nearestStormBearing?.roundToInt() ?: 0 == 0){
                subtitle = "No Storm"

            }

        }

        val data = Complication(
                complicationID,
                com.melmenia.manager.complication.data.ComplicationData(title, subtitle).apply {
                    // The unit flag stays on for any distance text and is cleared only for the "No
                    // Storm" message.
                    hasUnit = subtitle != "No Storm"
                })
        subject.onNext(data)
    }




    override fun getData(): Observable<Complication> = subject
}
