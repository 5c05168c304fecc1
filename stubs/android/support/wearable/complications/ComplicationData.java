// Stand-in for the Wear support library's ComplicationData (com.google.android.support:wearable is
// served by no registry): what a system complication provider sends the watch face, its type,
// short text and tap action. Built with its Builder, as a provider (or a test) does.
package android.support.wearable.complications;

import android.app.PendingIntent;

public class ComplicationData {

    public static final int TYPE_SHORT_TEXT = 3;
    public static final int TYPE_NO_PERMISSION = 9;

    private final int type;
    private final ComplicationText shortText;
    private final PendingIntent tapAction;

    private ComplicationData(Builder builder) {
        type = builder.type;
        shortText = builder.shortText;
        tapAction = builder.tapAction;
    }

    public int getType() {
        return type;
    }

    public ComplicationText getShortText() {
        return shortText;
    }

    public PendingIntent getTapAction() {
        return tapAction;
    }

    public static final class Builder {
        private final int type;
        private ComplicationText shortText;
        private PendingIntent tapAction;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setShortText(ComplicationText shortText) {
            this.shortText = shortText;
            return this;
        }

        public Builder setTapAction(PendingIntent tapAction) {
            this.tapAction = tapAction;
            return this;
        }

        public ComplicationData build() {
            return new ComplicationData(this);
        }
    }
}
