/*
 * Present conditions handed to the provider listener; sun times, pressure, humidity, wind and
 * extras are nullable, and partOfDay defaults to 2.
 */
package ch.belvavio.weatherimplementation.model

import java.util.Date

class CurrentWeather (
        var weatherState: Int,
        var sunrise: Date?,
        var sunset: Date?,
        var location: String,
        var temperature: Double,
        var partOfDay: Int = 2,
        var pressure: Float?,
        var humidity : Int?,
        var windSpeed : Float?,
        var windDirection : Float?,
        var darkSkyData: DarkSkyExtra?
)
