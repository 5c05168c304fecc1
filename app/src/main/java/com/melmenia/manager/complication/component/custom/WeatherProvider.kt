/*
 * Publishes a "Weather" complication showing the rounded temperature and a weather-state icon
 * taken from the cached current weather in preferences. init subscribes to the weather
 * controller's subject so every emission triggers a refresh, then refreshes once straight away.
 * updateData refreshes on request. Results go into a BehaviorSubject exposed by getData. onDestroy
 * disposes the subscription.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import androidx.lifecycle.Observer

import ch.belvavio.weatherimplementation.model.CurrentWeather

import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.weatherId
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.WeatherController
import com.melmenia.manager.weather.WeatherIconProvider

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import kotlin.math.roundToInt

class WeatherProvider(private val context: Context) : ComplicationProvider() {

    override val complicationID = weatherId
    override var title = ""
    override var subtitle = ""
    override fun init() {
        // The emitted weather value is ignored. The refresh reads the cached copy from preferences
        // instead.
        compositeDisposable.add(WeatherController.getInstance(context).currentWeatherSubject.subscribe { updateWeatherData() })
        updateWeatherData()

    }

    override fun updateData(complicationData: ComplicationData?) {
        updateWeatherData()
    }

    val subject: BehaviorSubject<Complication> = BehaviorSubject.create()
    override fun getData(): Observable<Complication> {
        return subject
    }

    private val weatherObserver: Observer<CurrentWeather> = Observer { updateWeatherData() }

    val compositeDisposable = CompositeDisposable()
    override fun onDestroy() {
        compositeDisposable.dispose()
    }

    /**
     * The title is always published. The subtitle and icon change only when cached weather exists.
     */
    private fun updateWeatherData() {
        title = "Weather"
        val weatherData = PreferenceHelper.getCurrentWeather(context)
        // With no cached weather, the previous subtitle and icon are published again. Before any
        // weather arrives, that is an empty subtitle.
        if (weatherData != null) {
            // Only the unit letter depends on the preference: value 2 gives "C", anything else
            // gives "F". For example, 21.6 becomes "22°C" or "22°F".
            val temperature = weatherData.temperature.roundToInt().toString() + "°" + if (PreferenceHelper.getWeatherUnit(context)==2) "C" else "F"

            // The icon is picked from the weather state and part of day, with false passed as the
            // third argument.
            setIconId(WeatherIconProvider.getIcon(weatherData.weatherState, weatherData.partOfDay, false))

            subtitle = temperature
        }
        val complication = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle))
        subject.onNext(complication)
    }

}
