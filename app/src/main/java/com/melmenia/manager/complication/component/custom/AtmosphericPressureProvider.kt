/*
 * Shows the current air pressure from stored weather, with an icon that tells whether it rose or
 * fell. init subscribes to the weather controller's current-weather subject and redraws on each
 * emission. It reads the values from PreferenceHelper rather than from the emitted item. Every
 * update pushes a Complication into the BehaviorSubject returned by getData, and onDestroy
 * disposes the subscription.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.atmosphericPressureId
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.WeatherController

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import kotlin.math.roundToInt

class AtmosphericPressureProvider(val context: Context) : ComplicationProvider() {

    override val complicationID: Int = atmosphericPressureId
    override var title: String = ""
    override var subtitle: String = ""

    val subject = BehaviorSubject.create<Complication>()
    val compositeDisposable = CompositeDisposable()

    /**
     * Last shown pressure, rounded. Because it starts at 0, the first reading always shows the up
     * icon.
     */
    private var previousPressure = 0

    override fun init() {
        compositeDisposable.add(
            WeatherController.getInstance(context).currentWeatherSubject.subscribe {
                updateWeatherData()
            }
        )
        updateWeatherData()
    }

    override fun updateData(complicationData: ComplicationData?) {
        updateWeatherData()
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
    }

    private fun updateWeatherData() {
        title = "Pressure"
        // The icon is reset on each call. When no weather or pressure is stored, the up icon shows
        // and the subtitle keeps its previous text, which is empty at first.
        setIconId(R.drawable.icon_pres_up)

        PreferenceHelper.getCurrentWeather(context)?.pressure?.let { pressure ->
            subtitle = pressure.roundToInt().toString() + " hPa"

            // Icon shows whether pressure rose or fell since the last reading
            if (pressure >= previousPressure) {
                setIconId(R.drawable.icon_pres_up)
            } else {
                setIconId(R.drawable.icon_pres_down)
            }
            // For example, after 1013 a reading of 1008.4 picks the down icon and stores 1008.
            previousPressure = pressure.roundToInt()
        }

        val complication = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(
            title,
            subtitle
        ).apply {
            hasUnit = true
        })
        subject.onNext(complication)

    }

    override fun getData(): Observable<Complication> {
        return subject
    }

}
