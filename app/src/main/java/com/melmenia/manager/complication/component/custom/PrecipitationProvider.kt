/*
 * Shows the current precipitation rate with a unit. It listens to the weather controller's stream,
 * and on each emission, on init and on updateData it rereads the stored weather. It formats the
 * rate to one decimal and pushes a Complication into a BehaviorSubject for getData. onDestroy
 * disposes the stream subscription.
 */
package com.melmenia.manager.complication.component.custom

import android.content.Context
import android.support.wearable.complications.ComplicationData
import androidx.lifecycle.Observer
import ch.belvavio.weatherimplementation.model.CurrentWeather
import com.melmenia.manager.R
import com.melmenia.manager.complication.component.ComplicationProvider
import com.melmenia.manager.complication.data.Complication
import com.melmenia.manager.core.complication.precipitationRateId
import com.melmenia.manager.util.PreferenceHelper
import com.melmenia.manager.weather.WeatherController
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class PrecipitationProvider(val context: Context) : ComplicationProvider() {

    override val complicationID: Int = precipitationRateId
    override var title = ""
    override var subtitle = ""
    val subject = BehaviorSubject.create<Complication>()

    val compositeDisposable = CompositeDisposable()

    private val weatherObserver = Observer<CurrentWeather> {
        updateWeatherData()
    }

    /**
     * Subscribes first, then emits once, so a value exists before the controller publishes
     * anything.
     */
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
        title = "Precipitation"
        setIconId(R.drawable.icon_rain_prec)

        // Reset on every update, so when no stored weather data exists the complication shows a
        // bare "0" instead of an older reading.
        subtitle = "0"

        PreferenceHelper.getCurrentWeather(context)?.darkSkyData?.let {
            // Weather unit 2 gets the "mm" suffix, and every other unit gets "in". String.format
            // uses the default locale, so 1.25 becomes "1.3" or "1,3" depending on the device.
            subtitle = if( PreferenceHelper.getWeatherUnit(context) != 2){
                String.format("%.1f", it.precipitaionRate)  +  " in"
            }
            else{
                String.format("%.1f", it.precipitaionRate)  + " mm"
            }
        }

        val data = Complication(
                complicationID,
                com.melmenia.manager.complication.data.ComplicationData(title, subtitle).apply {
                    // The unit flag is always set, including for the bare "0" fallback, which
                    // carries no unit text.
                    hasUnit = true
                })
        subject.onNext(data)
    }




    override fun getData(): Observable<Complication> = subject
}
