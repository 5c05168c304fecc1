/*
 * Reads today's step, distance and calorie totals from Google Fit and publishes them to the watch
 * face and to saved preferences. A caller starts with requestDataUpdate, which checks network,
 * location permission and Fit access; if any is missing it sends the user to a permission screen,
 * otherwise it starts recording subscriptions and a combined read. The three daily totals are read
 * in parallel as RxJava Flowables and zipped, and each source stores its own value as a side
 * effect before emitting. The isGettingFitData flag stops a second fetch from starting while one
 * is still in flight.
 */
package com.melmenia.manager

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType.AGGREGATE_CALORIES_EXPENDED
import com.google.android.gms.fitness.data.DataType.AGGREGATE_DISTANCE_DELTA
import com.google.android.gms.fitness.data.DataType.AGGREGATE_STEP_COUNT_DELTA
import com.google.android.gms.fitness.data.DataType.TYPE_CALORIES_EXPENDED
import com.google.android.gms.fitness.data.DataType.TYPE_DISTANCE_DELTA
import com.google.android.gms.fitness.data.DataType.TYPE_STEP_COUNT_DELTA
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.melmenia.manager.config.location.LocationPermissionActivity
import com.melmenia.manager.util.PreferenceHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

class FitManager(val app: Application) {
    val TAG = javaClass.simpleName
    private var googleSignInAccount: GoogleSignInAccount? = null
    /**
     * Read access to both the raw and the aggregate type of each metric;
     * GoogleSignIn.hasPermissions checks the account against exactly this set, so any type read
     * later must be listed here too.
     */
    private val fitnessOptions: FitnessOptions = FitnessOptions.builder()
        .addDataType(TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
        .addDataType(TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
        .build()

    /**
     * Per-instance, so each FitManager launches the location screen at most once, however often
     * the check runs.
     */
    private var isLocationPermissionAsked = false
    /**
     * Set when a fetch starts and cleared by either consumer in getAllData; while true,
     * subscribeToRecordData returns at once.
     */
    private var isGettingFitData = false

    companion object {
        /**
         * Lives in the companion, so it is shared by every FitManager instance rather than held
         * per object.
         */
        var isFitPermissionAsked = false
    }

    /**
     * ask Fit permission when location permission is granted.
     */
    private fun askFitPermission() {
        // The && chain short-circuits left to right, so isLocationPermissionGranted, which can
        // itself launch the location screen, runs only when a network is up, and the Fit screen is
        // never queued while location is still missing.
        if (isNetworkAvailable() && isLocationPermissionGranted() && !FitPermissionActivity.isActivityRunning && !isFitPermissionAsked) {
            // Handler() uses the calling thread's looper. Both flags are set when the runnable
            // runs 1500 ms later, not at the moment of the check.
            Handler().postDelayed({
                isFitPermissionAsked = true
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from an Application
                // context; CLEAR_TASK also clears the task the activity lands in.
                app.startActivity(Intent(app, FitPermissionActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                FitPermissionActivity.isActivityRunning = true
            }, 1500)
        }
    }

    /**
     * check and ask for location permission
     */
    private fun isLocationPermissionGranted(): Boolean {
        // Besides answering, this method has a side effect on denial: it opens the location
        // permission screen, once per instance.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            if (!isLocationPermissionAsked) {
                app.startActivity(Intent(app, LocationPermissionActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                isLocationPermissionAsked = true
            }
        }
        return false
    }

    /**
     * check Fit permission
     * whether user has setup/account fit or not.
     */
    private fun isFitPermissionGranted(): Boolean {
        if(isNetworkAvailable()) {
            // Refreshes the cached account on every check; requestDataUpdate relies on this
            // assignment having just happened before it unwraps the field.
            googleSignInAccount = GoogleSignIn.getLastSignedInAccount(app)
            // Repeats the location check directly instead of calling isLocationPermissionGranted,
            // so checking Fit access never launches the location screen.
            if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
            ) {
                if (GoogleSignIn.hasPermissions(googleSignInAccount, fitnessOptions)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * check network connection
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // activeNetworkInfo is null when there is no active network, which counts as offline.
        return info != null && info.isConnected
    }

    /**
     * request fresh data
     */
    fun requestDataUpdate() {
        // When this returns true, isFitPermissionGranted has just stored the signed-in account
        // that the next line unwraps.
        if (isFitPermissionGranted()) {
            subscribeToRecordData(googleSignInAccount!!)
        } else {
            askFitPermission()
        }
    }

    /**
     * subscribe to record data, then get all required data
     */
    private fun subscribeToRecordData(googleSignInAccount: GoogleSignInAccount) {
        Log.i(TAG, "Subscribing with gmail: " + googleSignInAccount.email)
        // Guard against overlapping fetches: a second request while the zip in getAllData is
        // pending is dropped, with only the log line above.
        if (isGettingFitData)
            return
        isGettingFitData = true
        //TYPE_STEP_COUNT_DELTA
        Fitness.getRecordingClient(app, googleSignInAccount)
            .subscribe(TYPE_STEP_COUNT_DELTA)
            .addOnSuccessListener(object : OnSuccessListener<Void> {
                override fun onSuccess(v: Void?) {
                    Log.i(
                        TAG,
                        "TYPE_STEP_COUNT_DELTA subscribed successfully"
                    )
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                // A failed subscription is only logged; it is not retried and does not stop the
                // daily-total read below.
                override fun onFailure(it: Exception) {
                    it.printStackTrace()
                    Log.i(
                        TAG,
                        "TYPE_STEP_COUNT_DELTA subscribed failed"
                    )
                }
            })
        //TYPE_CALORIES_EXPENDED
        Fitness.getRecordingClient(app, googleSignInAccount)
            .subscribe(TYPE_CALORIES_EXPENDED)
            .addOnSuccessListener(object : OnSuccessListener<Void> {
                override fun onSuccess(v: Void?) {
                    Log.i(
                        TAG,
                        "TYPE_CALORIES_EXPENDED subscribed successfully"
                    )
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(it: Exception) {
                    it.printStackTrace()
                    Log.i(
                        TAG,
                        "TYPE_CALORIES_EXPENDED subscribed failed"
                    )
                }
            })
        //TYPE_DISTANCE_DELTA
        Fitness.getRecordingClient(app, googleSignInAccount)
            .subscribe(TYPE_DISTANCE_DELTA)
            .addOnSuccessListener(object : OnSuccessListener<Void> {
                override fun onSuccess(v: Void?) {
                    Log.i(
                        TAG,
                        "TYPE_DISTANCE_DELTA subscribed successfully"
                    )
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(it: Exception) {
                    it.printStackTrace()
                    Log.i(
                        TAG,
                        "TYPE_DISTANCE_DELTA subscribed failed"
                    )
                }
            })

        // Get all data from google fit

        getAllData(googleSignInAccount)
    }

    /**
     * combine the daily step, distance and calorie totals into one FitData
     */
    private fun getAllData(googleSignInAccount: GoogleSignInAccount) {
        // zip pairs the first emission of each source, so the combined result appears only after
        // all three daily totals have arrived. The sources are ordered steps, distance, calories,
        // but the lambda passes them to FitData as steps, calories, distance to match its
        // constructor.
        Flowable.zip(
            getStepCountFlowable(googleSignInAccount),
            getDistanceFlowable(googleSignInAccount),
            getCaloriesFlowable(googleSignInAccount),
            Function3 { stepCount: Int, distance: Float, calories: Int ->
                FitData(
                    stepCount, calories, distance
                )
            }
        ).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(object : Consumer<FitData?> {
            // The combined FitData is not kept; the values already reached the watch face and
            // preferences inside each source, so this consumer only ends the busy state on the
            // main thread.
            @Throws(Exception::class)
            override fun accept(data: FitData?) {
                isGettingFitData = false
            }
        }, object : Consumer<Throwable> {
            // Runs if the chain signals an error; it also clears the busy flag so a later
            // requestDataUpdate can start a new fetch.
            @Throws(Exception::class)
            override fun accept(throwable: Throwable) {
                throwable.printStackTrace()
                Log.i(TAG, "all data retrieve failed")
                isGettingFitData = false
            }
        })

    }

    private fun getStepCountFlowable(googleSignInAccount: GoogleSignInAccount): Flowable<Int> {
        // The create block runs on the io scheduler chosen in getAllData; the Task listeners it
        // registers call the emitter later, when the history read finishes. BUFFER keeps emissions
        // queued if the zip is slower to consume them.
        return Flowable.create(FlowableOnSubscribe<Int> { emitter ->
            Fitness.getHistoryClient(app, googleSignInAccount)
                .readDailyTotal(TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener(object : OnSuccessListener<DataSet> {
                    override fun onSuccess(set: DataSet) {
                        Log.i(
                            TAG,
                            "Requesting step count.."
                        )
                        // The daily total comes back as a DataSet whose first data point holds the
                        // sum; an empty set, for example on a day with no recorded steps, gives 0
                        // rather than an index error.
                        val totalSteps =
                            if (set.dataPoints.isEmpty()) 0 else set.dataPoints[0].getValue(Field.FIELD_STEPS)
                                .asInt()
                        Log.d(TAG, "total steps: $totalSteps")
                        // Stored in preferences and on the watch face before emitting, so both
                        // hold the new value even if the combined result is never used.
                        PreferenceHelper.saveWearSteps(app, totalSteps)
                        MyWatchFace.steps = totalSteps
                        emitter.onNext(totalSteps)
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(it: Exception) {
                        Log.e(
                            TAG,
                            "Retrieving step failure"
                        )
                        it.printStackTrace()
                        // Emitting 0 instead of an error keeps zip from failing as a whole, so one
                        // failed metric still lets the other two be combined.
                        emitter.onNext(0)
                    }
                })
        }, BackpressureStrategy.BUFFER)
    }

    private fun getDistanceFlowable(googleSignInAccount: GoogleSignInAccount): Flowable<Float> {
        return Flowable.create(FlowableOnSubscribe<Float> { emitter ->
            Fitness.getHistoryClient(app, googleSignInAccount)
                .readDailyTotal(TYPE_DISTANCE_DELTA)
                .addOnSuccessListener(object : OnSuccessListener<DataSet> {
                    override fun onSuccess(set: DataSet) {
                        Log.i(
                            TAG,
                            "Requesting distance .."
                        )
                        // Distance is read in meters and divided by 1000 to give kilometers, for
                        // example 3250 m becomes 3.25f; an empty set gives 0f.
                        val totalDistance =
                            (if (set.dataPoints.isEmpty()) 0f else set.dataPoints[0].getValue(
                                Field.FIELD_DISTANCE
                            )
                                .asFloat()) / 1000.0f
                        Log.d(TAG, "total distance: $totalDistance")
                        MyWatchFace.distance = totalDistance
                        // Same publish order as steps, except the watch face field is set before
                        // the preference write.
                        PreferenceHelper.saveWearDistance(app, totalDistance)

                        emitter.onNext(totalDistance)
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(it: Exception) {
                        Log.e(
                            TAG,
                            "Retrieving distance failure"
                        )
                        it.printStackTrace()
                        // As with steps, a failed read becomes 0f so the zip can still complete.
                        emitter.onNext(0f)
                    }
                })
        }, BackpressureStrategy.BUFFER)
    }


    private fun getCaloriesFlowable(googleSignInAccount: GoogleSignInAccount): Flowable<Int> {
        return Flowable.create(FlowableOnSubscribe<Int> { emitter ->
            Fitness.getHistoryClient(app, googleSignInAccount)
                .readDailyTotal(TYPE_CALORIES_EXPENDED)
                .addOnSuccessListener(object : OnSuccessListener<DataSet> {
                    override fun onSuccess(set: DataSet) {
                        Log.i(
                            TAG,
                            "Requesting calories.."
                        )
                        // Calories arrive as a float and toInt() truncates toward zero, so 180.6
                        // becomes 180; an empty set gives 0.
                        val caloriesBurned =
                            (if (set.dataPoints.isEmpty()) 0f else set.dataPoints[0].getValue(Field.FIELD_CALORIES)
                                .asFloat()).toInt()
                        Log.d(TAG, "total calories: $caloriesBurned")
                        MyWatchFace.calorie = caloriesBurned
                        PreferenceHelper.saveWearCalories(app, caloriesBurned)

                        emitter.onNext(caloriesBurned)
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(it: Exception) {
                        Log.e(
                            TAG,
                            "Retrieving calories failure"
                        )
                        it.printStackTrace()
                        // A failed calorie read emits 0 so the zipped result is still produced.
                        emitter.onNext(0)
                    }
                })
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Argument order is steps, calories, distance, which the lambda in getAllData must follow;
     * distance holds kilometers as produced by getDistanceFlowable.
     */
    data class FitData(
        var steps: Int = 0,
        var calories: Int = 0,
        var distance: Float = 0.0f
    )
}
