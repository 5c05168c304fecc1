/*
 * One hourly forecast entry; partOfDay starts at 2 until a provider overwrites it.
 */
package ch.belvavio.weatherimplementation.model

import java.util.Date

class HourlyWeather (var weatherState: Int,
                     var temperature: Double,
                     var date : Date,
                     var partOfDay: Int = 2
)
