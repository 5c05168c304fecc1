// Stand-in for Google Fit's Field (play-services-fitness is served by no registry, and Fit needs
// Google Play services and Google's servers): a named field of a data type, int or float.
package com.google.android.gms.fitness.data;

public final class Field {

    public static final int FORMAT_INT32 = 1;
    public static final int FORMAT_FLOAT = 2;

    public static final Field FIELD_STEPS = new Field("steps", FORMAT_INT32);
    /** Kilocalories. */
    public static final Field FIELD_CALORIES = new Field("calories", FORMAT_FLOAT);
    /** Metres. */
    public static final Field FIELD_DISTANCE = new Field("distance", FORMAT_FLOAT);

    private final String name;
    private final int format;

    private Field(String name, int format) {
        this.name = name;
        this.format = format;
    }

    public int getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return name;
    }
}
