/*
 * Publishes a wind-gust complication built from the stored current weather. init subscribes to the
 * weather controller's stream and builds once right away, and updateData rebuilds on request. Each
 * rebuild pushes a new Complication into a BehaviorSubject that getData exposes, so late
 * subscribers get the latest value. onDestroy disposes the weather subscription.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.windGustId
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.WeatherController

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import kotlin.math.roundToInt

class WindGustProvider(val context: Context) : ComplicationProvider() {
    override val complicationID: Int = windGustId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()
    val compositeDisposable = CompositeDisposable()

    override fun init() {
        // The emitted weather value is ignored, because each rebuild rereads the weather from
        // PreferenceHelper.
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
        title = "Wind Gust"
        setIconId(R.drawable.icon_wind_gust)

        // Without stored weather the subtitle stays "0", with no unit text. With a Dark Sky block,
        // a gust of 12.6 gives "13 mph", or "13 km/h" when the unit setting is 2, and a null gust
        // gives "0".
        subtitle = "0"
        PreferenceHelper.getCurrentWeather(context)?.let { currentWeather ->
            currentWeather.darkSkyData?.let { darkSky ->
                subtitle = if (PreferenceHelper.getWeatherUnit(context) != 2) {
                    "${darkSky.windGust?.roundToInt() ?: 0} mph"
                } else {
                    "${darkSky.windGust?.roundToInt() ?: 0} km/h"
                }
            }
        }

        val complication = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle).apply {
            hasUnit = true
        })
        subject.onNext(complication)
    }

    override fun getData(): Observable<Complication> = subject
}
