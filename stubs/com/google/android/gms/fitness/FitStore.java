// Part of the stand-in for Google Fit (play-services-fitness is served by no registry, and Fit
// needs Google Play services and Google's servers): the in-memory history that the history
// client and API read. It is empty unless a test inserts data (HistoryClient.insertData), and it
// belongs to the running Application: a new one (each Robolectric test makes one) starts empty,
// and a call made for an earlier one (a late thread) sees nothing.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class FitStore {

    private static Object owner;
    private static final List<DataSet> dataSets = new ArrayList<>();
    private static final Map<Object, Boolean> retired = new WeakHashMap<>();

    private FitStore() {
    }

    /** The stored data sets for the context's Application; none for an earlier one. */
    private static List<DataSet> own(Context context) {
        Context application = context.getApplicationContext();
        Object key = application != null ? application : context;
        if (key == owner) {
            return dataSets;
        }
        if (retired.containsKey(key)) {
            return new ArrayList<>();
        }
        if (owner != null) {
            retired.put(owner, Boolean.TRUE);
        }
        owner = key;
        dataSets.clear();
        return dataSets;
    }

    static synchronized void insert(Context context, DataSet dataSet) {
        own(context).add(dataSet);
    }

    /** The sum of every stored point of the type as one point; no point when nothing is stored. */
    static synchronized DataSet dailyTotal(Context context, DataType dataType) {
        List<DataSet> stored = own(context);
        DataSet total = DataSet.create(dataType);
        DataPoint sum = total.createDataPoint();
        boolean any = false;
        for (DataSet dataSet : stored) {
            if (dataSet.getDataType() != dataType) {
                continue;
            }
            for (DataPoint point : dataSet.getDataPoints()) {
                any = true;
                for (Field field : dataType.getFields()) {
                    if (field.getFormat() == Field.FORMAT_INT32) {
                        sum.getValue(field).setInt(sum.getValue(field).asInt() + point.getValue(field).asInt());
                    } else {
                        sum.getValue(field).setFloat(sum.getValue(field).asFloat() + point.getValue(field).asFloat());
                    }
                }
            }
        }
        if (any) {
            total.add(sum);
        }
        return total;
    }
}
