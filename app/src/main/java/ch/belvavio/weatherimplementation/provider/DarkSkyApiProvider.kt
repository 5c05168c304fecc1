/*
 * Fetches a combined forecast through DarkSkyHelper and converts it with toAllWeather, using the
 * stored unit code. It then loads every day's sunrise and sunset into the shared DayPartManager
 * and asks it for each hourly entry's part of day. setUnits changes both the helper's units and
 * currentUnit, so calling it before updateWeather keeps the request and the conversion in
 * agreement. The reply arrives asynchronously in the callback, and only the current conditions
 * reach the listener.
 */
package ch.belvavio.weatherimplementation.provider

import android.util.Log
import ch.soon.weather.darksky.DarkSkyHelper
import ch.soon.weather.darksky.callbacks.DSAllWeatherCallback
import ch.soon.weather.darksky.constant.DsUnits
import ch.soon.weather.darksky.models.WeatherForecast
import ch.belvavio.weatherimplementation.model.AllWeather
import ch.belvavio.weatherimplementation.model.DailyWeather
import ch.belvavio.weatherimplementation.util.DayPartManager
import ch.belvavio.weatherimplementation.util.toAllWeather

class DarkSkyApiProvider : IWeatherProvider {
    override var weatherUpdateListener: IWeatherProvider.OnWeatherUpdateListener? = null

    private val TAG = javaClass.simpleName
    val DARK_SKY_API_KEY = "YOUR_DARK_SKY_API_KEY"
    private val darkSkyApiHelper = DarkSkyHelper(DARK_SKY_API_KEY);
    /**
     * Passed to toAllWeather; it starts at 2, so metric applies until setUnits sets 1.
     */
    var currentUnit: Int = 2


    // 1 selects imperial units, anything else metric
    override fun setUnits(units: Int) {
        currentUnit = units
        if (units != 1)
            darkSkyApiHelper.units = DsUnits.METRIC
        else
            darkSkyApiHelper.units = DsUnits.IMPERIAL
    }


    override fun setLang(lang: String) {
        // The language setting is not used by this provider.
    }


    override fun updateWeather(lat: Double, lon: Double) {
        darkSkyApiHelper.getAllWeather(lat, lon, object : DSAllWeatherCallback {
            override fun onSuccess(forecast: WeatherForecast) {
                Log.i(TAG, "Getting new data")
                val allWeather: AllWeather = forecast.toAllWeather(currentUnit)
                // Done before the loop below, so DayPartManager already holds this forecast's sun
                // times when getPartOfDay is asked.
                setSunriseSunset(allWeather.daily)

                for (hourly in allWeather.hourly) {
                    hourly.partOfDay = DayPartManager.getPartOfDay(hourly.date)
                }

                weatherUpdateListener?.onCurrentWeatherUpdated(allWeather.current)
            }

            // Errors are only printed; the listener hears nothing.
            override fun onFailure(throwable: Throwable) {
                throwable.printStackTrace()

            }
        })
    }


    private fun setSunriseSunset(dailyWeatherList: ArrayList<DailyWeather>) {
        DayPartManager.reset()
        for (dailyWeather in dailyWeatherList) {
            DayPartManager.addDayNightData(dailyWeather.sunrise, dailyWeather.sunset)
        }
    }


    override fun doOnDestroy() {
    }
}
