/*
 * Wraps one DevicesBean so it can be passed as a single event object; the bean stays null until it
 * is set.
 */
package com.torsavik.cosmetology.bean;

/**
 * description：广播传递devicesBean
 */
public class DelDeviceBus {

    private DevicesBean devicesBean;

    public DevicesBean getDevicesBean() {
        return devicesBean;
    }

    public void setDevicesBean(DevicesBean devicesBean) {
        this.devicesBean = devicesBean;
    }
}
