/*
 * Runs a Wear settings screen that lists settings in a curved recycler, turns taps into preference
 * changes and starts the premium purchase. Taps reach onItemClick, which routes by config id
 * either to a toggle that rewrites a preference in place or to a child activity started for a
 * result. Every change ends in initSettings, which rebuilds the adapter's list. Some changes also
 * send their id and the ensure flag over the Wearable data path through updateConfigDataItem. A
 * purchase must pass a location permission check and a Play services check before BillingManager
 * runs, and its updates save the premium status.
 */
package com.melmenia.manager.config.activity

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import com.android.billingclient.api.Purchase
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.wearable.DataMap
import com.google.firebase.analytics.FirebaseAnalytics
import com.melmenia.manager.R
import com.melmenia.manager.config.activity.complication.ComplicationWarningActivity
import com.melmenia.manager.config.location.LocationPermissionActivity
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.core.RepeatSafeToast
import com.melmenia.manager.core.billing.BillingManager
import com.melmenia.manager.core.model.ConfigIds
import com.melmenia.manager.firebase.FirebaseEventLogger
import com.melmenia.manager.promo.PromotionInputActivity
import com.melmenia.manager.util.PreferenceHelper

class ActivityConfig : AppCompatActivity(),
        ConfigAdapter.ItemClickListener<Config>,
        BillingManager.BillingUpdatesListener {

    private val TAG = this.javaClass.name
    /**
     * Set from the "auto_buy" extra in onCreate and cleared by the first initSettings, so later
     * refreshes keep the scroll position instead of jumping back to the end.
     */
    private var autoBuyRequest = false
    /**
     * Built with the activity, but it only reports clicks once onCreate sets this activity as its
     * listener.
     */
    private val configAdapter = ConfigAdapter()
    /**
     * Request code for the promotion screen; an OK result from it is also forwarded to the watch
     * as REQUEST_CODE 1500, because onActivityResult forwards every OK result.
     */
    private val PROMOTION_REQ = 1500
    /**
     * Assigned in onCreate before the list is shown, so onBuyClick and onPurchasesUpdated can read
     * it.
     */
    private lateinit var mBillingManager: BillingManager
    /**
     * Replaced on every initSettings; its size picks the auto-buy scroll target.
     */
    private lateinit var settingsList: ArrayList<Config>

    /**
     * Selects which Play Store URI openPlayStore builds and whether a web fallback is tried.
     */
    enum class PageType {
        Details,
        MoreDial
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_config)
        // Runs before any setup, so a "url" extra opens the store page at once while this screen
        // still builds behind it.
        openPlayStoreDetailsPage()
        mBillingManager = BillingManager(this, this)
        configAdapter.itemClickListener = this
        findViewById<WearableRecyclerView>(R.id.recyclerView).apply {
            layoutManager = WearableLinearLayoutManager(context)
            adapter = configAdapter
            setScrollDegreesPerScreen(90f)
        }
        // A missing intent or extra both give false.
        autoBuyRequest = intent?.getBooleanExtra("auto_buy", false) ?: false
        // Must come after autoBuyRequest is read, since initSettings consumes and clears that
        // flag.
        initSettings()
    }

    override fun onSetupFinished() {
    }

    /**
     * The single refresh point that every toggle, result and purchase update calls, so the adapter
     * always mirrors the stored preferences.
     */
    private fun initSettings() {
        settingsList = this.getConfigs()
        configAdapter.setConfigOptions(settingsList)
        if (autoBuyRequest) {
            // Shows the last row, index size - 1, for example 9 in a 10-row list.
            findViewById<WearableRecyclerView>(R.id.recyclerView).scrollToPosition(settingsList.size - 1)
            autoBuyRequest = false
        }
    }

    /**
     * Ids with no branch fall through and do nothing.
     */
    override fun onItemClick(position: Int, item: Config) {
        when (item.id) {
            ConfigIds.TIME_FORMAT -> toggleTimeFormat()
            ConfigIds.DATE_FORMAT -> toggleDateFormat()
            ConfigIds.WATCH_STYLE -> toggleWatchStyle()
            ConfigIds.SHOW_TAP -> toggleTap()
            8971 -> takeToPromotionScreen()
            ConfigIds.MORE_DIAL -> openMoreDials()
            ConfigIds.SCREEN_TIME -> startConfirmDialog()
            ConfigIds.WEATHER -> startOptionChooserIntent(ConfigIds.WEATHER)
            ConfigIds.FIT -> startOptionChooserIntent(ConfigIds.FIT)
            800 -> onBuyClick()
            ConfigIds.NOTIFICATIONS -> toggleNotificationSetting()
        }
    }


    /**
     * Cycles 1 → 2 → 4 → 3 → 1; any other stored value, such as an unset one, becomes 3. Only the
     * local list is refreshed, and nothing is sent to the watch.
     */
    fun toggleNotificationSetting() {
        when (PreferenceHelper.getNotificationStatus(this)) {
            1 -> PreferenceHelper.saveNotificationStatus(this, 2)
            2 -> PreferenceHelper.saveNotificationStatus(this, 4)
            3 -> PreferenceHelper.saveNotificationStatus(this, 1)
            else -> PreferenceHelper.saveNotificationStatus(this, 3)
        }
        initSettings()
    }

    private fun toggleDateFormat() {
        // "mm.dd.yy" becomes "dd.mm.yy", and every other value, including an unset one, becomes
        // "mm.dd.yy".
        when (PreferenceHelper.getDateFormat(this)) {
            "mm.dd.yy" -> PreferenceHelper.saveDateFormat(this, "dd.mm.yy")
            else -> PreferenceHelper.saveDateFormat(this, "mm.dd.yy")
        }
        // Reads the preference back after saving it, so the logged value is the new format.
        FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this)).logDateFormat(PreferenceHelper.getDateFormat(this))
        initSettings()
    }

    private fun toggleChangeOnTap() {
        when (PreferenceHelper.shouldChangeOnTap(this)) {
            true -> PreferenceHelper.saveChangeOnTap(this, 0)
            else -> PreferenceHelper.saveChangeOnTap(this, 1)
        }
        initSettings()
    }

    private fun toggleWatchStyle() {
        // Cycles 1 → 2 → 3 → 4 → 1; any value outside 1 to 4 resets to 1.
        when (PreferenceHelper.getWatchStyle(this)) {
            1 -> PreferenceHelper.saveWatchStyle(this, 2)
            2 -> PreferenceHelper.saveWatchStyle(this, 3)
            3 -> PreferenceHelper.saveWatchStyle(this, 4)
            else -> PreferenceHelper.saveWatchStyle(this, 1)
        }
        initSettings()
    }

    private fun takeToPromotionScreen() {
        val intent = Intent(this, PromotionInputActivity::class.java)
        // The OK result comes back to onActivityResult as 1500.
        startActivityForResult(intent, PROMOTION_REQ)
    }

    /**
     * The same id is used as the "request" extra and as the request code, so an OK result for
     * WEATHER is forwarded to the watch as WEATHER.
     */
    private fun startOptionChooserIntent(requestCode: Int) {
        val intent = Intent(this, ConfigOptionChooserActivity::class.java)
        intent.putExtra("request", requestCode)
        startActivityForResult(intent, requestCode)
    }

    private fun toggleTimeFormat() {
        // 24 becomes 12, and anything else, including an unset value, becomes 24.
        val timeFormat = when (PreferenceHelper.getTimeFormat(this)) {
            24 -> 12
            else -> 24
        }
        // Logs the new value before it is saved, then sends TIME_FORMAT to the watch right away.
        FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this)).logTimeFormat(timeFormat.toString())
        PreferenceHelper.saveTimeFormat(this, timeFormat)
        updateConfigDataItem(ConfigIds.TIME_FORMAT)
        initSettings()
    }

    private fun toggleTap() {
        // Stores 2 when the tap is currently shown and 1 otherwise.
        PreferenceHelper.saveShowTap(this, when (PreferenceHelper.shouldShowTap(this)) {
            true -> 2
            else -> 1
        })
        updateConfigDataItem(904)
        initSettings()
    }

    private fun startConfirmDialog() {
        val intent = Intent(this, ComplicationWarningActivity::class.java)
        intent.putExtra("title", getString(R.string.confirm_title))
        intent.putExtra("message", getString(R.string.confirm_message))
        // An OK result for 900 chains into the option chooser with request 901.
        startActivityForResult(intent, 900)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other results are ignored, so nothing is saved, sent or refreshed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 900) {
                // The chooser is started first, but 900 is still sent to the watch below; the
                // chooser's own OK result later arrives as 901.
                startOptionChooserIntent(901)
            }
            updateConfigDataItem(requestCode)
            initSettings()
        }
    }

    /**
     * Each call builds a fresh DataMap holding the request code and the current ensure flag, then
     * starts a DataSender on the fixed settings path.
     */
    private fun updateConfigDataItem(REQUEST_CODE: Int) {
        val dataMap = DataMap().apply {
            putInt("REQUEST_CODE", REQUEST_CODE)
            putString("EnsureFlag", PreferenceHelper.getEnsureFlag(this@ActivityConfig))
        }
        DataSender("/watch_face_config/manager/settings/config", dataMap, applicationContext).start()
    }

    override fun onPurchasesUpdated(purchases: ArrayList<Purchase>) {
        // The purchases list is not read; the billing manager decides, and premium status is only
        // ever set to true here, never cleared.
        if (mBillingManager.hasPremiumPurchased()) {
            PreferenceHelper.savePremiumStatus(this, true)
        }
        initSettings()
    }

    private fun onBuyClick() {
        // Without fine location permission, the permission screen opens and the method returns, so
        // the user must tap buy again after granting.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            startActivity(Intent(this, LocationPermissionActivity::class.java))
            Toast.makeText(applicationContext, "Please grant location permission to access premium feature", Toast.LENGTH_LONG).show()
            return
        }
        // The purchase starts only when Play services report SUCCESS.
        if (checkServiceAvailable()) {
            mBillingManager.initiatePremiumPurchase(this)
        }
    }

    /**
     * Open the Play Store details page for the package passed in the intent.
     */
    private fun openPlayStoreDetailsPage() {
        // The extra holds the package id; without it nothing opens.
        val url = intent.getStringExtra(KEY_URL)
        if (url != null)
            openPlayStore(PageType.Details, url)
    }

    private fun openMoreDials() {
        // The empty url is never read, because the MoreDial URI is fixed.
        openPlayStore(PageType.MoreDial, "")
    }

    private fun openPlayStore(pageType: PageType, url: String) {
        val uri = when (pageType) {
            PageType.MoreDial -> Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")
            else -> Uri.parse("market://details?id=$url")
        }
        // If no app handles the intent, Details retries as a web details link, and MoreDial, or a
        // retry that no app handles either, shows a toast.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (exception: ActivityNotFoundException) {
            when (pageType) {
                PageType.MoreDial -> RepeatSafeToast.show(applicationContext, "Unable to load, Please try again later!")
                else -> try {
                    // The web link carries the same package id as the market link.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$url")))
                } catch (exception: ActivityNotFoundException) {
                    RepeatSafeToast.show(applicationContext, "Unable to load, Please try again later!")
                }
            }
        }
    }

    /**
     * Check if google play services is available.
     */
    private fun checkServiceAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(applicationContext)
        var available = true

        // Any result other than SUCCESS makes this return false, so no purchase starts on this
        // tap, even when the user can resolve the error from the dialog.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                // Request code 546 is passed with the resolution dialog.
                googleApiAvailability.getErrorDialog(this, resultCode, 546) {
                    // User canceled the dialog
                }.show()
            } else {
                Toast.makeText(applicationContext, "Play service error! Some feature will not work on this device.", Toast.LENGTH_LONG).show()
            }
            available = false
        }

        return available
    }

    companion object {
        /**
         * Intent extra key for the package id that onCreate opens in the Play Store.
         */
        const val KEY_URL = "url"
    }
}
