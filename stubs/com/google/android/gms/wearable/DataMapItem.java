// Stand-in for Play services' wearable DataMapItem (the real client needs Google Play services and
// a paired watch): reads a DataItem's DataMap. Each call gives a fresh copy, as the real one
// parses the item's bytes.
package com.google.android.gms.wearable;

public class DataMapItem {

    private final DataMap dataMap = new DataMap();

    private DataMapItem(DataItem item) {
        dataMap.putAll(item.dataMap);
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item);
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
