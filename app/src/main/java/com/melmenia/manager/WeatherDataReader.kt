/*
 * Provides the device's city name and weather values as RxJava Flowables, falling back to values
 * cached in preferences. The constructor restores the cached temperature, condition and location
 * when the stored update time is still within the configured interval. getLocation asks the
 * Awareness snapshot API for a position, reverse-geocodes it to a city, saves the city and emits
 * it; each other branch emits the current location field instead. getWeather emits the held
 * WeatherInfo only when location, network or the fine-location permission is unavailable. Neither
 * Flowable is ever completed by this code.
 */
package com.melmenia.manager

import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.awareness.Awareness
import com.melmenia.manager.core.NetworkUtil
import com.melmenia.manager.model.WeatherInfo
import com.melmenia.manager.util.PreferenceHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import java.io.IOException
import java.util.Locale

class WeatherDataReader(appContext: Context) {
    val TAG: String = javaClass.simpleName
    /**
     * Holds default values unless init restores cached ones; getWeather emits this same instance.
     */
    private var weatherInfo = WeatherInfo()

    /**
     * Replaced by the cached location in init or by a geocoded city, and emitted as-is by every
     * fallback in getLocation.
     */
    var location = ""

    init {
        // Stored as a string, so a non-numeric value makes toLong throw and the reader fails to
        // construct.
        val oldTime = PreferenceHelper.getValue(appContext, appContext.getString(R.string.key_weather_update_time), appContext.getString(R.string.weather_update_time_default)).toLong()
        val currentTime = System.currentTimeMillis()
        val interval = PreferenceHelper.getValue(appContext, appContext.getString(R.string.key_update_interval), appContext.getString(R.string.update_interval_default)).toInt()

        // Reuse the stored values while they are still within the update interval
        if (currentTime - oldTime < (interval * 60 * 1000)) {
            weatherInfo.weather = PreferenceHelper.getValue(appContext, appContext.getString(R.string.key_temperature), appContext.getString(R.string.temperature_default)).toInt()
            weatherInfo.weatherCondition = PreferenceHelper.getValue(appContext, appContext.getString(R.string.key_weather_condition), appContext.getString(R.string.weather_condition_default)).toInt()
            location = PreferenceHelper.getValue(appContext, appContext.getString(R.string.key_location), appContext.getString(R.string.location_default))
        }

    }

    /**
     * Both checks must pass; either one off sends callers down their fallback path.
     */
    internal fun isLocationAndNetworkOn(context: Context): Boolean {
        return NetworkUtil.isLocationOn(context) && NetworkUtil.isNetworkAvailable(context)
    }

    fun getLocation(context: Context): Flowable<String> {
        // BUFFER keeps the value if it is emitted before the subscriber requests it.
        return Flowable.create({ emitter: FlowableEmitter<String> ->
            if (isLocationAndNetworkOn(context) && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    // The listener runs later, after this lambda has returned, so the emission
                    // happens asynchronously.
                    Awareness.getSnapshotClient(context).location.addOnCompleteListener { task ->
                        // A failed snapshot or one without a result gives the last known location.
                        if (task.isSuccessful && task.result != null) {
                            task.result?.let { locationResponse ->
                                locationResponse.location?.let { location ->

                                    // A geocoder error, such as a lost network, counts as no address.
                                    val addresses = try {
                                        // Only the first match is requested, and Locale.ENGLISH
                                        // gives English place names.
                                        Geocoder(context, Locale.ENGLISH).getFromLocation(location.latitude, location.longitude, 1)
                                    } catch (e: IOException) {
                                        null
                                    }

                                    if (addresses != null && addresses.isNotEmpty()) {
                                        val city = addresses[0].locality
                                        val featureName = addresses[0].featureName
                                        val countryName = addresses[0].countryName

                                        // A result without a locality emits the previous location
                                        // rather than the feature or country name.
                                        if (city != null) {
                                            // Persisting the city lets a later reader restore it
                                            // in init, though only while the stored update time is
                                            // recent.
                                            this.location = city
                                            PreferenceHelper.setValue(context, context.getString(R.string.key_location), city)

                                            Log.e(TAG, "city name: $city")
                                            Log.e(TAG, "Feature name: $featureName")
                                            Log.e(TAG, "country name: $countryName")

                                            emitter.onNext(this.location)
                                        } else {
                                            emitter.onNext(this.location)
                                        }
                                    } else {
                                        emitter.onNext(this.location)
                                    }
                                } ?: run {
                                    emitter.onNext(this.location)
                                }
                            }
                        } else {
                            emitter.onNext(this.location)
                        }
                    }
                } catch (mE: Exception) {
                    emitter.onNext(this.location)
                }
            } else {
                emitter.onNext(this.location)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * When location, network and permission are all available, nothing is emitted.
     */
    fun getWeather(appContext: Context): Flowable<WeatherInfo> {
        return Flowable.create({ emitter: FlowableEmitter<WeatherInfo> ->
            if (!isLocationAndNetworkOn(appContext) || ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // May be the default WeatherInfo if init found the cache expired.
                emitter.onNext(weatherInfo)
            }
        }, BackpressureStrategy.BUFFER)
    }
}
