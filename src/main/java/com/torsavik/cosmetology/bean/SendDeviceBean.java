/*
 * Bundles a device record, its BLE handle and an integer type into one mutable object, with plain
 * getters and setters that do no checks.
 */
package com.torsavik.cosmetology.bean;

import com.clj.fastble.data.BleDevice;

public class SendDeviceBean {


  private DevicesBean devicesBean;

  private BleDevice bleDevice;

  private int deviceType;


  public BleDevice getBleDevice() {
    return bleDevice;
  }

  public int getDeviceType() {
    return deviceType;
  }

  public DevicesBean getDevicesBean() {
    return devicesBean;
  }

  public void setBleDevice(BleDevice bleDevice) {
    this.bleDevice = bleDevice;
  }

  public void setDeviceType(int deviceType) {
    this.deviceType = deviceType;
  }

  public void setDevicesBean(DevicesBean devicesBean) {
    this.devicesBean = devicesBean;
  }
}
