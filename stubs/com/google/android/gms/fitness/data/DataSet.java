// Stand-in for Google Fit's DataSet (play-services-fitness is served by no registry, and Fit needs
// Google Play services and Google's servers): the data points of one type. A test fills one
// (create, createDataPoint, getValue(..).setInt/setFloat, add) and stores it with
// HistoryClient.insertData.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DataSet {

    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    public static DataSet create(DataType dataType) {
        return new DataSet(dataType);
    }

    public DataType getDataType() {
        return dataType;
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataType);
    }

    public void add(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }
}
