// Stand-in for the ch.soon.weather library's Dark Sky units (the library is served by no
// registry): the values of the API's "units" parameter (si: °C, m/s, hPa; us: °F, mph, hPa).
package ch.soon.weather.darksky.constant;

public enum DsUnits {
    METRIC("si"),
    IMPERIAL("us");

    private final String value;

    DsUnits(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
