/*
 * Fetches current conditions through OpenWeatherMapHelper and converts them with toCurrentWeather.
 * updateWeather resets the shared DayPartManager first. Once the asynchronous reply arrives, it
 * adds that day's sunrise and sunset when both are known and hands the result to the listener.
 * getLocationByLatLon makes the same current-weather request but reports only the location string
 * to its own OwmLocationListener.
 */
package ch.belvavio.weatherimplementation.provider

import android.util.Log
import ch.soon.weather.openweather.OpenWeatherMapHelper
import ch.soon.weather.openweather.callbacks.CurrentWeatherCallback
import ch.soon.weather.openweather.constant.Units
import ch.soon.weather.openweather.models.currentweather.CurrentForecast
import ch.belvavio.weatherimplementation.util.DayPartManager
import ch.belvavio.weatherimplementation.util.toCurrentWeather

class OpenWeatherMapProvider : IWeatherProvider {
    override var weatherUpdateListener: IWeatherProvider.OnWeatherUpdateListener? = null

    private val TAG = javaClass.simpleName
    val OPEN_WEATHER_API_KEY: String = "YOUR_OPEN_WEATHER_API_KEY"
    private val openWeatherMapHelper = OpenWeatherMapHelper(OPEN_WEATHER_API_KEY)


    // 1 selects imperial units, anything else metric
    override fun setUnits(units: Int) {
        // Any code other than 1, including 2, selects metric.
        if (units != 1)
            openWeatherMapHelper.units = Units.METRIC
        else
            openWeatherMapHelper.units = Units.IMPERIAL
    }


    override fun setLang(lang: String) {
        // The language setting is not used by this provider.
    }


    /**
     * Get location string by gps coordinate.
     */
    fun getLocationByLatLon(lat: Double, lon: Double, listener: OwmLocationListener) {
        openWeatherMapHelper.getCurrentWeatherByGeoCoordinates(lat, lon, object : CurrentWeatherCallback {
            override fun onSuccess(currentForecast: CurrentForecast) {
                // The whole conversion runs just to read its location field.
                val currentWeather = currentForecast.toCurrentWeather()
                listener.onLocationUpdate(currentWeather.location)
            }

            override fun onFailure(throwable: Throwable) {
                throwable.printStackTrace()
                // Unlike updateWeather, a failure here is reported to the caller.
                listener.onLocationFailure()
            }

        })
    }


    override fun updateWeather(lat: Double, lon: Double) {
        // Reset happens before the request, so no sun times are added until a successful reply,
        // and a failed request leaves the manager reset.
        DayPartManager.reset()
        openWeatherMapHelper.getCurrentWeatherByGeoCoordinates(lat, lon, object : CurrentWeatherCallback {
            override fun onSuccess(currentForecast: CurrentForecast) {
                Log.i(TAG, currentForecast.toString())
                val weather = currentForecast.toCurrentWeather()
                // Only a complete pair is added; if either time is missing, nothing is added for
                // this update.
                if (weather.sunrise != null && weather.sunset != null)
                    DayPartManager.addDayNightData(weather.sunrise!!, weather.sunset!!)
                weatherUpdateListener?.onCurrentWeatherUpdated(weather)
            }

            override fun onFailure(throwable: Throwable) {
                throwable.printStackTrace()
            }

        })
    }


    override fun doOnDestroy() {
    }


    public interface OwmLocationListener {
        fun onLocationFailure()

        fun onLocationUpdate(location: String)
    }
}
