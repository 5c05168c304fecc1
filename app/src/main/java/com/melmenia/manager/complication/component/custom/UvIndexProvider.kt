/*
 * Publishes a "Uv Index" complication built from the cached current weather in preferences. init
 * subscribes to the weather controller's subject, so every weather emission triggers a re-read,
 * and it also publishes once straight away. updateData does the same re-read on request. Each
 * result goes into a BehaviorSubject exposed by getData. onDestroy disposes the weather
 * subscription.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData

import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.uvIndexId
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.WeatherController

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import kotlin.math.roundToInt

class UvIndexProvider(private val context: Context) : ComplicationProvider() {

    override val complicationID = uvIndexId
    override var title = ""
    override var subtitle = ""
    override fun init() {

        // Each emission from currentWeatherSubject makes updateWeatherData re-read the cached
        // weather from preferences; the emitted value itself is not used.
        compositeDisposable.add(
                WeatherController.getInstance(context)
                        .currentWeatherSubject
                        .subscribe {
                            updateWeatherData()
                        })

        updateWeatherData()
    }

    override fun updateData(complicationData: ComplicationData?) {
        updateWeatherData()
    }

    val subject: BehaviorSubject<Complication> = BehaviorSubject.create()
    override fun getData(): Observable<Complication> {
        return subject
    }

    val compositeDisposable = CompositeDisposable()
    /**
     * Disposing ends the weather subscription. Any disposable added to the composite after this
     * point is disposed immediately.
     */
    override fun onDestroy() {
        compositeDisposable.dispose()
    }

    /**
     * Title, icon and a "0" subtitle are reset on every call, so missing weather or dark-sky data
     * shows 0 and not a stale reading.
     */
    private fun updateWeatherData() {
        title = "Uv Index"
        setIconId(R.drawable.icon_uv_1)
        subtitle = "0"

        val data = PreferenceHelper.getCurrentWeather(context)
        if (data != null) {
            val darksky = data.darkSkyData
            if (darksky != null) {

                // roundToInt rounds halves upward, so 4.5 shows as "5" and 4.4 as "4". A null
                // uvIndex shows "0".
                subtitle = (darksky.uvIndex?.roundToInt() ?: 0).toString()

            }
        }

        val complication = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle))
        subject.onNext(complication)
    }

}
