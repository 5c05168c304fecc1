/*
 * Optional extra readings attached to CurrentWeather, each field nullable.
 */
package ch.belvavio.weatherimplementation.model

class DarkSkyExtra (
        var precipitaionRate: Float?,
        var nearestStormDistance: Float?,
        var nearestStormBearing: Float?,
        var windGust: Float?,
        var uvIndex: Float?
)
