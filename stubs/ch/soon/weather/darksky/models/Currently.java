// Stand-in for the ch.soon.weather library's Dark Sky model (the library is served by no
// registry), filled by Gson from the forecast JSON; field names follow the public API.
// "currently": the conditions now. Humidity is 0..1; pressure hPa;
// precipIntensity mm/h (si) or in/h (us); distances km (si) or miles (us); bearings degrees.
package ch.soon.weather.darksky.models;

public class Currently {
    /** clear-day, clear-night, rain, snow, sleet, wind, fog, cloudy, partly-cloudy-day, partly-cloudy-night. */
    private String icon;
    private double temperature;
    private Double humidity;
    private Double pressure;
    private Double windSpeed;
    private Double windGust;
    private Double windBearing;
    private Double precipIntensity;
    private Double nearestStormDistance;
    private Double nearestStormBearing;
    private Double uvIndex;

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public Double getHumidity() {
        return humidity;
    }

    public Double getPressure() {
        return pressure;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public Double getWindGust() {
        return windGust;
    }

    public Double getWindBearing() {
        return windBearing;
    }

    public Double getPrecipIntensity() {
        return precipIntensity;
    }

    public Double getNearestStormDistance() {
        return nearestStormDistance;
    }

    public Double getNearestStormBearing() {
        return nearestStormBearing;
    }

    public Double getUvIndex() {
        return uvIndex;
    }
}
