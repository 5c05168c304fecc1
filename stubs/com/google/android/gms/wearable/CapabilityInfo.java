// Stand-in for Play services' wearable CapabilityInfo (the real client needs Google Play services
// and a paired watch): the nodes that offer a capability.
package com.google.android.gms.wearable;

import java.util.Set;

public class CapabilityInfo {

    private final Set<Node> nodes;

    CapabilityInfo(Set<Node> nodes) {
        this.nodes = nodes;
    }

    public Set<Node> getNodes() {
        return nodes;
    }
}
