/*
 * Picks the coordinates the weather is for and hands them to one registered listener.
 * updateLocation prefers the custom place kept by PreferenceHelper and falls back to the newest
 * last known device fix. For a device fix it stores the coordinates and asks for a place name,
 * then reports. The two getters read the custom place or the stored coordinates without asking the
 * device. The companion is a SingletonHolder built on the private constructor.
 */
package com.melmenia.manager.weather.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.Log
import ch.belvavio.weatherimplementation.provider.OpenWeatherMapProvider
import com.melmenia.manager.core.SingletonHolder
import com.melmenia.manager.util.PreferenceHelper

/**
 * Finds the place the weather is for: the custom place while it is switched on, else the device's
 * last known fix.
 */
class LocationController private constructor(private val context: Context) {

    private val TAG: String = this::class.java.simpleName
    /**
     * Only one listener is held; a later setLocationListener replaces the earlier one.
     */
    private var locationListener: LocationListener? = null
    /**
     * The last reported coordinates, null until the first report; used only to skip repeats on
     * visibility changes.
     */
    private var lastLat: Double? = null
    private var lastLon: Double? = null

    interface LocationListener {
        fun onNewLocation(lat: Double, lon: Double)

        fun onLocationFailed()
    }

    fun setLocationListener(listener: LocationListener) {
        locationListener = listener
    }

    /**
     * On a visibility change, a place that equals the last one reported is not reported again.
     */
    fun updateLocation(isVisibilityChange: Boolean) {
        val place = getCustomPlace()
        // The device is asked only when no custom place counts, so a custom place needs no
        // location permission.
        val location = if (place == null) getLastKnownLocation() else null
        val lat = place?.lat ?: location?.latitude
        val lon = place?.lon ?: location?.longitude
        if (lat == null || lon == null) {
            Log.i(TAG, "No device location")
            locationListener?.onLocationFailed()
            return
        }
        // Only visibility changes are deduplicated; any other call reports again even with
        // unchanged coordinates.
        if (isVisibilityChange && lat == lastLat && lon == lastLon) return
        lastLat = lat
        lastLon = lon

        if (place != null) {
            PreferenceHelper.saveLocationName(context, place.address ?: "")
        } else {
            // Coordinates are stored as Float, so the later getter values can differ slightly from
            // the Doubles reported here.
            PreferenceHelper.saveLatitude(context, lat.toFloat())
            PreferenceHelper.saveLongitude(context, lon.toFloat())
            // Only the place name is looked up here; a failed lookup is just logged and does not
            // stop the report below.
            OpenWeatherMapProvider().getLocationByLatLon(lat, lon, object : OpenWeatherMapProvider.OwmLocationListener {
                override fun onLocationFailure() {
                    Log.i(TAG, "Location name not found")
                }

                override fun onLocationUpdate(location: String) {
                    PreferenceHelper.saveLocationName(context, location)
                }
            })
        }
        locationListener?.onNewLocation(lat, lon)
    }

    fun getLatitudeBasedOnSetting(): Double {
        return getCustomPlace()?.lat ?: PreferenceHelper.getLatitude(context).toDouble()
    }

    fun getLongitudeBasedOnSetting(): Double {
        return getCustomPlace()?.lon ?: PreferenceHelper.getLongitude(context).toDouble()
    }

    /**
     * The custom place counts only while switched on and holding both coordinates.
     */
    private fun getCustomPlace(): PlacePrediction? {
        if (!PreferenceHelper.getCustomPlaceStatus(context)) return null
        val place = PreferenceHelper.getCustomPlace(context)
        return if (place.lat != null && place.lon != null) place else null
    }

    /**
     * The newest fix among the enabled providers; null without location permission.
     */
    private fun getLastKnownLocation(): Location? {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            // getProviders(true) lists only enabled providers, providers without a fix drop out,
            // and an empty result gives null, which updateLocation reports as a failure.
            locationManager.getProviders(true)
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    companion object : SingletonHolder<LocationController, Context>(::LocationController)
}
