/*
 * Wraps the FastBle BleManager behind a lazily created singleton of its own and turns each
 * connect, write, read, notify and indicate callback into an EventBus event instead of returning
 * results to the caller. Connection changes are posted sticky as ConnectBus, so a subscriber that
 * registers later still receives the latest state. The other operations post ordinary events that
 * only current subscribers see. Callers pass service and characteristic UUID strings on every
 * call. The only instance state is the GATT handle from the most recent connectBle call and a
 * characteristic chosen by getUUID.
 */
package com.torsavik.cosmetology.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.bean.ReadBus;
import com.torsavik.cosmetology.bean.WriteBus;
import com.torsavik.cosmetology.utils.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 蓝牙管理类
 */
public class BluetoothManage {

    /**
     * volatile is needed for the double-checked locking below, so another thread can never see the
     * reference before the constructor has finished.
     */
    private volatile static BluetoothManage mSingleInstance;

    private BluetoothManage() {
    }

    //创建实例对象工厂，通过这个方法获取出一个蓝牙实例
    public static BluetoothManage getInstance() {
        // The outer check avoids taking the lock once the instance exists. The inner check stops
        // two threads that both saw null from each creating an instance.
        if (mSingleInstance == null) {
            synchronized (BluetoothManage.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new BluetoothManage();
                }
            }
        }
        return mSingleInstance;
    }

    /**
     * Overwritten by every connectBle call, so it refers only to the last connection attempt;
     * getUUID is its only reader here.
     */
    private BluetoothGatt bluetoothGatt;

    private BluetoothGattCharacteristic characteristic;

    /**
     * 连接蓝牙设备
     *
     * @param mac 设备mac地址
     */
    public void connectBle(String mac, final int type) {
        // The state code in each ConnectBus is 1 for connect started, 0 for failed, 2 for
        // connected and 3 for disconnected. The caller's type is passed through unchanged so
        // subscribers can tell requests apart.
        bluetoothGatt = BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                // No BleDevice is available yet at this stage, so the event carries null.
                EventBus.getDefault().postSticky(new ConnectBus(null, 1, type));
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                EventBus.getDefault().postSticky(new ConnectBus(bleDevice, 0, type));
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                EventBus.getDefault().postSticky(new ConnectBus(bleDevice, 2, type));
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Posted for both user-initiated and link-lost disconnects, because
                // isActiveDisConnected is not passed on.
                EventBus.getDefault().postSticky(new ConnectBus(bleDevice, 3, type));
            }
        });
    }

    /**
     * 断开所有的蓝牙
     */
    public void disConnect() {
        // Disconnects every device the library reports as connected, including ones not connected
        // through connectBle.
        List<BleDevice> bleDeviceList = BleManager.getInstance().getAllConnectedDevice();
        for (BleDevice bleDevice : bleDeviceList) {
            BleManager.getInstance().disconnect(bleDevice);
        }
    }

    /**
     * 设置需要连接或扫描连接的设备
     *
     * @param deviceNames 要扫描的设备名称
     */
    public void scanConfig(String[] deviceNames) {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                // 只扫描指定名称的设备
                .setDeviceName(true, deviceNames)
                // 连接时的autoConnect参数
                .setAutoConnect(false)
                // 扫描超时时间
                .setScanTimeOut(0)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * MACs are matched with exact, case-sensitive equals. Strings that match no connected device
     * are ignored, and a MAC listed twice calls disconnect twice on the same device.
     */
    public void disConnect(String... mac) {
        for (BleDevice bleDevice : BleManager.getInstance().getAllConnectedDevice()) {
            for (String s : mac) {
                if (bleDevice.getMac().equals(s)) {
                    BleManager.getInstance().disconnect(bleDevice);
                }
            }
        }
    }

    /**
     * Both callbacks are empty, so neither the MTU actually granted nor a failure reaches any
     * caller or event.
     */
    public void setMtu(BleDevice device) {
        //设置mtu为23（每包20字节数据）
        BleManager.getInstance().setMtu(device, 23, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
            }

            @Override
            public void onMtuChanged(int mtu) {
            }
        });
    }

    /**
     * Logs every service and characteristic UUID. It keeps the first characteristic of the last
     * service visited and enables notification on it. Each service must have at least one
     * characteristic, or get(0) throws. If there are no services, the previous characteristic
     * value is used.
     */
    private void getUUID() {
        if (bluetoothGatt != null) {
            List<BluetoothGattService> serviceList = bluetoothGatt.getServices();
            for (BluetoothGattService bluetoothGattService : serviceList) {
                Log.e("uuid_service", bluetoothGattService.getUuid() + "\n");
                List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                characteristic = characteristics.get(0);
                for (BluetoothGattCharacteristic cha : characteristics) {
                    cha.getDescriptor(cha.getUuid());
                    Log.e("uuid_chara", cha.getUuid() + "");
                }
            }
            bluetoothGatt.setCharacteristicNotification(characteristic, true);
        }
    }

    /**
     * Posts WriteBus with state 0 on success and 1 on failure. The current, total and justWrite
     * values are dropped, so a subscriber learns only the outcome, not which part of the data was
     * written.
     */
    public void write(BleDevice device, String uuid_services, String uuid_write, byte[] data) {
        BleManager.getInstance().write(
                device,
                uuid_services,
                uuid_write,
                data,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        WriteBus writeBus = new WriteBus();
                        writeBus.setState(0);
                        EventBus.getDefault().post(writeBus);
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        WriteBus writeBus = new WriteBus();
                        writeBus.setState(1);
                        EventBus.getDefault().post(writeBus);
                    }
                });
    }

    /**
     * On failure the ReadBus carries null bytes, so subscribers must treat null as the failure
     * signal.
     */
    public void read(BleDevice device, String uuid_service, String uuid_chara) {
        BleManager.getInstance().read(
                device,
                uuid_service,
                uuid_chara,
                new BleReadCallback() {

                    @Override
                    public void onReadSuccess(final byte[] data) {
                        ReadBus readBus = new ReadBus();
                        readBus.setBytes(data);
                        EventBus.getDefault().post(readBus);
                    }

                    @Override
                    public void onReadFailure(final BleException exception) {
                        ReadBus readBus = new ReadBus();
                        readBus.setBytes(null);
                        EventBus.getDefault().post(readBus);
                    }
                });
    }

    /**
     * Subscription outcome posts IndicateBus with state 0 for success or 1 for failure. Each
     * incoming value posts another IndicateBus carrying the device MAC and payload but no state.
     * Every event echoes the caller's type.
     */
    public void notify(BleDevice device, String uuid_service, String uuid_chara, int type) {
        BleManager.getInstance().notify(
                device,
                uuid_service,
                uuid_chara,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess( ) {
                        IndicateBus indicateBus= new IndicateBus();
                        indicateBus.setType(type);
                        indicateBus.setState(0);
                        EventBus.getDefault().post(indicateBus);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        IndicateBus indicateBus= new IndicateBus();
                        indicateBus.setType(type);
                        indicateBus.setState(1);
                        EventBus.getDefault().post(indicateBus);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        IndicateBus indicateBus= new IndicateBus();
                        indicateBus.setType(type);
                        indicateBus.setDeviceMac(device.getMac());
                        indicateBus.setCharacteristicChanged(data);
                        EventBus.getDefault().post(indicateBus);
                    }
                });
    }

    /**
     * Ends the subscription that notify set up for the same device, service and characteristic.
     */
    public void stopNotify(BleDevice device, String uuid_service, String uuid_chara) {
        BleManager.getInstance().stopNotify(device, uuid_service, uuid_chara);
    }

    /**
     * Posts the same IndicateBus events as notify, so a subscriber can tell indicate results from
     * notify results only if the caller passes a different type.
     */
    public void indicate(BleDevice device, String uuid_service, String uuid_chara, int type) {
        BleManager.getInstance().indicate(
                device, uuid_service, uuid_chara,
                new BleIndicateCallback() {
                    @Override
                    public void onIndicateSuccess() {
                        Log.e("indicate", "success");
                        IndicateBus indicateBus= new IndicateBus();
                        indicateBus.setType(type);
                        indicateBus.setState(0);
                        EventBus.getDefault().post(indicateBus);
                    }

                    @Override
                    public void onIndicateFailure(BleException exception) {
                        Log.e("indicate", "fail");

                        IndicateBus indicateBus= new IndicateBus();
                        indicateBus.setType(type);
                        indicateBus.setState(1);
                        EventBus.getDefault().post(indicateBus);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        IndicateBus indicateBus= new IndicateBus();
                        indicateBus.setType(type);
                        indicateBus.setCharacteristicChanged(data);
                        indicateBus.setDeviceMac(device.getMac());
                        EventBus.getDefault().post(indicateBus);
                    }
                });
    }

    /**
     * Ends the subscription that indicate set up for the same device, service and characteristic.
     */
    public void stopIndicate(BleDevice device, String uuid_service, String uuid_chara) {
        BleManager.getInstance().stopIndicate(device, uuid_service, uuid_chara);
    }
}
