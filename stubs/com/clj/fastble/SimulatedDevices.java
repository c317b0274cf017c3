// Part of the stand-in for the FastBle library (no registry serves it): the simulated devices'
// own side, for the app's start program and tests only; the app never calls it. The app reaches
// these devices through BleManager.
package com.clj.fastble;

import java.util.List;

public final class SimulatedDevices {

    private SimulatedDevices() {
    }

    /** Puts a device in range (or renames the one with this MAC); scans find it and connects reach it. */
    public static void putInRange(String name, String mac) {
        BleManager.getInstance().putInRange(name, mac);
    }

    /** Takes the device out of range; a link the app holds to it is lost, see dropLink. */
    public static void outOfRange(String mac) {
        BleManager.getInstance().outOfRange(mac);
    }

    /**
     * The device drops the app's link but stays in range: the app's BleGattCallback gets
     * onDisConnected(false, device, null, 0) and its notify/indicate registrations end.
     */
    public static void dropLink(String mac) {
        BleManager.getInstance().dropLink(mac);
    }

    /** Copies of the frames the app wrote to the device, oldest first (empty for an unknown MAC). */
    public static List<byte[]> written(String mac) {
        return BleManager.getInstance().written(mac);
    }

    public static void clearWritten(String mac) {
        BleManager.getInstance().clearWritten(mac);
    }

    /** The bytes the app's next reads of the device get (an empty array until set). */
    public static void setReadValue(String mac, byte[] value) {
        BleManager.getInstance().setReadValue(mac, value);
    }

    /**
     * The device sends a frame: every notify and indicate callback the app registered on it gets
     * onCharacteristicChanged(frame). Returns how many callbacks it reaches (0 when not connected).
     */
    public static int send(String mac, byte[] frame) {
        return BleManager.getInstance().send(mac, frame);
    }

    /** Turns the phone's Bluetooth on or off; off drops every link, fails scans and connects. */
    public static void setBluetoothEnabled(boolean enabled) {
        BleManager.getInstance().setBluetoothEnabled(enabled);
    }

    /** No devices in range, no scan rule, Bluetooth on: for a test to start from. */
    public static void reset() {
        BleManager.getInstance().reset();
    }
}
