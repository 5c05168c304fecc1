// Stand-in for the Wear support library's WearableActivity (com.google.android.support:wearable is
// served by no registry): an Activity that may stay shown in ambient mode. No ambient mode comes
// here, so setAmbientEnabled has nothing to switch on.
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {

    public final void setAmbientEnabled() {
    }
}
