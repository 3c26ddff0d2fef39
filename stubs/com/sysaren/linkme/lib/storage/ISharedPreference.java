// Stand-in for the host's typed preference store (over Android SharedPreferences).
package com.sysaren.linkme.lib.storage;

public interface ISharedPreference {

    boolean get(String key, boolean defValue);

    int get(String key, int defValue);

    long get(String key, long defValue);

    /** The stored value as a String (String.valueOf for other types), or defValue when absent. */
    String get(String key, String defValue);

    /** Stores value by its runtime type (Boolean, Integer, Long, Float, else as a String); null removes. */
    void put(String key, Object value);

    void remove(String key);
}
