// Part of the stand-in for Play services' wearable data layer (the real one needs Google Play
// services and a paired watch). The phone half and the watch half of the app run in one process
// here, so the data layer is a loopback: what one half puts is stored and handed to every
// listener of the same process. The state belongs to the running Application: a new Application
// (each Robolectric test makes one) starts with no items, listeners or capabilities, and a call
// made for an earlier one (a late thread) gets a state of its own that nobody listens to.
package com.google.android.gms.wearable;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class Loopback {

    static final String NODE_ID = "loopback";

    private static Object owner;
    private static Loopback current;
    private static final Map<Object, Boolean> retired = new WeakHashMap<>();

    final Map<String, DataItem> items = new HashMap<>();
    final List<DataClient.OnDataChangedListener> listeners = new ArrayList<>();
    final Set<String> capabilities = new HashSet<>();

    private Loopback() {
    }

    static synchronized Loopback of(Context context) {
        Context application = context.getApplicationContext();
        Object key = application != null ? application : context;
        if (key == owner) {
            return current;
        }
        if (retired.containsKey(key)) {
            return new Loopback();
        }
        if (owner != null) {
            retired.put(owner, Boolean.TRUE);
        }
        owner = key;
        current = new Loopback();
        return current;
    }

    static Uri itemUri(String path) {
        return new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority(NODE_ID).path(path).build();
    }

    static final Node LOCAL_NODE = new Node() {
        @Override
        public String getId() {
            return NODE_ID;
        }

        @Override
        public String toString() {
            return "Node{" + NODE_ID + "}";
        }
    };
}
