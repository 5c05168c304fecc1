// Stand-in for Google Fit's RecordingClient (play-services-fitness is served by no registry, and
// Fit needs Google Play services and Google's servers): nothing records here, so a subscription
// just succeeds.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RecordingClient {

    RecordingClient() {
    }

    public Task<Void> subscribe(DataType dataType) {
        return Tasks.forResult(null);
    }
}
