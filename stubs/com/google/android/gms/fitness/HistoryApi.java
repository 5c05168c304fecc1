// Stand-in for Google Fit's HistoryApi (play-services-fitness is served by no registry, and Fit
// needs Google Play services and Google's servers): the GoogleApiClient form of
// HistoryClient.readDailyTotal, on the same in-memory history (FitStore).
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.DailyTotalResult;

public final class HistoryApi {

    HistoryApi() {
    }

    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
        return new PendingResult<>(new DailyTotalResult(FitStore.dailyTotal(client.getContext(), dataType)));
    }
}
