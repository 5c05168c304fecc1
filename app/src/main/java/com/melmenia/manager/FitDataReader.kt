/*
 * Reads today's step, calorie and distance totals from the Google Fit History API and hands each
 * to the caller as a Flowable, keeping the latest values both in fields and in preferences.
 * connectApiClient must run first: it builds the client that every getter reads, starts the
 * asynchronous connection, subscribes the Recording API to the three data types once connected,
 * and loads the cached totals, zeroing them when the saved day is not today. Each getter then
 * requests one daily total, stores the result in its field and preference, and emits it. When the
 * client is not connected, permission is missing or the request throws, the getter emits the
 * cached field instead.
 */
package com.melmenia.manager

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.result.DailyTotalResult
import com.melmenia.manager.util.PreferenceHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import java.util.Calendar

class FitDataReader() {
    /**
     * Log tag built from the runtime class name and used by the subscription and read logs.
     */
    val TAG = this.javaClass.simpleName

    /**
     * Asks for read access to both the raw and the aggregate form of steps, calories and distance,
     * then checks that the last signed-in account has been granted all of them; every getter calls
     * this before it queries.
     */
    fun hasPermission(context: Context): Boolean {
        val fitnessOptions = FitnessOptions.builder()
            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
            .build()

        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(context), fitnessOptions)
        
    }

    /**
     * Running daily totals, loaded from preferences in connectApiClient and overwritten by each
     * successful read; distance is held in kilometres.
     */
    var steps: Int = 0
    var calorie: Int = 0
    var distance: Float = 0f

    /**
     * Declared lateinit, so calling any getter before connectApiClient fails as soon as this field
     * is read.
     */
    private lateinit var googleApiClient: GoogleApiClient

    /**
     * The caller's callbacks are registered alongside an internal one, so both receive the
     * connection events.
     */
    fun connectApiClient(
        appContext: Context, connectionCallback: GoogleApiClient.ConnectionCallbacks,
        connectionFailedListener: GoogleApiClient.OnConnectionFailedListener
    ) {

        googleApiClient = GoogleApiClient.Builder(appContext)
            .addApi(Fitness.HISTORY_API)
            .addApi(Fitness.RECORDING_API)
            .addScope(Scope("https://www.googleapis.com/auth/fitness.activity.read"))
            .addScope(Scope("https://www.googleapis.com/auth/fitness.activity.write"))
            .addScope(Scope("https://www.googleapis.com/auth/fitness.location.read"))
            .addConnectionCallbacks(connectionCallback)
            // connect() is asynchronous, so the subscriptions are made once the client connects.
            .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                override fun onConnected(connectionHint: Bundle?) {
                    subscribeToRecordData(googleApiClient)
                }

                override fun onConnectionSuspended(cause: Int) {
                }
            })
            .addOnConnectionFailedListener(connectionFailedListener)
            .useDefaultAccount().build()

        if (!googleApiClient.isConnected) {
            googleApiClient.connect()
        }

        // refresh the counters if the day has changed
        val now = System.currentTimeMillis()
        // A missing saved day defaults to "0", the epoch, so on a first run the year check below
        // normally differs and the counters are reset.
        val savedTime =
            PreferenceHelper.getValue(appContext, appContext.getString(R.string.key_day), "0").toLong()
        val savedCal = Calendar.getInstance()
        savedCal.timeInMillis = savedTime
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = now
        // The day of the year and the year are compared, so the same date of another month or
        // year counts as a new day.
        if (calendar.get(Calendar.DAY_OF_YEAR) != savedCal.get(Calendar.DAY_OF_YEAR) ||
            calendar.get(Calendar.YEAR) != savedCal.get(Calendar.YEAR)) {
            // Saving the current time as the new day makes the reset happen once per day; the
            // counters are stored as "0" so the reads below parse them as zero.
            PreferenceHelper.setValue(appContext, appContext.getString(R.string.key_day), now.toString())
            PreferenceHelper.setValue(appContext, appContext.getString(R.string.key_phone_steps), "0")
            PreferenceHelper.setValue(appContext, appContext.getString(R.string.key_phone_distance), "0")
            PreferenceHelper.setValue(appContext, appContext.getString(R.string.key_phone_calories), "0")
        }

        // Values are kept as strings and parsed back here, so a stored value that is not numeric
        // would throw NumberFormatException.
        steps =
            PreferenceHelper.getValue(appContext, appContext.getString(R.string.key_phone_steps), "0").toInt()
        calorie =
            PreferenceHelper.getValue(appContext, appContext.getString(R.string.key_phone_calories), "0").toInt()
        distance =
            PreferenceHelper.getValue(appContext, appContext.getString(R.string.key_phone_distance), "0")
                .toFloat()

    }


    /**
     * Subscribes the client to steps, distance and calories so that Google Fit records them; each
     * result is logged only on success, and a failed subscription is not reported.
     */
    private fun subscribeToRecordData(googleApiClient: GoogleApiClient) {
        // To create a subscription, invoke the Recording API. As soon as the subscription is
        // active
        Fitness.RecordingApi.subscribe(googleApiClient, DataType.TYPE_STEP_COUNT_DELTA)
            .setResultCallback(object : ResultCallback<Status> {
                override fun onResult(status: Status) {
                    if (status.isSuccess) {
                        Log.i(TAG, "TYPE_STEP_COUNT_DELTA subscribed successfully")
                    }
                }
            })
        Fitness.RecordingApi.subscribe(googleApiClient, DataType.TYPE_DISTANCE_DELTA)
            .setResultCallback(object : ResultCallback<Status> {
                override fun onResult(status: Status) {
                    if (status.isSuccess) {
                        Log.i(TAG, "TYPE_DISTANCE_DELTA subscribed successfully")
                    }
                }
            })
        Fitness.RecordingApi.subscribe(googleApiClient, DataType.TYPE_CALORIES_EXPENDED)
            .setResultCallback(object : ResultCallback<Status> {
                override fun onResult(status: Status) {
                    if (status.isSuccess) {
                        Log.i(TAG, "TYPE_CALORIES_EXPENDED subscribed successfully")
                    }
                }
            })

    }

    /**
     * Read the current day's step count
     */
    fun getSteps(context: Context): Flowable<Int> {
        // Each subscription issues one request and emits once, and onComplete is never called, so
        // subscribers get one value and no end; BUFFER holds values if downstream is slow.
        return Flowable.create({ emitter ->
            val totalSteps: Int = steps
            // totalSteps is a snapshot of the field taken at subscription, so both fallbacks emit
            // that value rather than one the callback writes later.
            if (googleApiClient.isConnected && hasPermission(context)) {
                try {
                    // readDailyTotal answers asynchronously through the callback, so the try block
                    // only catches errors thrown while issuing the request, not ones raised inside
                    // onResult.
                    Fitness.HistoryApi.readDailyTotal(googleApiClient, DataType.TYPE_STEP_COUNT_DELTA)
                        .setResultCallback(object : ResultCallback<DailyTotalResult> {
                            override fun onResult(result: DailyTotalResult) {
                                val totalSet = result.total
                                // Only the first data point is read; a null or empty total set
                                // counts as zero steps rather than keeping the cached value.
                                val total = if (totalSet != null && totalSet.dataPoints.isNotEmpty()) {
                                    totalSet.dataPoints[0].getValue(Field.FIELD_STEPS).asInt()
                                } else {
                                    0
                                }
                                Log.e(TAG, "total steps: $total")
                                steps = total
                                PreferenceHelper.setValue(
                                    context,
                                    context.getString(R.string.key_phone_steps),
                                    total.toString()
                                )
                                // The field and the preference are updated before emitting, so a
                                // later fallback, or a restart on the same day, returns this
                                // total.
                                emitter.onNext(total)
                            }
                        })
                } catch (exception: Exception) {
                    // Steps fall back to the cached steps value, as calories and distance do.
                    emitter.onNext(totalSteps)
                }

            } else {
                emitter.onNext(totalSteps)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Read the current day's calories count
     */
    fun getCalories(context: Context): Flowable<Int> {
        // Same flow as getSteps, except the fallbacks read calorie at the moment of emitting
        // instead of a snapshot.
        return Flowable.create({ emitter ->
            if (googleApiClient.isConnected && hasPermission(context)) {
                try {
                    Fitness.HistoryApi.readDailyTotal(googleApiClient, DataType.TYPE_CALORIES_EXPENDED)
                        .setResultCallback(object : ResultCallback<DailyTotalResult> {
                            override fun onResult(result: DailyTotalResult) {
                                val totalSet = result.total
                                val total = if (totalSet != null && totalSet.dataPoints.isNotEmpty()) {
                                    totalSet.dataPoints[0].getValue(Field.FIELD_CALORIES).asFloat()
                                } else {
                                    0f
                                }
                                Log.e(TAG, "total calories: $total")
                                // Calories arrive as a float and are truncated, so 1843.7 becomes
                                // 1843, and that whole number is what gets stored and emitted.
                                calorie = total.toInt()
                                PreferenceHelper.setValue(
                                    context,
                                    context.getString(R.string.key_phone_calories),
                                    calorie.toString()
                                )
                                emitter.onNext(calorie)
                            }
                        })
                } catch (exception: Exception) {
                    // Reached only when issuing the request throws; emits the last stored calorie
                    // count.
                    emitter.onNext(calorie)
                }

            } else {
                emitter.onNext(calorie)
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Read the current day's distance
     */
    fun getDistance(context: Context): Flowable<Float> {
        return Flowable.create({ emitter ->
            if (googleApiClient.isConnected && hasPermission(context)) {
                try {
                    Fitness.HistoryApi.readDailyTotal(googleApiClient, DataType.TYPE_DISTANCE_DELTA)
                        .setResultCallback(object : ResultCallback<DailyTotalResult> {
                            override fun onResult(result: DailyTotalResult) {
                                val totalSet = result.total
                                val total = if (totalSet != null && totalSet.dataPoints.isNotEmpty()) {
                                    // FIELD_DISTANCE is in metres, so dividing by 1000 gives
                                    // kilometres; for example 2500 m becomes 2.5.
                                    totalSet.dataPoints[0].getValue(Field.FIELD_DISTANCE).asFloat() / 1000
                                } else {
                                    0f
                                }
                                Log.e(TAG, "total distancce: $total")
                                distance = total
                                // Stored through Float.toString, for example "2.5", which
                                // connectApiClient later parses back with toFloat.
                                PreferenceHelper.setValue(
                                    context,
                                    context.getString(R.string.key_phone_distance),
                                    distance.toString()
                                )
                                emitter.onNext(distance)
                            }
                        })
                } catch (exception: Exception) {
                    emitter.onNext(distance)
                }

            } else {
                // Emits the cached kilometres when the client is not connected or permission is
                // missing.
                emitter.onNext(distance)
            }
        }, BackpressureStrategy.BUFFER)

    }

}
