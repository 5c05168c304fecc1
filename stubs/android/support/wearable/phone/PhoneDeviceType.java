// Stand-in for the Wear support library's PhoneDeviceType (com.google.android.support:wearable is
// served by no registry): the kind of phone the watch is paired with. Here the phone half runs in
// the same Android process, so it is an Android phone.
package android.support.wearable.phone;

import android.content.Context;

public final class PhoneDeviceType {

    public static final int DEVICE_TYPE_ERROR_UNKNOWN = -1;
    public static final int DEVICE_TYPE_ANDROID = 1;

    private PhoneDeviceType() {
    }

    public static int getPhoneDeviceType(Context context) {
        return DEVICE_TYPE_ANDROID;
    }
}
