package com.torsavik.cosmetology.bean;

/**
 * EventBus event for a characteristic read: the bytes read, or null when the read failed.
 */
public class ReadBus {

    private byte[] bytes;

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
