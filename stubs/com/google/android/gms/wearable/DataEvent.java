// Stand-in for Play services' wearable DataEvent (the real client needs Google Play services and a
// paired watch): one change of a data item.
package com.google.android.gms.wearable;

public class DataEvent {

    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int type;
    private final DataItem dataItem;

    DataEvent(int type, DataItem dataItem) {
        this.type = type;
        this.dataItem = dataItem;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
