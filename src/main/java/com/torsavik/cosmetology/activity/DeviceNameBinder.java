/*
 * Appends the BLE device's name to the caller's builder and stores the builder's whole text,
 * including any earlier contents, as the bean's device name.
 */
package com.torsavik.cosmetology.activity;

import com.clj.fastble.data.BleDevice;
import com.torsavik.cosmetology.bean.DevicesBean;

public abstract class DeviceNameBinder {
    public static void bindDeviceName(BleDevice device, StringBuilder builder, DevicesBean bean) {
        builder.append(device.getName());
        bean.setDeviceName(builder.toString());
    }

}
