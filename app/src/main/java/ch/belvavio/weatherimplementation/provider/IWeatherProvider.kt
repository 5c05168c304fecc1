/*
 * Common contract for weather sources: set units and language, request weather for coordinates,
 * and receive current conditions through the listener.
 */
package ch.belvavio.weatherimplementation.provider

import ch.belvavio.weatherimplementation.model.CurrentWeather

interface IWeatherProvider {
    var weatherUpdateListener: OnWeatherUpdateListener?


    fun setUnits(units: Int)


    fun setLang(lang: String)

    fun updateWeather(lat: Double, lon: Double)

    fun doOnDestroy()


    interface OnWeatherUpdateListener {
        fun onCurrentWeatherUpdated(currentWeather: CurrentWeather)
    }
}
