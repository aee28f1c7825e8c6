/*
 * Holds device and channel strings in one lazily created, process-wide instance. Callers fill the
 * Android version, manufacturer and model through setters and read them back for init. The three
 * channel fields have getters only, and nothing in this class assigns them.
 */
package com.elteza.sdk.inner.base;

/**
 * The device and channel details that init reports to the server.
 */
public class InitInfo {

    /**
     * Created on the first getInstance call and shared by every caller.
     */
    private static InitInfo instance;

    private String androidVersion;
    private String manufacturer;
    private String model;
    private String channel_ID;
    private String logicChannel;
    private String u8OldChannel;

    /**
     * Synchronized so that racing first calls cannot create two instances.
     */
    public static synchronized InitInfo getInstance() {
        if (instance == null) {
            instance = new InitInfo();
        }
        return instance;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getChannel_ID() {
        return channel_ID;
    }

    public String getLogicChannel() {
        return logicChannel;
    }

    public String getU8OldChannel() {
        return u8OldChannel;
    }
}
