/*
 * Decides when the app refreshes location and weather. Calls to requestDataUpdate and onTimeTick
 * go through updateLocation, which may first ask for location permission. A new fix from
 * LocationController then starts a weather fetch in WeatherController, and each current-weather
 * emission stamps the weather checker. Two UpdateChecker instances track the location and weather
 * refreshes, and onTimeTick starts a new location round when either reports an update is due. A
 * permission grant seen on PermissionManager's LiveData also starts a location update, and
 * onDestroy must be called to drop that observer and the Rx subscription.
 */
package com.melmenia.manager.weather

import android.content.Context
import android.util.Log

import androidx.lifecycle.Observer

import com.melmenia.manager.core.SingletonHolder
import com.melmenia.manager.util.PermissionManager
import com.melmenia.manager.util.UpdateChecker
import com.melmenia.manager.weather.location.LocationController

import io.reactivex.disposables.CompositeDisposable

/**
 * The constructor is private, so instances come from getInstance on the SingletonHolder companion.
 */
class DataUpdateManager private constructor(private val context: Context) {

    private val TAG: String = this::class.java.simpleName
    private lateinit var locationObserver: Observer<Boolean>
    val compositeDisposable = CompositeDisposable()
    private val locationAutomaticChecker = UpdateChecker(3600)
    private val weatherAutomaticChecker = UpdateChecker(3600)
    private val weatherController = WeatherController.getInstance(context)
    private var isPermissionAsked = false
    /**
     * Properties initialize before init runs, so this listener is already set when the permission
     * observer registered in init can trigger a location update. A successful fix stamps the
     * location checker and goes straight on to a weather fetch.
     */
    private val locationController = LocationController.getInstance(context).apply {
        setLocationListener(object : LocationController.LocationListener {

            override fun onNewLocation(lat: Double, lon: Double) {
                Log.i(TAG, "New location received")
                locationAutomaticChecker.hasUpdated()
                requestWeatherUpdate()
            }

            override fun onLocationFailed() {
                Log.i(TAG, "Location not found")
            }

        })
    }

    private var isHourlyUpdated = false
    private var isDailyUpdated = false
    private var isCurrentUpdated = false

    init {
        locationObserver = Observer<Boolean> { granted ->
            if (granted) {
                updateLocation("Request location from permission granted")
            }
        }
        // observeForever is not tied to a lifecycle, so the observer stays registered until
        // onDestroy removes it.
        PermissionManager.locationPermissionLiveData.observeForever(locationObserver)
        subscribeToWeatherChanges()
    }

    private fun subscribeToWeatherChanges() {
        compositeDisposable.add(
            weatherController.currentWeatherSubject.subscribe {
                hasUpdated("current")
                weatherAutomaticChecker.hasUpdated()
            }
        )
    }

    private fun hasUpdated(data: String) {
        when (data) {
            "current" -> isCurrentUpdated = true
            "hourly" -> isHourlyUpdated = true
            "daily" -> isDailyUpdated = true
        }
        // The weather checker is stamped here only once all three flags are set, and nothing in
        // this class resets them.
        if (isCurrentUpdated && isHourlyUpdated && isDailyUpdated) {
            weatherAutomaticChecker.hasUpdated()
        }
    }

    /**
     * Codes other than 2, 4, 5, 6 and 7 are ignored. Code 2 refetches weather at the current
     * setting's coordinates without a new location fix, while the others go through
     * updateLocation.
     */
    fun requestDataUpdate(request: Int) {
        when (request) {
            2 -> {
                Log.i(TAG, "Request forced weather update")
                weatherController.updateAll(
                    locationController.getLatitudeBasedOnSetting(),
                    locationController.getLongitudeBasedOnSetting()
                )
            }

            4 -> updateLocation("Request location update from custom place on")

            5 -> updateLocation("Request location update from custom place off")

            6 -> updateLocation("Request location update from weather provider change")

            7 -> updateLocation("Request location update visibility change", 7)
        }
    }

    /**
     * Example: requestDataUpdate(7) passes 7, so locationController.updateLocation(true) is
     * called. Every other caller uses the default -1, which passes false.
     */
    private fun updateLocation(message: String, request: Int = -1) {
        // Permission is requested at most once per instance. The first call without permission
        // asks and returns, and later calls go on to the location request whether or not
        // permission was granted.
        if (!PermissionManager.isLocationPermissionGranted(context) && !isPermissionAsked) {
            isPermissionAsked = true
            PermissionManager.askLocationPermission(context)
            return
        }
        Log.i(TAG, message)
        // request 7 is the visibility-change request
        locationController.updateLocation(request == 7)
    }

    private fun requestWeatherUpdate() {
        Log.i(TAG, "Request weather update")
        weatherController.updateAll(
            locationController.getLatitudeBasedOnSetting(),
            locationController.getLongitudeBasedOnSetting()
        )
    }

    /**
     * Either checker being due starts a location round. Weather then follows from onNewLocation
     * rather than being fetched here.
     */
    fun onTimeTick() {
        if (locationAutomaticChecker.canUpdate() || weatherAutomaticChecker.canUpdate()) {
            updateLocation("Request automatic location update")
        }
    }

    /**
     * Once disposed, the CompositeDisposable immediately disposes anything added later, so this
     * instance cannot resubscribe to weather changes.
     */
    fun onDestroy() {
        PermissionManager.locationPermissionLiveData.removeObserver(locationObserver)
        compositeDisposable.dispose()
    }

    companion object : SingletonHolder<DataUpdateManager, Context>(::DataUpdateManager)
}
