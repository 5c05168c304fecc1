// Stand-in for Play services' wearable DataMap (the real client needs Google Play services and a
// paired watch): a key/value map carried by data items. Getters answer the type's default (0,
// false, null) for a missing key or a value of another type, as the real one does.
package com.google.android.gms.wearable;

import java.util.HashMap;

public class DataMap {

    private final HashMap<String, Object> values = new HashMap<>();

    public void putAll(DataMap dataMap) {
        values.putAll(dataMap.values);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public float getFloat(String key) {
        Object value = values.get(key);
        return value instanceof Float ? (Float) value : 0f;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
