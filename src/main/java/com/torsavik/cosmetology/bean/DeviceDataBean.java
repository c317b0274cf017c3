/*
 * Holds one record of paired before and after readings for a device identified by a MAC string,
 * plus a type code and a date string, and can cross process boundaries as a Parcelable. DaoSession
 * registers it with DeviceDataBeanDao, so it is also the entity stored through that DAO. Every
 * reading is an int except the two vision values, which are doubles. The full constructor,
 * writeToParcel and the Parcel constructor each list the fields in their own order, so an added
 * field must be placed consistently in all three.
 */
package com.torsavik.cosmetology.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceDataBean implements Parcelable {
    /**
     * Boxed so it can be null; a null id goes into a Parcel as a single flag byte with no long
     * after it.
     */
    private Long id;
    /**
     * Stored as given, with no format check.
     */
    private String mac;
    /**
     * An opaque type code that is copied through unchanged.
     */
    private int type;
    /**
     * Each before_ field pairs with the after_ field below it; the class keeps both values and
     * computes no difference between them.
     */
    private int before_water;
    private int after_water;
    private int before_elasticity;
    private int after_elasticity;
    private int before_oil;
    private int after_oil;
    private int before_soft;
    private int after_soft;
    private int before_tight;
    private int after_tight;
    private int before_calories;
    private int after_calories;
    private int before_melanin;
    private int after_melanin;
    private int before_fair;
    private int after_fair;
    private int before_fatigue;
    private int after_fatigue;
    /**
     * The only floating-point pair; it is parceled with writeDouble, while every other reading
     * uses writeInt.
     */
    private double before_vision;
    private double after_vision;
    /**
     * Kept as a String, so no date parsing or validation happens here.
     */
    private String date;

    /**
     * Arguments are positional, and here both vision values come before both fatigue values, while
     * the fields and the Parcel layout put fatigue first; callers must follow this parameter
     * order, not the field order.
     */
    public DeviceDataBean(Long id, String mac, int type, int before_water, int after_water,
                          int before_elasticity, int after_elasticity, int before_oil, int after_oil,
                          int before_soft, int after_soft, int before_tight, int after_tight,
                          int before_calories, int after_calories, int before_melanin, int after_melanin,
                          int before_fair, int after_fair, double before_vision, double after_vision,
                          int before_fatigue, int after_fatigue, String date) {
        this.id = id;
        this.mac = mac;
        this.type = type;
        this.before_water = before_water;
        this.after_water = after_water;
        this.before_elasticity = before_elasticity;
        this.after_elasticity = after_elasticity;
        this.before_oil = before_oil;
        this.after_oil = after_oil;
        this.before_soft = before_soft;
        this.after_soft = after_soft;
        this.before_tight = before_tight;
        this.after_tight = after_tight;
        this.before_calories = before_calories;
        this.after_calories = after_calories;
        this.before_melanin = before_melanin;
        this.after_melanin = after_melanin;
        this.before_fair = before_fair;
        this.after_fair = after_fair;
        this.before_vision = before_vision;
        this.after_vision = after_vision;
        this.before_fatigue = before_fatigue;
        this.after_fatigue = after_fatigue;
        this.date = date;
    }

    /**
     * Leaves id, mac and date null and every reading at 0 or 0.0 until setters fill them in.
     */
    public DeviceDataBean() {
    }

    /**
     * These getters and the setters below are plain field access with no range checks, so negative
     * or out-of-scale readings pass through unchanged.
     */
    public int getAfter_calories() {
        return after_calories;
    }

    public int getAfter_elasticity() {
        return after_elasticity;
    }

    public int getAfter_fair() {
        return after_fair;
    }

    public int getAfter_fatigue() {
        return after_fatigue;
    }

    public int getAfter_melanin() {
        return after_melanin;
    }

    public int getAfter_oil() {
        return after_oil;
    }

    public int getAfter_soft() {
        return after_soft;
    }

    public int getAfter_tight() {
        return after_tight;
    }

    public double getAfter_vision() {
        return after_vision;
    }

    public int getAfter_water() {
        return after_water;
    }

    public int getBefore_calories() {
        return before_calories;
    }

    public int getBefore_elasticity() {
        return before_elasticity;
    }

    public int getBefore_fair() {
        return before_fair;
    }

    public int getBefore_fatigue() {
        return before_fatigue;
    }

    public int getBefore_melanin() {
        return before_melanin;
    }

    public int getBefore_oil() {
        return before_oil;
    }

    public int getBefore_soft() {
        return before_soft;
    }

    public int getBefore_tight() {
        return before_tight;
    }

    public double getBefore_vision() {
        return before_vision;
    }

    public int getBefore_water() {
        return before_water;
    }

    public String getDate() {
        return date;
    }

    /**
     * May return null when no id has been set.
     */
    public Long getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public int getType() {
        return type;
    }

    public void setAfter_calories(int after_calories) {
        this.after_calories = after_calories;
    }

    public void setAfter_elasticity(int after_elasticity) {
        this.after_elasticity = after_elasticity;
    }

    public void setAfter_fair(int after_fair) {
        this.after_fair = after_fair;
    }

    public void setAfter_fatigue(int after_fatigue) {
        this.after_fatigue = after_fatigue;
    }

    public void setAfter_melanin(int after_melanin) {
        this.after_melanin = after_melanin;
    }

    public void setAfter_oil(int after_oil) {
        this.after_oil = after_oil;
    }

    public void setAfter_soft(int after_soft) {
        this.after_soft = after_soft;
    }

    public void setAfter_tight(int after_tight) {
        this.after_tight = after_tight;
    }

    public void setAfter_vision(double after_vision) {
        this.after_vision = after_vision;
    }

    public void setAfter_water(int after_water) {
        this.after_water = after_water;
    }

    public void setBefore_calories(int before_calories) {
        this.before_calories = before_calories;
    }

    public void setBefore_elasticity(int before_elasticity) {
        this.before_elasticity = before_elasticity;
    }

    public void setBefore_fair(int before_fair) {
        this.before_fair = before_fair;
    }

    public void setBefore_fatigue(int before_fatigue) {
        this.before_fatigue = before_fatigue;
    }

    public void setBefore_melanin(int before_melanin) {
        this.before_melanin = before_melanin;
    }

    public void setBefore_oil(int before_oil) {
        this.before_oil = before_oil;
    }

    public void setBefore_soft(int before_soft) {
        this.before_soft = before_soft;
    }

    public void setBefore_tight(int before_tight) {
        this.before_tight = before_tight;
    }

    public void setBefore_vision(double before_vision) {
        this.before_vision = before_vision;
    }

    public void setBefore_water(int before_water) {
        this.before_water = before_water;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Accepts null, which writeToParcel encodes as a 0 flag byte.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Presence flag for the nullable id. If id is null, only byte 0 is written; if id is 42,
        // byte 1 and then the long 42 are written. The reader checks this byte before reading a
        // long.
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        // writeString accepts null, so mac and date may be null here and come back null.
        dest.writeString(this.mac);
        dest.writeInt(this.type);
        dest.writeInt(this.before_water);
        dest.writeInt(this.after_water);
        dest.writeInt(this.before_elasticity);
        dest.writeInt(this.after_elasticity);
        dest.writeInt(this.before_oil);
        dest.writeInt(this.after_oil);
        dest.writeInt(this.before_soft);
        dest.writeInt(this.after_soft);
        dest.writeInt(this.before_tight);
        dest.writeInt(this.after_tight);
        dest.writeInt(this.before_calories);
        dest.writeInt(this.after_calories);
        dest.writeInt(this.before_melanin);
        dest.writeInt(this.after_melanin);
        dest.writeInt(this.before_fair);
        dest.writeInt(this.after_fair);
        // Fatigue is written before vision, and the Parcel constructor reads in exactly this
        // sequence; any change on one side must be mirrored on the other.
        dest.writeInt(this.before_fatigue);
        dest.writeInt(this.after_fatigue);
        dest.writeDouble(this.before_vision);
        dest.writeDouble(this.after_vision);
        dest.writeString(this.date);
    }

    public DeviceDataBean(Parcel in) {
        // Reading must mirror writeToParcel step by step; reading the long without checking the
        // flag would shift every later field.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        this.mac = in.readString();
        this.type = in.readInt();
        this.before_water = in.readInt();
        this.after_water = in.readInt();
        this.before_elasticity = in.readInt();
        this.after_elasticity = in.readInt();
        this.before_oil = in.readInt();
        this.after_oil = in.readInt();
        this.before_soft = in.readInt();
        this.after_soft = in.readInt();
        this.before_tight = in.readInt();
        this.after_tight = in.readInt();
        this.before_calories = in.readInt();
        this.after_calories = in.readInt();
        this.before_melanin = in.readInt();
        this.after_melanin = in.readInt();
        this.before_fair = in.readInt();
        this.after_fair = in.readInt();
        this.before_fatigue = in.readInt();
        this.after_fatigue = in.readInt();
        // The vision values are read with readDouble, as they were written; reading them as ints
        // would misalign the date string that follows.
        this.before_vision = in.readDouble();
        this.after_vision = in.readDouble();
        this.date = in.readString();
    }

    /**
     * Android requires this static CREATOR to rebuild DeviceDataBean objects and arrays from a
     * Parcel.
     */
    public static final Creator<DeviceDataBean> CREATOR = new Creator<DeviceDataBean>() {
        @Override
        public DeviceDataBean createFromParcel(Parcel source) {
            return new DeviceDataBean(source);
        }

        @Override
        public DeviceDataBean[] newArray(int size) {
            return new DeviceDataBean[size];
        }
    };
}
