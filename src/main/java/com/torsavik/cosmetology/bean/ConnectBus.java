/*
 * Carries a BLE device with two integer codes, state and type, as a Parcelable so it can travel in
 * an Intent or Bundle and be rebuilt on the other side. writeToParcel and the Parcel constructor
 * must keep the same order (state, device, type), or the rebuilt object gets mismatched values.
 */
package com.torsavik.cosmetology.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.clj.fastble.data.BleDevice;

/**
 * description：广播传递BleDevice
 */
public class ConnectBus implements Parcelable {

    private BleDevice bleDevice;
    private int state;
    private int type;

    public ConnectBus(BleDevice bleDevice, int state, int type) {
        this.type = type;
        this.state = state;
        this.bleDevice = bleDevice;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
        // The device is written with its own Parcelable code and read back with BleDevice's class
        // loader, which is needed to locate that class.
        dest.writeParcelable(this.bleDevice, flags);
        dest.writeInt(this.type);
    }

    public ConnectBus(Parcel in) {
        this.state = in.readInt();
        this.bleDevice = in.readParcelable(BleDevice.class.getClassLoader());
        this.type = in.readInt();
    }

    /**
     * Android uses this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ConnectBus> CREATOR = new Parcelable.Creator<ConnectBus>() {
        public ConnectBus createFromParcel(Parcel source) {return new ConnectBus(source);}

        public ConnectBus[] newArray(int size) {return new ConnectBus[size];}
    };
}
