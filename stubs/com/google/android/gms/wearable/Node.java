// Stand-in for Play services' wearable Node (the real client needs Google Play services and a
// paired watch): a device of the network; here the one loopback node.
package com.google.android.gms.wearable;

public interface Node {
    String getId();
}
