// Stand-in for the Wear support library's WatchFaceStyle (com.google.android.support:wearable is
// served by no registry): how the system draws its indicators over a watch face. Here no system
// draws them; the style only carries the flags a face sets.
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    private final boolean hideStatusBar;
    private final boolean showUnreadCountIndicator;
    private final boolean hideNotificationIndicator;

    private WatchFaceStyle(Builder builder) {
        hideStatusBar = builder.hideStatusBar;
        showUnreadCountIndicator = builder.showUnreadCountIndicator;
        hideNotificationIndicator = builder.hideNotificationIndicator;
    }

    public boolean getHideStatusBar() {
        return hideStatusBar;
    }

    public boolean getShowUnreadCountIndicator() {
        return showUnreadCountIndicator;
    }

    public boolean getHideNotificationIndicator() {
        return hideNotificationIndicator;
    }

    public static class Builder {
        private boolean hideStatusBar;
        private boolean showUnreadCountIndicator;
        private boolean hideNotificationIndicator;

        public Builder(Service service) {
        }

        public Builder setHideStatusBar(boolean hide) {
            hideStatusBar = hide;
            return this;
        }

        public Builder setShowUnreadCountIndicator(boolean show) {
            showUnreadCountIndicator = show;
            return this;
        }

        public Builder setHideNotificationIndicator(boolean hide) {
            hideNotificationIndicator = hide;
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle(this);
        }
    }
}
