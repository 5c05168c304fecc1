// Stand-in for Google Fit's RecordingApi (play-services-fitness is served by no registry, and Fit
// needs Google Play services and Google's servers): nothing records here, so a subscription just
// succeeds.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

public final class RecordingApi {

    RecordingApi() {
    }

    public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
