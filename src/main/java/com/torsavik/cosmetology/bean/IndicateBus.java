package com.torsavik.cosmetology.bean;

/**
 * EventBus event for a notify/indicate subscription: its state (0 success, 1 failure) or a
 * changed value, tagged with the device type and the device mac it came from.
 */
public class IndicateBus {

    private int type;
    private int state;
    private String deviceMac;
    private byte[] characteristicChanged;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public byte[] getCharacteristicChanged() {
        return characteristicChanged;
    }

    public void setCharacteristicChanged(byte[] characteristicChanged) {
        this.characteristicChanged = characteristicChanged;
    }
}
