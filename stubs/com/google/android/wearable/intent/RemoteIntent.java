// Stand-in for the Wear library's RemoteIntent (com.google.android.wearable:wearable is served by
// no registry): starts an activity on the paired device. There is no other device here, so it
// sends nothing and reports RESULT_FAILED to the receiver.
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

public final class RemoteIntent {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver) {
        if (resultReceiver != null) {
            resultReceiver.send(RESULT_FAILED, null);
        }
    }
}
