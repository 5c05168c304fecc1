// Stand-in for Google Fit's Value (play-services-fitness is served by no registry, and Fit needs
// Google Play services and Google's servers): one field's value in a data point. Reading it in the
// other format throws IllegalStateException, as the real one does.
package com.google.android.gms.fitness.data;

public final class Value {

    private final int format;
    private int intValue;
    private float floatValue;

    Value(int format) {
        this.format = format;
    }

    public int asInt() {
        if (format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        return intValue;
    }

    public float asFloat() {
        if (format != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        return floatValue;
    }

    public void setInt(int value) {
        if (format != Field.FORMAT_INT32) {
            throw new IllegalStateException("Value is not in int format");
        }
        intValue = value;
    }

    public void setFloat(float value) {
        if (format != Field.FORMAT_FLOAT) {
            throw new IllegalStateException("Value is not in float format");
        }
        floatValue = value;
    }

    @Override
    public String toString() {
        return format == Field.FORMAT_INT32 ? String.valueOf(intValue) : String.valueOf(floatValue);
    }
}
