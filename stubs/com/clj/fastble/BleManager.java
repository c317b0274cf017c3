// Stand-in for com.clj.fastble.BleManager of the FastBle library (no registry serves it).
// It stands in for the library and for the devices as well: the devices are simulated, each a
// name and a MAC put in range through SimulatedDevices. Scans, connects, writes, reads,
// notifications and indications reach those devices; state changes at the call, and the
// callbacks come on the main thread.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BleManager {

    private static final String TAG = "FastBle";

    private static final BleManager INSTANCE = new BleManager();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** A simulated device in range; link is set while the app is connected to it. */
    private static class Device {
        String name;
        final String mac;
        final List<byte[]> written = new ArrayList<>();
        byte[] readValue = new byte[0];
        BleDevice link;
        BleGattCallback gattCallback;
        final Map<String, BleNotifyCallback> notifies = new LinkedHashMap<>();
        final Map<String, BleIndicateCallback> indicates = new LinkedHashMap<>();

        Device(String name, String mac) {
            this.name = name;
            this.mac = mac;
        }
    }

    private static class Scan {
        final BleScanCallback callback;
        final List<BleDevice> found = new ArrayList<>();

        Scan(BleScanCallback callback) {
            this.callback = callback;
        }
    }

    private final Map<String, Device> inRange = new LinkedHashMap<>();
    private boolean bluetoothEnabled = true;
    private Application context;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long operateTimeout;
    private BleScanRuleConfig scanRule;
    private Scan scan;

    private BleManager() {
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /** A connect that finds no device is tried again count times, interval ms apart, before it fails. */
    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    /** Kept for the library's sake: a simulated device answers at once, so no operation waits this long. */
    public BleManager setOperateTimeout(long timeout) {
        operateTimeout = timeout;
        return this;
    }

    public synchronized boolean isBlueEnable() {
        return bluetoothEnabled;
    }

    /**
     * Only sets the flag, so Bluetooth is on at once; FastBle asks the system adapter to turn
     * Bluetooth on, and that happens later.
     */
    public synchronized void enableBluetooth() {
        bluetoothEnabled = true;
    }

    public synchronized void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public synchronized void scan(BleScanCallback callback) {
        if (!bluetoothEnabled || scan != null) {
            post(() -> callback.onScanStarted(false));
            return;
        }
        final Scan current = new Scan(callback);
        scan = current;
        log("scan");
        post(() -> callback.onScanStarted(true));
        for (Device device : inRange.values()) {
            if (matches(device.name)) {
                BleDevice found = new BleDevice(device.name, device.mac);
                post(() -> {
                    if (isCurrent(current)) {
                        current.found.add(found);
                        callback.onScanning(found);
                    }
                });
            }
        }
        // With no scan rule the timeout is 0, so the scan ends right after its devices are
        // reported; FastBle's BleScanRuleConfig scans for 10 seconds when no timeout is set.
        long timeOut = scanRule == null ? 0 : scanRule.getScanTimeOut();
        main().postDelayed(() -> {
            if (isCurrent(current)) {
                endScan();
            }
        }, timeOut);
    }

    public synchronized void cancelScan() {
        if (scan != null) {
            endScan();
        }
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        log("connect " + mac);
        post(callback::onStartConnect);
        tryConnect(mac, callback, 0);
        // Always null here, and onConnectSuccess gets a null gatt too; FastBle returns the
        // device's BluetoothGatt and passes it to the callback.
        return null;
    }

    public synchronized void disconnect(BleDevice bleDevice) {
        Device device = linked(bleDevice);
        if (device != null) {
            log("disconnect " + device.mac);
            unlink(device, true);
        }
    }

    public synchronized List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Device device : inRange.values()) {
            if (device.link != null) {
                list.add(device.link);
            }
        }
        return list;
    }

    public synchronized void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        if (linked(bleDevice) == null) {
            post(() -> callback.onSetMTUFailure(notConnected()));
        } else {
            // Any mtu is reported as set; FastBle fails a request above 512 or below 23 through
            // onSetMTUFailure.
            post(() -> callback.onMtuChanged(mtu));
        }
    }

    public synchronized void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data,
                                   BleWriteCallback callback) {
        Device device = linked(bleDevice);
        if (device == null) {
            post(() -> callback.onWriteFailure(notConnected()));
            return;
        }
        // The service and characteristic UUIDs are ignored here, as in read, notify and indicate,
        // so any pair reaches the device; FastBle fails the operation when the characteristic is
        // not found.
        byte[] frame = data.clone();
        device.written.add(frame);
        log("write " + device.mac + " " + frame.length + " bytes");
        // The whole frame is reported as packet 1 of 1; FastBle by default splits data longer than
        // 20 bytes into packets and calls onWriteSuccess once per packet.
        post(() -> callback.onWriteSuccess(1, 1, frame));
    }

    public synchronized void read(BleDevice bleDevice, String uuid_service, String uuid_read,
                                  BleReadCallback callback) {
        Device device = linked(bleDevice);
        if (device == null) {
            post(() -> callback.onReadFailure(notConnected()));
            return;
        }
        byte[] value = device.readValue.clone();
        post(() -> callback.onReadSuccess(value));
    }

    public synchronized void notify(BleDevice bleDevice, String uuid_service, String uuid_notify,
                                    BleNotifyCallback callback) {
        Device device = linked(bleDevice);
        if (device == null) {
            post(() -> callback.onNotifyFailure(notConnected()));
            return;
        }
        device.notifies.put(uuid_service + "/" + uuid_notify, callback);
        post(callback::onNotifySuccess);
    }

    public synchronized boolean stopNotify(BleDevice bleDevice, String uuid_service, String uuid_notify) {
        Device device = linked(bleDevice);
        return device != null && device.notifies.remove(uuid_service + "/" + uuid_notify) != null;
    }

    public synchronized void indicate(BleDevice bleDevice, String uuid_service, String uuid_indicate,
                                      BleIndicateCallback callback) {
        Device device = linked(bleDevice);
        if (device == null) {
            post(() -> callback.onIndicateFailure(notConnected()));
            return;
        }
        device.indicates.put(uuid_service + "/" + uuid_indicate, callback);
        post(callback::onIndicateSuccess);
    }

    public synchronized boolean stopIndicate(BleDevice bleDevice, String uuid_service, String uuid_indicate) {
        Device device = linked(bleDevice);
        return device != null && device.indicates.remove(uuid_service + "/" + uuid_indicate) != null;
    }

    // ---- the devices' side, reached through SimulatedDevices ----

    synchronized void putInRange(String name, String mac) {
        Device device = inRange.get(mac);
        if (device == null) {
            inRange.put(mac, new Device(name, mac));
        } else {
            device.name = name;
        }
    }

    synchronized void outOfRange(String mac) {
        dropLink(mac);
        inRange.remove(mac);
    }

    synchronized void dropLink(String mac) {
        Device device = inRange.get(mac);
        if (device != null && device.link != null) {
            log("link lost " + mac);
            unlink(device, false);
        }
    }

    synchronized List<byte[]> written(String mac) {
        Device device = inRange.get(mac);
        List<byte[]> frames = new ArrayList<>();
        if (device != null) {
            for (byte[] frame : device.written) {
                frames.add(frame.clone());
            }
        }
        return frames;
    }

    synchronized void clearWritten(String mac) {
        Device device = inRange.get(mac);
        if (device != null) {
            device.written.clear();
        }
    }

    synchronized void setReadValue(String mac, byte[] value) {
        Device device = inRange.get(mac);
        if (device != null) {
            device.readValue = value.clone();
        }
    }

    synchronized int send(String mac, byte[] frame) {
        Device device = inRange.get(mac);
        if (device == null || device.link == null) {
            return 0;
        }
        for (BleNotifyCallback callback : device.notifies.values()) {
            byte[] data = frame.clone();
            post(() -> callback.onCharacteristicChanged(data));
        }
        for (BleIndicateCallback callback : device.indicates.values()) {
            byte[] data = frame.clone();
            post(() -> callback.onCharacteristicChanged(data));
        }
        return device.notifies.size() + device.indicates.size();
    }

    synchronized void setBluetoothEnabled(boolean enabled) {
        bluetoothEnabled = enabled;
        if (!enabled) {
            for (Device device : inRange.values()) {
                if (device.link != null) {
                    unlink(device, false);
                }
            }
        }
    }

    synchronized void reset() {
        inRange.clear();
        scan = null;
        scanRule = null;
        bluetoothEnabled = true;
    }

    // ---- internals ----

    private void tryConnect(String mac, BleGattCallback callback, int attempt) {
        BleDevice link = null;
        synchronized (this) {
            Device device = bluetoothEnabled ? inRange.get(mac) : null;
            if (device != null) {
                if (device.link == null) {
                    device.link = new BleDevice(device.name, mac);
                }
                device.gattCallback = callback;
                link = device.link;
            }
        }
        if (link != null) {
            BleDevice connected = link;
            post(() -> callback.onConnectSuccess(connected, null, 0));
        } else if (attempt < reConnectCount) {
            main().postDelayed(() -> tryConnect(mac, callback, attempt + 1), reConnectInterval);
        } else {
            log("connect failed " + mac);
            post(() -> callback.onConnectFail(new BleDevice(null, mac),
                    new BleException(BluetoothGatt.GATT_FAILURE, "no device " + mac + " in range")));
        }
    }

    /** The device in range that the app is connected to under this device's MAC, or null. */
    private Device linked(BleDevice bleDevice) {
        Device device = bleDevice == null ? null : inRange.get(bleDevice.getMac());
        return device != null && device.link != null ? device : null;
    }

    private void unlink(Device device, boolean active) {
        BleDevice link = device.link;
        BleGattCallback callback = device.gattCallback;
        device.link = null;
        device.gattCallback = null;
        device.notifies.clear();
        device.indicates.clear();
        post(() -> callback.onDisConnected(active, link, null, 0));
    }

    private boolean matches(String deviceName) {
        String[] names = scanRule == null ? null : scanRule.getDeviceNames();
        if (names == null || names.length == 0) {
            return true;
        }
        for (String name : names) {
            if (name == null || name.trim().isEmpty()) {
                return true;
            }
            if (deviceName != null && (scanRule.isFuzzy() ? deviceName.contains(name) : deviceName.equals(name))) {
                return true;
            }
        }
        return false;
    }

    private synchronized boolean isCurrent(Scan current) {
        return scan == current;
    }

    private void endScan() {
        Scan ended = scan;
        scan = null;
        log("scan finished");
        post(() -> ended.callback.onScanFinished(ended.found));
    }

    private static BleException notConnected() {
        return new BleException(BluetoothGatt.GATT_FAILURE, "This device is not connected");
    }

    private void log(String message) {
        if (log) {
            Log.d(TAG, message);
        }
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static void post(Runnable runnable) {
        main().post(runnable);
    }
}
