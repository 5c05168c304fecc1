/*
 * One day's forecast entry; unlike CurrentWeather, its sunrise and sunset are non-null.
 */
package ch.belvavio.weatherimplementation.model

import java.util.Date

class DailyWeather (
        var weatherState : Int,
        var temperature : Double,
        var sunrise : Date,
        var sunset : Date,
        var date : Date
)
