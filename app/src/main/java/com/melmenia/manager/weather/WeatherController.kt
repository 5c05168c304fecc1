/*
 * Wraps the weather provider chosen in preferences and republishes its current-weather results.
 * The unit and provider id are read from PreferenceHelper at construction and on every setUnit.
 * The provider is then given the stored unit and this controller as its listener. updateAll
 * forwards coordinates to the provider, and each result is saved to preferences and pushed to
 * currentWeatherSubject.
 */
package com.melmenia.manager.weather

import android.content.Context

import ch.belvavio.weatherimplementation.model.CurrentWeather
import ch.belvavio.weatherimplementation.provider.DarkSkyApiProvider
import ch.belvavio.weatherimplementation.provider.IWeatherProvider
import ch.belvavio.weatherimplementation.provider.OpenWeatherMapProvider
import ch.belvavio.weatherimplementation.provider.TestWeatherProvider

import com.melmenia.manager.core.SingletonHolder
import com.melmenia.manager.util.PreferenceHelper

import io.reactivex.subjects.BehaviorSubject

class WeatherController private constructor(private val context: Context) : IWeatherProvider.OnWeatherUpdateListener {

    private val TAG: String = this::class.java.simpleName
    private lateinit var weatherProvider: IWeatherProvider
    private var selectedUnit: Int = 0
    private var selectedProvider: Int = 0
    /**
     * BehaviorSubject hands its latest value to each new subscriber, so a late subscriber still
     * gets the last weather received.
     */
    var currentWeatherSubject: BehaviorSubject<CurrentWeather> = BehaviorSubject.create()

    init {
        initProvider()
    }

    private fun initProvider() {
        selectedUnit = PreferenceHelper.getWeatherUnit(context)
        selectedProvider = PreferenceHelper.getWeatherProviderApi(context)
        setProvider(selectedProvider)
    }

    /**
     * Builds a new provider on each call and applies the unit already held in selectedUnit. The id
     * passed here is neither kept in the field nor saved, so the next setUnit rebuilds from the
     * saved provider preference.
     */
    fun setProvider(selectedProvider: Int) {
        // 2 = Dark Sky, 3 = test provider, anything else = OpenWeatherMap
        weatherProvider = when (selectedProvider) {
            2 -> DarkSkyApiProvider()
            3 -> TestWeatherProvider()
            else -> OpenWeatherMapProvider()
        }
        weatherProvider.setUnits(selectedUnit)
        weatherProvider.weatherUpdateListener = this
    }

    /**
     * The unit is saved before initProvider, which reads it back from preferences and replaces the
     * provider instance.
     */
    fun setUnit(unit: Int) {
        PreferenceHelper.saveWeatherUnit(context, unit)
        initProvider()
    }

    /**
     * The weather is saved before onNext, so subscribers that run synchronously on this emission
     * already find the new value stored.
     */
    override fun onCurrentWeatherUpdated(currentWeather: CurrentWeather) {
        PreferenceHelper.saveCurrentWeather(context, currentWeather)
        currentWeatherSubject.onNext(currentWeather)
    }

    fun updateAll(lat: Double, lon: Double) {
        weatherProvider.updateWeather(lat, lon)
    }

    companion object : SingletonHolder<WeatherController, Context>(::WeatherController)
}
