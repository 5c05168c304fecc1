// Stand-in for the ch.soon.weather library's OpenWeatherMap units (the library is served by no
// registry): the values of the API's "units" parameter.
package ch.soon.weather.openweather.constant;

public enum Units {
    METRIC("metric"),
    IMPERIAL("imperial");

    private final String value;

    Units(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
