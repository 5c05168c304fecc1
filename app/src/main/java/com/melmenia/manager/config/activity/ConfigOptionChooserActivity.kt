/*
 * Shows a list of configuration options on a watch screen and handles taps on them. The request
 * code in the launching intent chooses which list is built and how a tap is handled. The weather,
 * fit and notification screens flip a saved preference, rebuild their list and stay open. The time
 * zone, screen time and provider pickers save the choice and finish with RESULT_OK. Some changes
 * build a DataMap with a request code and hand it to DataSender under a fixed settings path.
 */
package com.melmenia.manager.config.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import com.google.android.gms.wearable.DataMap
import com.google.firebase.analytics.FirebaseAnalytics
import com.melmenia.manager.FitPermissionActivity
import com.melmenia.manager.R
import com.melmenia.manager.config.activity.complication.ComplicationWarningActivity
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.core.complication.nearestStormId
import com.melmenia.manager.core.complication.precipitationRateId
import com.melmenia.manager.core.complication.uvIndexId
import com.melmenia.manager.core.complication.windGustId
import com.melmenia.manager.core.model.ConfigIds
import com.melmenia.manager.firebase.FirebaseEventLogger
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.DataUpdateManager
import com.melmenia.manager.weather.WeatherController

class ConfigOptionChooserActivity : AppCompatActivity(), ConfigAdapter.ItemClickListener<Config> {

    companion object {
        const val EXTRA_REQ = "request"
        const val EXTRA_DATA = "data"
    }

    /**
     * One adapter serves the whole screen. Each change replaces its list through setConfigOptions,
     * built again from the saved preferences.
     */
    private val configAdapter = ConfigAdapter()
    private lateinit var mDataUpdateManager: DataUpdateManager
    private var isCustomPlaceOn: Boolean = false
    /**
     * Read once in onCreate. The same value picks the list there and the branch in onItemClick.
     */
    private var reqCode = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_options)

        val settingView = findViewById<WearableRecyclerView>(R.id.settingView)
        settingView.layoutManager = WearableLinearLayoutManager(this)
        settingView.adapter = configAdapter

        mDataUpdateManager = DataUpdateManager.getInstance(applicationContext)

        // Falls back to 0 when the extra is absent, so the else branch below shows an empty list.
        reqCode = intent.getIntExtra(EXTRA_REQ, 0)

        configAdapter.setConfigOptions(when (reqCode) {
            ConfigIds.WEATHER -> getWeatherSettings(this)
            ConfigIds.WEATHER_PROVIDER -> getWeatherProviders(this)
            ConfigIds.FIT -> getFitSettings(this)
            901 -> getScreenTimes(this)
            ConfigIds.NOTIFICATIONS -> getNotificationsOptions(this)
            ConfigIds.TIME_ZONE_REQUEST -> getTimeZones(this)
            else -> arrayListOf()
        })

        // Taps are routed to onItemClick, which branches on reqCode rather than on the list
        // itself.
        configAdapter.itemClickListener = this
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume rather than once in onCreate.
        isCustomPlaceOn = PreferenceHelper.getCustomPlaceStatus(this)
    }

    override fun onItemClick(position: Int, item: Config) {
        // The result intent is always empty, so the caller only learns RESULT_OK.
        val intent = Intent()

        // Branches that return keep this screen open for more toggles. The other branches fall
        // through to setResult and finish.
        when (reqCode) {
            // Settings screens stay open after a choice
            ConfigIds.WEATHER -> {
                when (item.id) {
                    ConfigIds.WEATHER_LOCATION -> startActivity(Intent(this, WeatherConfigActivity::class.java))
                    ConfigIds.WEATHER_PROVIDER -> startOptionChooserIntent(ConfigIds.WEATHER_PROVIDER)
                    ConfigIds.WEATHER_UNIT -> toggleWeatherUnit()
                }
                return
            }

            ConfigIds.TIME_ZONE_REQUEST -> {
                PreferenceHelper.saveCustomTimeZone(this, item.timeZoneId)
            }

            // Logs the chosen value, saves it, then pushes a data item whose REQUEST_CODE is 901.
            901 -> {
                FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this)).logScreenTime(item.value.toString())
                PreferenceHelper.saveScreenTime(this, item.value)
                updateConfigDataItem(901)
            }

            ConfigIds.WEATHER_PROVIDER -> {
                val activeComplications = PreferenceHelper.getActiveComplications(this)

                // Value 1 is checked against the four listed complication ids. If any of them is
                // active, a warning is shown and the method returns before anything is saved, so
                // the provider is unchanged and this chooser stays open. For example, with
                // uvIndexId active, picking value 1 opens ComplicationWarningActivity and
                // setProvider is never called.
                if (item.value == 1) {
                    for (complication in activeComplications) {
                        if (complication == nearestStormId || complication == precipitationRateId || complication == uvIndexId || complication == windGustId) {
                            val warningIntent = Intent(this, ComplicationWarningActivity::class.java)
                            warningIntent.putExtra("title", getString(R.string.confirm_title))
                            warningIntent.putExtra("message", getString(R.string.complication_warning_provider_details))

                            startActivity(warningIntent)
                            return
                        }
                    }
                }

                // The controller is switched first, then the choice is persisted, then an update
                // is requested with code 6.
                WeatherController.getInstance(applicationContext).setProvider(item.value)
                PreferenceHelper.saveWeatherProviderApi(applicationContext, item.value)
                mDataUpdateManager.requestDataUpdate(6)
            }

            ConfigIds.FIT -> {
                when (item.id) {
                    ConfigIds.DISTANCE -> toggleDistanceUnit()
                    ConfigIds.FIT_ACCOUNT -> startActivity(Intent(this, FitPermissionActivity::class.java))
                    ConfigIds.FIT_DATA_SOURCE -> toggleFitDataSource()
                }
                return
            }

            ConfigIds.NOTIFICATIONS -> {
                when (item.id) {
                    ConfigIds.ICONS_TOP -> toggleTopIcon()
                    ConfigIds.ICONS_BOTTOM -> toggleBottomIcon()
                }
                return
            }
        }

        // Reached only by the time zone, screen time and provider choices (when no warning was
        // shown) and by unmatched request codes.
        this.setResult(RESULT_OK, intent)
        this.finish()
    }

    private fun toggleTopIcon() {
        val isTopIconOn = PreferenceHelper.isTopIconShown(this)
        PreferenceHelper.saveTopIcons(this, !isTopIconOn)
        initIconsSetting()
    }

    private fun toggleBottomIcon() {
        val isBottomIconOn = PreferenceHelper.isBottomIconShown(this)
        PreferenceHelper.saveBottomIcons(this, !isBottomIconOn)
        initIconsSetting()
    }

    private fun toggleWeatherUnit() {
        val unit = PreferenceHelper.getWeatherUnit(this)
        // A stored 2 becomes 1, and any other value becomes 2. So 1 goes to 2, and an unset 0 also
        // goes to 2.
        PreferenceHelper.saveWeatherUnit(this, if (unit == 2) 1 else 2)
        initWeatherSetting()
    }

    private fun toggleDistanceUnit() {
        val unit = PreferenceHelper.getDistanceUnit(this)
        PreferenceHelper.saveDistanceUnit(this, if (unit == 2) 1 else 2)
        // Uses the same 2/1 flip, pushes a data item with code 903, then rebuilds the fit list.
        updateConfigDataItem(903)
        configAdapter.setConfigOptions(getFitSettings(applicationContext))
    }

    private fun toggleFitDataSource() {
        val unit = PreferenceHelper.getFitDataSource(this)
        // Uses the same 2/1 flip as the units. Unlike the distance toggle, it pushes no data item
        // and only rebuilds the list.
        PreferenceHelper.saveFitDataSource(this, if (unit == 2) 1 else 2)
        configAdapter.setConfigOptions(getFitSettings(applicationContext))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            // requestCode equals the child chooser's reqCode, because startOptionChooserIntent
            // uses one value for both. A provider chosen in the child therefore refreshes the
            // weather list here.
            when (requestCode) {
                ConfigIds.WEATHER_PROVIDER -> configAdapter.setConfigOptions(getWeatherSettings(this))
                ConfigIds.WEATHER_UNIT -> initWeatherSetting()
            }
        }
    }

    /**
     * data defaults to -1 and is sent as EXTRA_DATA. The child is started for a result so that
     * onActivityResult can refresh this list.
     */
    private fun startOptionChooserIntent(reqCode: Int, data: Int = -1) {
        val intent = Intent(this, ConfigOptionChooserActivity::class.java)
        intent.putExtra(EXTRA_REQ, reqCode)
        intent.putExtra(EXTRA_DATA, data)
        startActivityForResult(intent, reqCode)
    }

    /**
     * Rebuilds the notification list from the new preference values, then pushes a data item with
     * the NOTIFICATIONS code.
     */
    private fun initIconsSetting() {
        val configOptions = getNotificationsOptions(this)
        configAdapter.setConfigOptions(configOptions)
        updateConfigDataItem(ConfigIds.NOTIFICATIONS)
    }

    /**
     * Rebuilds the weather list, then pushes a data item with the WEATHER_UNIT code.
     */
    private fun initWeatherSetting() {
        val configOptions = getWeatherSettings(this)
        configAdapter.setConfigOptions(configOptions)
        updateConfigDataItem(ConfigIds.WEATHER_UNIT)
    }

    /**
     * Packs reqData as REQUEST_CODE together with the EnsureFlag string from preferences. It then
     * gives that DataMap to a new DataSender for the fixed settings path and starts it.
     */
    private fun updateConfigDataItem(reqData: Int) {
        val configValuesDataMap = DataMap()
        configValuesDataMap.putInt("REQUEST_CODE", reqData)
        configValuesDataMap.putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this))

        val settingsConfigPath = "/watch_face_config/manager/settings/config"
        DataSender(settingsConfigPath, configValuesDataMap, applicationContext).start()
    }
}
