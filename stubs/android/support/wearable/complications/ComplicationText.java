// Stand-in for the Wear support library's ComplicationText (com.google.android.support:wearable
// is served by no registry): a complication's text; here plain text only.
package android.support.wearable.complications;

import android.content.Context;

public class ComplicationText {

    private final CharSequence text;

    private ComplicationText(CharSequence text) {
        this.text = text;
    }

    public static ComplicationText plainText(CharSequence text) {
        return new ComplicationText(text);
    }

    public CharSequence getText(Context context, long dateTimeMillis) {
        return text;
    }
}
