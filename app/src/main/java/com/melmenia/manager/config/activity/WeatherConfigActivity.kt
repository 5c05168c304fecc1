/*
 * Lets the user switch the weather data between a saved custom place and the device location, and
 * shows the latest weather. onCreate wires the two click handlers and subscribes to the
 * controller's current-weather stream; each value fills the icon, temperature and location text
 * until onDestroy disposes the subscription. Each onResume reloads the saved status and place, may
 * switch the custom place on once if the launching intent asked for it, then saves the status and
 * requests a data update.
 */
package com.melmenia.manager.config.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ch.belvavio.weatherimplementation.model.CurrentWeather
import ch.belvavio.weatherimplementation.util.DayPartManager
import com.melmenia.manager.R
import com.melmenia.manager.config.location.LocationSearchActivity
import com.melmenia.manager.core.RepeatSafeToast
import com.melmenia.manager.util.PermissionManager
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.DataUpdateManager
import com.melmenia.manager.weather.WeatherController
import com.melmenia.manager.weather.WeatherIconProvider
import com.melmenia.manager.weather.location.PlacePrediction
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_weather_config.*

class WeatherConfigActivity : AppCompatActivity() {
    private val TAG = javaClass.simpleName

    private var isRequestingCustomLocation = false

    private lateinit var weatherController: WeatherController
    private lateinit var dataUpdateManager: DataUpdateManager
    private var weatherUnit = 2

    private var currentWeather: CurrentWeather? = null

    private var isCustomPlaceOn = false
    private var placePrediction: PlacePrediction? = null

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_config)

        // Read only in onCreate. onResume clears it after using it, so a later resume does not
        // force the custom place back on.
        isRequestingCustomLocation =
            intent.getBooleanExtra(key_is_requesting_custom_location, false)

        weatherController = WeatherController.getInstance(applicationContext)
        dataUpdateManager = DataUpdateManager.getInstance(applicationContext)

        weatherUnit = PreferenceHelper.getWeatherUnit(this)

        rlCustomLocation.setOnClickListener {
            startActivity(Intent(this, LocationSearchActivity::class.java))
        }
        
        // Toggling only works once a place with both coordinates is saved. Switching the custom
        // place off falls back to the device location, so location permission is requested if it
        // is missing.
        rlUseCustom.setOnClickListener {
            if (!isCurrentCustomPlaceEmpty()) {
                isCustomPlaceOn = !isCustomPlaceOn
                if (!isCustomPlaceOn && !PermissionManager.isLocationPermissionGranted(
                        applicationContext
                    )
                ) {
                    PermissionManager.askLocationPermission(applicationContext)
                }
                updateCustomPlaceStatus()
            } else
                RepeatSafeToast.show(
                    this,
                    "Please set a custom location first"
                )
        }
        // The callback writes to views, so the subscription must end before the views go away;
        // onDestroy disposes it.
        compositeDisposable.add(
            weatherController.currentWeatherSubject.subscribe {
                currentWeather = it
                onWeatherUpdated(it)
            }
        )
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    private fun updateCustomPlaceView() {
        // Refreshes the cached place on every resume so that places picked in
        // LocationSearchActivity are seen. isCurrentCustomPlaceEmpty relies on this cache.
        placePrediction = PreferenceHelper.getCustomPlace(this)
        tvAddress?.text = if (placePrediction?.address == null) getString(R.string.info_none) else placePrediction?.address
    }

    // Keeps the preference, the checkbox and the data source in step. onResume calls it every
    // time, so each resume also triggers a data update.
    private fun updateCustomPlaceStatus() {
        PreferenceHelper.saveCustomPlaceStatus(this, isCustomPlaceOn)
        cbCustomLoc?.isChecked = isCustomPlaceOn
        // 4: custom place, 5: system location
        dataUpdateManager.requestDataUpdate(if (isCustomPlaceOn) 4 else 5)
    }

    override fun onResume() {
        super.onResume()

        isCustomPlaceOn = PreferenceHelper.getCustomPlaceStatus(this)

        // Must run before the check below, because isCurrentCustomPlaceEmpty reads the
        // placePrediction that this call loads.
        updateCustomPlaceView()

        // when we requested custom location but current custom settings are off, turn them on before updating view,
        // once a place is saved, and only once, so the user's later choice stands
        if (isRequestingCustomLocation && !isCurrentCustomPlaceEmpty()) {
            isCustomPlaceOn = true
            isRequestingCustomLocation = false
        }

        updateCustomPlaceStatus()
    }

    // A place with an address but a missing lat or lon still counts as empty. This is also true
    // when no place is saved.
    private fun isCurrentCustomPlaceEmpty(): Boolean {
        return placePrediction?.lat == null || placePrediction?.lon == null
    }

    private fun onWeatherUpdated(cw: CurrentWeather) {
        val weatherState = cw.weatherState
        weatherIcon.setImageResource(
            WeatherIconProvider.getIcon(
                weatherState,
                DayPartManager.getPartOfDay(),
                false
            )
        )
        // If the temperature is fractional, toInt() truncates toward zero, so 21.7 shows as "21°"
        // and -0.4 as "0°".
        weatherInfo.text =
            cw.temperature.toInt().toString() + "°"
        locationInfo.text = PreferenceHelper.getLocationName(applicationContext)
    }

    companion object {
        /**
         * Boolean extra; when absent, the activity keeps the saved custom-place status. When true,
         * the custom place is turned on at the first resume that finds a saved place.
         */
        const val key_is_requesting_custom_location = "is_requesting_custom_location"
    }
}
