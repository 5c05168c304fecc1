/*
 * Holds one forecast: present conditions plus hourly and daily entry lists.
 */
package ch.belvavio.weatherimplementation.model

class AllWeather (var current : CurrentWeather,
                  var hourly : ArrayList<HourlyWeather>,
                  var daily : ArrayList<DailyWeather>) {

}
