/*
 * Holds one device record: a nullable Long id, an int device type and seven strings, with a getter
 * and setter for each field. DevicesBeanDao builds instances through the nine-argument
 * constructor, whose parameter order matches its column order.
 */
package com.torsavik.cosmetology.bean;

public class DevicesBean {
    /**
     * Stays null until the row is inserted, after which the DAO writes the generated key here.
     */
    private Long id;
    private String deviceName;
    private String dName;
    /**
     * Primitive int, so it defaults to 0 on a no-arg instance and is never null when stored.
     */
    private int deviceType;
    private String deviceMac;
    private String uuid_service;
    private String uuid_chara;
    private  String write_uuid_service;
    private  String write_uuid_chara;
    /**
     * Parameter order is the table's column order; reordering it would misplace values read by
     * DevicesBeanDao.readEntity.
     */
    public DevicesBean(Long id, String deviceName, String dName, int deviceType,
            String deviceMac, String uuid_service, String uuid_chara,
            String write_uuid_service, String write_uuid_chara) {
        this.id = id;
        this.deviceName = deviceName;
        this.dName = dName;
        this.deviceType = deviceType;
        this.deviceMac = deviceMac;
        this.uuid_service = uuid_service;
        this.uuid_chara = uuid_chara;
        this.write_uuid_service = write_uuid_service;
        this.write_uuid_chara = write_uuid_chara;
    }
    /**
     * Leaves every String and the id null and the type 0; fields are then filled through setters.
     */
    public DevicesBean() {
    }
    public String getDName() {
        return this.dName;
    }
    public String getDeviceMac() {
        return this.deviceMac;
    }
    public String getDeviceName() {
        return this.deviceName;
    }
    public int getDeviceType() {
        return this.deviceType;
    }
    public Long getId() {
        return this.id;
    }
    public String getUuid_chara() {
        return this.uuid_chara;
    }
    public String getUuid_service() {
        return this.uuid_service;
    }
    public String getWrite_uuid_chara() {
        return this.write_uuid_chara;
    }
    public String getWrite_uuid_service() {
        return this.write_uuid_service;
    }
    public void setDName(String dName) {
        this.dName = dName;
    }
    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setUuid_chara(String uuid_chara) {
        this.uuid_chara = uuid_chara;
    }
    public void setUuid_service(String uuid_service) {
        this.uuid_service = uuid_service;
    }
    public void setWrite_uuid_chara(String write_uuid_chara) {
        this.write_uuid_chara = write_uuid_chara;
    }
    public void setWrite_uuid_service(String write_uuid_service) {
        this.write_uuid_service = write_uuid_service;
    }

}
