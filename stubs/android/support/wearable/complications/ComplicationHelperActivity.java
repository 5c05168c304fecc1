// Stand-in for the Wear support library's ComplicationHelperActivity (com.google.android.support:
// wearable is served by no registry): builds the intent that asks the system for the complication
// permission. No system here answers it.
package android.support.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ComplicationHelperActivity {

    public static final String ACTION_PERMISSION_REQUEST_ONLY =
            "android.support.wearable.complications.ACTION_PERMISSION_REQUEST_ONLY";
    public static final String EXTRA_WATCH_FACE_COMPONENT =
            "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT";

    private ComplicationHelperActivity() {
    }

    public static Intent createPermissionRequestHelperIntent(Context context, ComponentName watchFace) {
        return new Intent(ACTION_PERMISSION_REQUEST_ONLY)
                .putExtra(EXTRA_WATCH_FACE_COMPONENT, watchFace);
    }
}
