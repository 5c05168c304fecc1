// Stand-in for Google Fit's HistoryClient (play-services-fitness is served by no registry, and Fit
// needs Google Play services and Google's servers): reads the day's total from the in-memory
// history (FitStore), which insertData fills.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient {

    private final Context context;

    HistoryClient(Context context) {
        this.context = context;
    }

    public Task<DataSet> readDailyTotal(DataType dataType) {
        return Tasks.forResult(FitStore.dailyTotal(context, dataType));
    }

    public Task<Void> insertData(DataSet dataSet) {
        FitStore.insert(context, dataSet);
        return Tasks.forResult(null);
    }
}
