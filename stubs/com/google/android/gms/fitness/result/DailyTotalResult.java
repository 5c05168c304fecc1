// Stand-in for Google Fit's DailyTotalResult (play-services-fitness is served by no registry, and
// Fit needs Google Play services and Google's servers): the day's total of one type.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public final class DailyTotalResult implements Result {

    private final DataSet total;

    public DailyTotalResult(DataSet total) {
        this.total = total;
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public DataSet getTotal() {
        return total;
    }
}
