// Stand-in for Google Fit's Fitness entry point (play-services-fitness is served by no registry,
// and Fit needs Google Play services and Google's servers): the history and recording APIs and
// clients, over an in-memory history (FitStore) that is empty unless a test inserts data.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;

public final class Fitness {

    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API");

    public static final HistoryApi HistoryApi = new HistoryApi();
    public static final RecordingApi RecordingApi = new RecordingApi();

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(context);
    }

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return new RecordingClient();
    }
}
