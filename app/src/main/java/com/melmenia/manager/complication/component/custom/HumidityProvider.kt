/*
 * Publishes a humidity complication. On start it subscribes to the weather controller's
 * current-weather stream and emits once right away. After that, every weather emission or
 * updateData call rebuilds the title, icon and subtitle and pushes a new Complication into a
 * BehaviorSubject, which replays the latest value to each new subscriber of getData. The
 * subscription is held in a CompositeDisposable that onDestroy disposes.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.humidityId
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.WeatherController
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

//HUMIDITY
class HumidityProvider(val context: Context) : ComplicationProvider() {

    override val complicationID: Int = humidityId
    override var title = ""
    override var subtitle = ""
    val subject = BehaviorSubject.create<Complication>()

    val compositeDisposable = CompositeDisposable()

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

    /**
     * Reads humidity from stored preferences, not from the emitted weather value. toInt truncates,
     * so 64.7 shows as "64%". A missing reading leaves the subtitle as it was, which is empty
     * before the first value.
     */
    private fun updateWeatherData() {
        title = "Humidity"
        setIconId(R.drawable.icon_humiditiy)

        PreferenceHelper.getCurrentWeather(context)?.let {
            it.humidity?.let {
                subtitle = it.toInt().toString() + "%"
            }
        }

        val data = Complication(complicationID, com.melmenia.manager.complication.data.ComplicationData(title, subtitle))
        subject.onNext(data)
    }

    override fun getData(): Observable<Complication> = subject
}
