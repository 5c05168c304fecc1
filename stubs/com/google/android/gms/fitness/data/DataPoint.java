// Stand-in for Google Fit's DataPoint (play-services-fitness is served by no registry, and Fit
// needs Google Play services and Google's servers): one reading, a Value per field of its type.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataPoint {

    private final DataType dataType;
    private final Map<Field, Value> values = new LinkedHashMap<>();

    DataPoint(DataType dataType) {
        this.dataType = dataType;
        for (Field field : dataType.getFields()) {
            values.put(field, new Value(field.getFormat()));
        }
    }

    public DataType getDataType() {
        return dataType;
    }

    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            throw new IllegalArgumentException(field + " is not a field of " + dataType);
        }
        return value;
    }

    @Override
    public String toString() {
        return "DataPoint{" + dataType + " " + values + "}";
    }
}
