package com.obbetia.connect.healthmanager.core.json;

/**
 * One app configuration entry (Type, Key, Value) from the sync download (Gson target; field names
 * are the JSON keys and the AppConfig columns).
 */
public class AppConfig {

    private int AppConfigID;
    private String Type;
    private String Key;
    private String Value;
    private boolean IsDeleted;

    public int getAppConfigID() {
        return AppConfigID;
    }

    public String getType() {
        return Type;
    }

    public String getKey() {
        return Key;
    }

    public String getValue() {
        return Value;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }
}
