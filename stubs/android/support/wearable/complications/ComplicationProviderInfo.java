// Stand-in for the Wear support library's ComplicationProviderInfo (com.google.android.support:
// wearable is served by no registry): the provider of a complication slot. The stand-in retriever
// reports none, so nothing reads one.
package android.support.wearable.complications;

public class ComplicationProviderInfo {

    private ComplicationProviderInfo() {
    }
}
