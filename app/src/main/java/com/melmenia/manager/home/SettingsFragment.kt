/*
 * Runs a phone-side settings screen that shows step, distance and calorie totals read through a
 * FitDataReader, and lets the user pick screen time, hour format, tap indicator, distance unit,
 * weather unit and six complication slots. Each spinner or checkbox change stores its index or
 * flag through PreferenceHelper, and prepareAndSendData sends it to the watch as a DataMap under
 * "/watch_face_config/manager" plus a settings sub-path. From onCreate to onDestroy the fragment
 * also listens on the Wearable DataClient, and it refreshes the slot views when the watch answers
 * on the complication "parse" path. onViewCreated must set appContext, fitnessOptions and
 * signInClient before the init steps run, because those lateinit fields are read by the permission
 * checks and by sign-in. Fit access takes two activity results in turn: sign-in (RC_SIGN_IN) leads
 * to a Fit permission request (fitReqCode), and success there reconnects and refetches the totals,
 * and each set of totals then enqueues a SyncWorker.
 */
package com.melmenia.manager.home

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.Task
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Wearable
import com.google.android.material.button.MaterialButton
import com.melmenia.manager.FitDataReader
import com.melmenia.manager.R
import com.melmenia.manager.SyncWorker
import com.melmenia.manager.complication.ComplicationChooserActivity
import com.melmenia.manager.complication.getIconByProvider
import com.melmenia.manager.core.DataSender
import com.melmenia.manager.core.distanceRequestCode
import com.melmenia.manager.core.hourFormatRequestCode
import com.melmenia.manager.core.screenTimeRequestCode
import com.melmenia.manager.core.tapIndicatorRequestCode
import com.melmenia.manager.model.FitData
import com.melmenia.manager.model.Info
import com.melmenia.manager.util.PreferenceHelper
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

/**
 * Silences the deprecation warnings raised by the older APIs this class calls, such as
 * onActivityResult, startActivityForResult, GoogleApiClient callbacks and PackageInfo.versionCode.
 */
@Suppress("DEPRECATION")
class SettingsFragment : Fragment(), DataClient.OnDataChangedListener {

    /**
     * Set from view.context in onViewCreated. Every helper that reads preferences, checks
     * permissions or builds a DataSender needs onViewCreated to have run first; otherwise reading
     * this lateinit field throws UninitializedPropertyAccessException.
     */
    private lateinit var appContext: Context

    /**
     * Enqueues one SyncWorker run with no constraints and no input data. fetchAllData calls this
     * for every set of totals it receives, so each refresh or reconnect adds another request to
     * WorkManager.
     */
    private fun syncData() {
        val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
            .build()
        WorkManager.getInstance().enqueue(request)
    }

    val FACEBOOK_URL = "https://www.facebook.com/examplestudio/"
    val FACEBOOK_PAGE_ID = "examplestudio"

    /**
     * The listener is registered here rather than in onViewCreated, so data events keep arriving
     * while the view is destroyed (for example on the back stack); onDataChanged checks for a view
     * before touching it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // addOnCompleteListener runs on success and on failure alike, so this log line does not
        // prove that the listener was added.
        Wearable.getDataClient(requireActivity()).addListener(this)
            .addOnCompleteListener{ Log.i(TAG, "added listener successfully")}
    }

    /**
     * Mirrors the registration in onCreate; it runs before super.onDestroy while requireActivity()
     * still returns the host, so the same activity's DataClient is used.
     */
    override fun onDestroy() {
        Wearable.getDataClient(requireActivity()).removeListener(this)
            .addOnCompleteListener { Log.i(TAG, "removed listener successfully")}
        super.onDestroy()
    }

    /**
     * Only inflates the layout; all lookups, listeners and data loading happen in onViewCreated
     * once the view exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_settings, container, false)

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every later step reads appContext, so it is assigned first.
        appContext = view.context
        // Lists the six step, calorie and distance data types (raw and aggregate) with read
        // access; hasFitPermission and requestFitAccessOnClick compare the signed-in account
        // against exactly this set.
        fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .build()

        // Asks for four fitness scopes plus email at sign-in; these scopes are separate from the
        // FitnessOptions grant, which is requested afterwards in requestFitAccessOnClick.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestScopes(Scope(Scopes.FITNESS_ACTIVITY_WRITE)
                , Scope(Scopes.FITNESS_ACTIVITY_READ)
                , Scope(Scopes.FITNESS_LOCATION_WRITE)
                , Scope(Scopes.FITNESS_LOCATION_READ))
            .requestEmail()
            .build()

        // requestSignIn reads this client, so it must exist before initPermissionHints wires the
        // Fit label click and before connectClientAndFetch can fall back to sign-in on a failed
        // connection.
        signInClient = GoogleSignIn.getClient(requireActivity(), gso)

        // Restores saved choices and attaches listeners before the complication request goes to
        // the watch and the Fit connection starts, so the slot and spinner views are ready when
        // answers arrive.
        initBasicSettings()
        initComplication()
        initPermissionHints()
        initFitSettings()
        initWeatherSetting()
        connectClientAndFetch()
        requireView().findViewById<MaterialButton>(R.id.btFacebook).setOnClickListener {
            openFacebookPage()
        }
        requireView().findViewById<MaterialButton>(R.id.btInstagram).setOnClickListener {
            openInstagramPage()
        }
        requireView().findViewById<MaterialButton>(R.id.btRateUs).setOnClickListener {
            openRatingPage()
        }

        // A pull re-reads both permission labels and starts a new Fit connection and fetch. The
        // refresh indicator is switched off at once, not when the fetch ends.
        requireView().findViewById<SwipeRefreshLayout>(R.id.setting_swipe_refresh_layout).setOnRefreshListener {
            initPermissionHints()
            connectClientAndFetch()
            requireView().findViewById<SwipeRefreshLayout>(R.id.setting_swipe_refresh_layout).isRefreshing = false
        }

        // The year comes from the device calendar when the view is created, so it only changes
        // when the view is rebuilt.
        requireView().findViewById<AppCompatTextView>(R.id.copyRight).text = "© Copyright ${Calendar.getInstance().get(
            Calendar.YEAR)}\n EXAMPLESTUDIO \n V-3.1.4"
    }
    /**
     * Sets both status labels from the current grant state and makes them act as buttons: the
     * location label starts the runtime permission request, and the Fit label starts the sign-in
     * flow. A swipe refresh calls this again, which replaces the same click listeners.
     */
    private fun initPermissionHints() {
            requireView().findViewById<AppCompatTextView>(R.id.tvLocationStatus)?.text =
                if (!hasLocationPermission()) {
                    "Missing Authorization"
                } else {
                    "Automatic"
                }
            if (hasFitPermission()) {
                requireView().findViewById<AppCompatTextView>(R.id.fitStatus1).text =
                    "Connected"
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.fitStatus1).text =
                    "Not connected"
            }

        requireView().findViewById<AppCompatTextView>(R.id.tvLocationStatus)?.setOnClickListener {
            fetchWeatherLocation()
        }

        requireView().findViewById<AppCompatTextView>(R.id.fitStatus1).setOnClickListener {
            requestSignIn()
        }
    }

    private lateinit var gso: GoogleSignInOptions
    private lateinit var signInClient: GoogleSignInClient

    /**
     * Only the fine-location grant counts; a device with only coarse location allowed shows as
     * missing.
     */
    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            appContext, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Looks up the last account signed in on this device and checks it against fitnessOptions, so
     * a signed-in account that lacks any of the six data types still reports false.
     */
    private fun hasFitPermission(): Boolean {
        val account = GoogleSignIn.getLastSignedInAccount(appContext.applicationContext)
        return GoogleSignIn.hasPermissions(account, fitnessOptions)
    }

    private lateinit var fitnessOptions: FitnessOptions

    /**
     * Marks the Fit permission result in onActivityResult; it must differ from RC_SIGN_IN, or the
     * two results would be handled by the same branch.
     */
    private val fitReqCode = 546

    /**
     * Only prompts when the grant is missing. When access is already granted nothing is launched,
     * no activity result arrives, and the Fit label is updated only by the next
     * initPermissionHints call.
     */
    private fun requestFitAccessOnClick() {
        val account = GoogleSignIn.getLastSignedInAccount(appContext.applicationContext)
        if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            GoogleSignIn.requestPermissions(
                this
                , fitReqCode
                , account
                , fitnessOptions)
        }
    }

    /**
     * Marks the sign-in result in onActivityResult.
     */
    private val RC_SIGN_IN = 685

    /**
     * Launches the sign-in UI built from gso; its result returns to this fragment's
     * onActivityResult under RC_SIGN_IN.
     */
    private fun requestSignIn() {
        val signInIntent = signInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    @Deprecated("Deprecated in Java", ReplaceWith(
        "super.onActivityResult(requestCode, resultCode, data)"
        , "android.app.Fragment"))
    /**
     * Only RESULT_OK results are handled, so a cancelled sign-in or permission prompt leaves the
     * labels as they were. A Fit grant relabels the status and reconnects so the totals load with
     * the new access; a sign-in result is passed to handleSignInResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == fitReqCode) {
                requireView().findViewById<AppCompatTextView>(R.id.fitStatus1).text = "connected"
                connectClientAndFetch()
            }else if (requestCode == RC_SIGN_IN) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }

    /**
     * getResult rethrows a failed sign-in as ApiException, which is caught and logged with its
     * status code. On success the account details are logged, and the Fit permission request
     * follows, whether or not the account is null.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            if (account != null) {
                Log.i(TAG, "${account.displayName} ${account.givenName}  ${account.familyName} mmmm")
                val email = account.email
                val id = account.id
                val uri: Uri? = account.photoUrl
                Log.i(TAG, "$email, $id, $uri")}
             requestFitAccessOnClick()
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * Public hook for code outside this fragment; it does nothing when the fragment has no view,
     * because both lookups use safe calls.
     */
    fun onLocationPermissionUpdate() {
        view?.findViewById<AppCompatTextView>(R.id.tvLocationStatus)?.text = "Automatic"
    }

    companion object {
        /**
         * Factory with no arguments; the fragment keeps no arguments bundle.
         */
        fun newInstance(): SettingsFragment = SettingsFragment()

        val TAG: String = this::class.java.simpleName
    }

    /**
     * Restores the saved weather unit index as the spinner position, then stores and sends each
     * new pick. toInt() throws NumberFormatException if the stored value is not a number, and a
     * stored index past the end of the spinner's entries is not checked here. The Spinner can
     * report the restored position to this listener once it is laid out, which would send the
     * saved unit to the watch again.
     */
    private fun initWeatherSetting() {

        requireView().findViewById<AppCompatSpinner>(R.id.weatherUnitSpinner)?.setSelection(
            PreferenceHelper.getValue(
                appContext,
                appContext.getString(R.string.key_temperature_unit_index),
                appContext.getString(R.string.temperature_unit_index_default)
            ).toInt()
        )

        requireView().findViewById<AppCompatSpinner>(R.id.weatherUnitSpinner)
            ?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The watch receives the entry's trimmed text, while preferences keep its
                    // position, so the order of weather_unit_array must stay in step with the
                    // spinner's entries and with stored indices.
                    val selectedUnit: String =
                        resources.getStringArray(R.array.weather_unit_array)[position].trim()

                    PreferenceHelper.setValue(
                        appContext,
                        appContext.getString(R.string.key_temperature_unit_index),
                        position.toString()
                    )
                    // Goes out on "/watch_face_config/manager/settings/weather" with REQUEST_CODE
                    // 3001 and the key "WEATHER_UNIT".
                    prepareAndSendData(
                        "WEATHER_UNIT",
                        selectedUnit,
                        3001,
                        "/settings/weather"
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // currently we do nothing
                }
            }
    }

    /**
     * Asks for fine location through RxPermissions. A grant marks the label as automatic; a denial
     * changes the label and shows a long toast telling the user to turn on location. The answer
     * arrives after the system dialog closes, and the callback reads requireView() at that time.
     */
    private fun fetchWeatherLocation() {
        RxPermissions(this)
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe { granted ->
                if (granted) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvLocationStatus)?.text =
                        "Automatic"
                } else {

                    requireView().findViewById<AppCompatTextView>(R.id.tvLocationStatus)?.text =
                        "Authorization Missing"
                    val toastLength = Toast.LENGTH_LONG
                    Toast.makeText(
                        appContext.applicationContext,
                        "Turn on location to sync weather",
                        toastLength
                    ).show()
                }
            }
    }

    /**
     * Each call replaces fitDataReader with a new instance. Connected, suspended and failed all
     * lead to fetchAllData, so a fetch is attempted even without a connection; a failed connection
     * also opens the sign-in UI.
     */
    private fun connectClientAndFetch() {
        fitDataReader = FitDataReader()
        fitDataReader.connectApiClient(
          appContext,
            object : GoogleApiClient.ConnectionCallbacks {
                override fun onConnected(connectionHint: Bundle?) {
                    Log.e(TAG, "onConnected$connectionHint")
                    fetchAllData()
                }

                override fun onConnectionSuspended(cause: Int) {
                    Log.e(TAG, "..$cause")
                    fetchAllData()
                }
            },
            object : GoogleApiClient.OnConnectionFailedListener {
                override fun onConnectionFailed(it: ConnectionResult) {
                    requestSignIn()
                    fetchAllData()
                }
            })
    }

    /**
     * Zips the three FitDataReader streams, so an Info is built only when each stream has produced
     * its next item; the nth steps, calories and distance values are paired. Work runs on the io
     * scheduler and results arrive on the main thread. The subscription goes into
     * compositeDisposable, so onDestroyView stops it.
     */
    private fun fetchAllData() {
       val step =  fitDataReader.getSteps(appContext)
       val cal = fitDataReader.getCalories(appContext)
       val dist = fitDataReader.getDistance(appContext)

        compositeDisposable.add(
            Flowable.zip(step, cal, dist, { steps, calories, distance ->
                val info = Info()
                info.fitData = FitData(steps = steps, distance = distance, calorie = calories)
                info
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ info ->
                    info?.let {
                        // Missing totals fall back to zero, so setFitData shows "0" steps and
                        // calories and "0.00" distance instead of blank text.
                        val steps = info.fitData?.steps ?: 0
                        val distance = info.fitData?.distance ?: 0f
                        val calories = info.fitData?.calorie ?: 0
                        setFitData(steps, distance, calories)
                        // Runs once for each zipped result, so a stream that emits more than once
                        // enqueues more than one sync.
                        syncData()
                    }
                }, {
                    // errors are ignored
                })
        )
        // The time is stored in milliseconds as soon as the fetch is set up, before any result
        // arrives and even if the zipped streams later fail.
        PreferenceHelper.setValue(
            appContext,
            appContext.getString(R.string.key_weather_update_time),
            System.currentTimeMillis().toString()
        )
    }

    /**
     * Formats the three totals and writes them into their text views. The distance unit comes from
     * the index that the distance spinner stores: "1" scales by 0.621 and adds " m", and any other
     * value keeps the number with " km". For example, 10f gives "6.21 m" or "10.00 km".
     * String.format uses the device's default locale, so the decimal separator can be a comma.
     */
    private fun setFitData(stepCount: Int, distanceValue: Float, caloriesValue: Int) {
        val distDesc = PreferenceHelper.getValue(
            appContext,
            appContext.getString(R.string.key_distance_unit_index),
            "0"
        ).toLowerCase()

        val distance = when (distDesc) {

            "1" -> {
                String.format("%.02f", (distanceValue * 0.621)) + " m"
            }
            else -> {
                String.format("%.02f", distanceValue) + " km"
            }
        }

        // requireView() throws if the view is gone; onDestroyView clears the subscriptions before
        // that happens, so pending results do not reach here.
        requireView().findViewById<AppCompatTextView>(R.id.tvDistance)?.text = distance
        requireView().findViewById<AppCompatTextView>(R.id.tvCalories)?.text = caloriesValue.toString()
        requireView().findViewById<AppCompatTextView>(R.id.tvSteps)?.text = stepCount.toString()
    }

    /**
     * Cleared in onDestroyView. Unlike dispose, clear leaves it usable, so it serves each view
     * lifetime in turn.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Replaced on every connectClientAndFetch call, so fetchAllData reads from whichever reader
     * was created last.
     */
    private lateinit var fitDataReader: FitDataReader

    /**
     * Clearing before super drops pending Fit results, so setFitData and syncData do not run
     * against a destroyed view. The cleared container can take new subscriptions when the view is
     * created again.
     */
    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Same pattern as the weather spinner: restore the stored index, then store and send each
     * pick. A new distance unit does not reformat the distance already shown; setFitData applies
     * it on the next fetch.
     */
    private fun initFitSettings() {

        requireView().findViewById<AppCompatSpinner>(R.id.distanceUnitSpinner)?.setSelection(
            PreferenceHelper.getValue(
                appContext,
                appContext.getString(R.string.key_distance_unit_index),
                appContext.getString(R.string.distance_unit_index_default)
            ).toInt()
        )

        requireView().findViewById<AppCompatSpinner>(R.id.distanceUnitSpinner)
            ?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Sends the trimmed entry text while storing the position, so setFitData's
                    // check for "1" depends on the second entry of distance_unit_array being the
                    // scaled unit.
                    val distanceValueId = resources.getStringArray(R.array.distance_unit_array)[position].trim()
                    PreferenceHelper.setValue(
                        appContext,
                        appContext.getString(R.string.key_distance_unit_index),
                        position.toString()
                    )
                    // Sent on "/watch_face_config/manager/settings/fit" with distanceRequestCode,
                    // which identifies this value to the watch.
                    prepareAndSendData(
                        "DISTANCE_UNIT",
                        distanceValueId,
                        distanceRequestCode,
                        "/settings/fit"
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // currently we do nothing
                }
            }
    }

    private val REQUEST_CODE_RESOLUTION = 741

    /**
     * Fills the six slot rows from stored provider ids first, then maps each row to its 1-based
     * slot number for the chooser.
     */
    private fun initComplication(){
        initComplicationView()
        requireView().findViewById<LinearLayout>(R.id.slot1).setOnClickListener {
            onComplicationSettingRequest(1)
        }

        requireView().findViewById<LinearLayout>(R.id.slot2).setOnClickListener {
            onComplicationSettingRequest(2)
        }
        requireView().findViewById<LinearLayout>(R.id.slot3).setOnClickListener {
            onComplicationSettingRequest(3)
        }
        requireView().findViewById<LinearLayout>(R.id.slot4).setOnClickListener {
            onComplicationSettingRequest(4)
        }
        requireView().findViewById<LinearLayout>(R.id.slot5).setOnClickListener {
            onComplicationSettingRequest(5)
        }
        requireView().findViewById<LinearLayout>(R.id.slot6).setOnClickListener {
            onComplicationSettingRequest(6)
        }
        // The watch answers on the ".../parse" path, which onDataChanged handles by refreshing
        // the slot views.
        requestComplicationDataFromWear()
    }

    /**
     * Sends the stored EnsureFlag to the watch on the complication path. The spelling
     * "compliation" must match the path that onDataChanged compares against, which is this path
     * with "/parse" added.
     */
    private fun requestComplicationDataFromWear() {
        val map = DataMap().apply {
            putString("EnsureFlag", PreferenceHelper.getEnsureFlag(appContext))
        }
        DataSender(
            "/watch_face_config/manager/settings/compliation",
            map,
            appContext
        ).start()
    }

    /**
     * Both changed and deleted items on the exact parse path trigger a refresh; every other path
     * and null item is skipped. The refresh reads provider ids from PreferenceHelper, not from the
     * event, so new slot values show only if they are already stored there. DataClient delivers to
     * a listener added without a Looper on the main thread, which these view updates need.
     */
    override fun onDataChanged(dataEventBuffer: DataEventBuffer) {
        dataEventBuffer.forEach { event ->
            if (event.dataItem == null) return@forEach
            if (!(event.type == DataEvent.TYPE_CHANGED || event.type == DataEvent.TYPE_DELETED)) return@forEach

            when(event.dataItem.uri.path) {
                "/watch_face_config/manager/settings/compliation/parse" -> {
                    // Without a view, as on the back stack, the rows are read anew when it is made.
                    if (view != null) initComplicationView()
                    return@forEach
                }
                else -> return@forEach
            }
        }
    }
    /**
     * For each of the six slots, reads the stored provider id and sets the row's name and icon
     * from it. requireView() throws if there is no view, so callers must check first, as
     * onDataChanged does.
     */
    private fun initComplicationView() {
        requireView().findViewById<AppCompatTextView>(R.id.tvSlot1).text =
            com.melmenia.manager.core.complication.getComplicationNameById(
                requireContext(),
                PreferenceHelper.getSlot1ProviderId(requireContext())
            )

        requireView().findViewById<AppCompatImageView>(R.id.iconSlot1).setImageResource(
            getIconByProvider(
            PreferenceHelper.getSlot1ProviderId(requireContext())
        ))

        requireView().findViewById<AppCompatTextView>(R.id.tvSlot2).text =
            com.melmenia.manager.core.complication.getComplicationNameById(
                requireContext(),
                PreferenceHelper.getSlot2ProviderId(requireContext())
            )

        requireView().findViewById<AppCompatImageView>(R.id.iconSlot2).setImageResource(
            getIconByProvider(
                PreferenceHelper.getSlot2ProviderId(requireContext())
            ))

        requireView().findViewById<AppCompatTextView>(R.id.tvSlot3).text =
            com.melmenia.manager.core.complication.getComplicationNameById(
                requireContext(),
                PreferenceHelper.getSlot3ProviderId(requireContext())
            )

        requireView().findViewById<AppCompatImageView>(R.id.iconSlot3).setImageResource(
            getIconByProvider(
                PreferenceHelper.getSlot3ProviderId(requireContext())
            ))

        requireView().findViewById<AppCompatTextView>(R.id.tvSlot4).text =
            com.melmenia.manager.core.complication.getComplicationNameById(
                requireContext(),
                PreferenceHelper.getSlot4ProviderId(requireContext())
            )

        requireView().findViewById<AppCompatImageView>(R.id.iconSlot4).setImageResource(
            getIconByProvider(
                PreferenceHelper.getSlot4ProviderId(requireContext())
            ))

        requireView().findViewById<AppCompatTextView>(R.id.tvSlot5).text =
            com.melmenia.manager.core.complication.getComplicationNameById(
                requireContext(),
                PreferenceHelper.getSlot5ProviderId(requireContext())
            )

        requireView().findViewById<AppCompatImageView>(R.id.iconSlot5).setImageResource(
            getIconByProvider(
                PreferenceHelper.getSlot5ProviderId(requireContext())
            ))

        requireView().findViewById<AppCompatTextView>(R.id.tvSlot6).text =
            com.melmenia.manager.core.complication.getComplicationNameById(
                requireContext(),
                PreferenceHelper.getSlot6ProviderId(requireContext())
            )

        requireView().findViewById<AppCompatImageView>(R.id.iconSlot6).setImageResource(
        getIconByProvider(
                PreferenceHelper.getSlot6ProviderId(requireContext())
            ))
    }
    /**
     * Negative slot numbers are ignored; zero and any positive value are passed on as the
     * "request" extra. The chooser is started with startActivity in a new task, so no result
     * returns here, and the rows change only when onDataChanged or a rebuilt view reloads them.
     */
    fun onComplicationSettingRequest(slotIndex:Int) {
        if (slotIndex < 0) return

        Intent(appContext, ComplicationChooserActivity::class.java).apply {
            putExtra("request", slotIndex)
        }.also {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appContext.startActivity(it)
        }
    }

    /**
     * Restores the screen time, hour format and tap indicator from preferences, then attaches
     * listeners that store and send each change. Both spinners use setSelection(index, false) so
     * the restored position is set without animation.
     */
    private fun initBasicSettings() {

        requireView().findViewById<AppCompatSpinner>(R.id.screenTimeSpinner)?.setSelection(
            PreferenceHelper.getValue(
                appContext,
                appContext.getString(R.string.key_selected_screen_time_index),
                appContext.getString(R.string.selected_screen_time_index_default)
            ).toInt(),
            false
        )

        requireView().findViewById<AppCompatSpinner>(R.id.screenTimeSpinner)
            ?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Removes the last three characters before trimming, so only the leading value
                    // is sent; an entry such as "15 sec" becomes "15".
                    val selectedScreenTime =
                        resources.getStringArray(R.array.screen_time_array)[position].dropLast(3)
                            .trim()
                    PreferenceHelper.setValue(
                        appContext,
                        appContext.getString(R.string.key_selected_screen_time_index),
                        position.toString()
                    )
                    // Screen time, hour format and tap indicator all go to "/settings/basic" and
                    // are told apart by their key and REQUEST_CODE.
                    prepareAndSendData(
                        "SCREEN_TIME",
                        selectedScreenTime,
                        screenTimeRequestCode,
                        "/settings/basic"
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // currently we do nothing
                }
            }

        requireView().findViewById<AppCompatSpinner>(R.id.hourFormatSpinner)?.setSelection(
            PreferenceHelper.getValue(
                appContext,
                appContext.getString(R.string.key_selected_time_format_index),
                appContext.getString(R.string.selected_time_format_index_default)
            ).toInt(),
            false
        )

        requireView().findViewById<AppCompatSpinner>(R.id.hourFormatSpinner)
            ?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The whole trimmed entry is sent, unlike screen time, which is cut short first.
                val selectedHourFormat =
                    resources.getStringArray(R.array.hour_format_array)[position].trim()
                PreferenceHelper.setValue(
                    appContext,
                    appContext.getString(R.string.key_selected_time_format_index),
                    position.toString()
                )
                prepareAndSendData(
                    "HOUR_FORMAT",
                    selectedHourFormat,
                    hourFormatRequestCode,
                    "/settings/basic"
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // currently we do nothing
            }
        }

        // The checkbox is set before its listener is attached, so restoring the stored value does
        // not send anything to the watch; only the stored value "1" counts as checked.
        requireView().findViewById<AppCompatCheckBox>(R.id.tapIndicatorCheckbox).isChecked =
            PreferenceHelper.getValue(
                appContext,
                appContext.getString(R.string.key_should_show_tap),
                appContext.getString(R.string.key_should_show_tap_default)
            ) == "1"


        // Each toggle stores "1" or "0" under the tap key and sends the same string to the watch.
        requireView().findViewById<AppCompatCheckBox>(R.id.tapIndicatorCheckbox).setOnCheckedChangeListener { _, isChecked ->
            val enabled = if (isChecked) "1" else "0"
            if (isChecked) {
                PreferenceHelper.setValue(
                    appContext,
                    appContext.getString(R.string.key_should_show_tap),
                    enabled
                )
            } else {
                PreferenceHelper.setValue(
                    appContext,
                    appContext.getString(R.string.key_should_show_tap),
                    enabled
                )
            }
            prepareAndSendData(
                "TAP_INDICATOR",
                enabled,
                tapIndicatorRequestCode,
                "/settings/basic"
            )
        }
    }

    /**
     * Writes the default strings to preferences and moves each control to a fixed position (0, 1,
     * 0, 0). Those positions are separate literals from the default-index strings, so both must be
     * changed together. Moving the spinners can also fire their selection listeners, which store
     * and send the new picks.
     */
    private fun resetSettings() {

        //reset screen time
        PreferenceHelper.setValue(
            appContext,
            appContext.getString(R.string.key_selected_screen_time_index),
            appContext.getString(R.string.selected_screen_time_index_default)
        )
        requireView().findViewById<AppCompatSpinner>(R.id.screenTimeSpinner)
            ?.setSelection(0, false)

        //reset hour format
        PreferenceHelper.setValue(
            appContext,
            appContext.getString(R.string.key_selected_time_format_index),
            appContext.getString(R.string.selected_time_format_index_default)
        )
        requireView().findViewById<AppCompatSpinner>(R.id.hourFormatSpinner)
            ?.setSelection(1, false)

        //reset tap indicator
        PreferenceHelper.setValue(
            appContext,
            appContext.getString(R.string.key_should_show_tap),
            appContext.getString(R.string.key_should_show_tap_default)
        )
        requireView().findViewById<AppCompatCheckBox>(R.id.tapIndicatorCheckbox)?.isChecked = false

        prepareAndSendData(
            "TAP_INDICATOR",
            "0",
            tapIndicatorRequestCode,
            "/settings/basic"
        )

        //reset distance unit
        PreferenceHelper.setValue(
            appContext,
            appContext.getString(R.string.key_distance_unit_index),
            appContext.getString(R.string.distance_unit_index_default)
        )
        requireView().findViewById<AppCompatSpinner>(R.id.distanceUnitSpinner)
            ?.setSelection(0, false)

        //reset weather unit
        PreferenceHelper.getValue(
            appContext,
            appContext.getString(R.string.key_temperature_unit_index),
            appContext.getString(R.string.temperature_unit_index_default)
        )
        requireView().findViewById<AppCompatSpinner>(R.id.weatherUnitSpinner)
            ?.setSelection(0, false)
    }

    /**
     * Packs one setting into a DataMap holding REQUEST_CODE and the key/value pair, then sends it
     * on the base path plus extendedPath. For example, "HOUR_FORMAT" with "/settings/basic" goes
     * to "/watch_face_config/manager/settings/basic". A new DataSender is built for each call.
     */
    private fun prepareAndSendData(
        key: String, value: String, requestCode: Int, extendedPath: String
    ) {
        val data = DataMap().apply {
            putInt("REQUEST_CODE", requestCode)
            putString(key, value)
        }
        val path = "/watch_face_config/manager$extendedPath"
            DataSender(path, data, appContext).start()
    }


    /**
     * Opens the store listing for this app's own package through the market scheme. The flags keep
     * it out of history and open it as a separate document task. If no app handles the market
     * scheme, the web listing for the same package is opened instead.
     */
    private fun openRatingPage() {
        val uri = Uri.parse("market://details?id=" + requireActivity().packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        try {
            startActivity(goToMarket)
        } catch (e: android.content.ActivityNotFoundException) {
            e.printStackTrace()
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + requireActivity().packageName)
                )
            )
        }
    }

    /**
     * Tries the Instagram app first by pinning the intent to its package. If that app is missing,
     * the same page opens through any handler of the https link.
     */
    private fun openInstagramPage() {
        val uri = Uri.parse("https://www.instagram.com/examplestudio_apps/")
        val likeIng = Intent(Intent.ACTION_VIEW, uri).apply {
            setPackage("com.instagram.android")
        }

        try {
            startActivity(likeIng)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/examplestudio_apps/")
                )
            )
        }
    }

    // opens the facebook page
    private fun openFacebookPage() {
        // The URL comes from getFacebookPageURL, so it is either a deep link or the plain web
        // page. If nothing can open it, a short toast is shown instead.
        val facebookUrl = getFacebookPageURL(requireContext())
        val facebookIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(facebookUrl)
        }

        try {
            startActivity(facebookIntent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), "Facebook app not found!", Toast.LENGTH_SHORT).show()
        }
    }

    // a method to get the right URL to use in the intent
    private fun getFacebookPageURL(context: Context): String {
        val packageManager = context.packageManager
        return try {
            val versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode
            if (!packageManager.getApplicationInfo("com.facebook.katana", 0).enabled && versionCode < 3002850) {
                "fb://page/$FACEBOOK_PAGE_ID"
            } else {
                "fb://facewebmodal/f?href=$FACEBOOK_URL"
            }

        } catch (e: PackageManager.NameNotFoundException) {
            // If Facebook application is not installed, use this URL
            FACEBOOK_URL
        }
    }
}
