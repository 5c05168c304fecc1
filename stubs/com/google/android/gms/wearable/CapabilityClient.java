// Stand-in for Play services' wearable CapabilityClient (the real client needs Google Play services
// and a paired watch). On the loopback (see Loopback) a capability is offered once
// addLocalCapability announced it (as a test does); getCapability then answers the loopback node,
// else an empty node set.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Set;

public class CapabilityClient {

    public static final int FILTER_ALL = 0;

    private final Loopback loopback;

    CapabilityClient(Context context) {
        loopback = Loopback.of(context);
    }

    public Task<Void> addLocalCapability(String capability) {
        synchronized (loopback) {
            loopback.capabilities.add(capability);
        }
        return Tasks.forResult(null);
    }

    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        Set<Node> nodes;
        synchronized (loopback) {
            nodes = loopback.capabilities.contains(capability)
                    ? Collections.singleton(Loopback.LOCAL_NODE)
                    : Collections.<Node>emptySet();
        }
        return Tasks.forResult(new CapabilityInfo(nodes));
    }
}
