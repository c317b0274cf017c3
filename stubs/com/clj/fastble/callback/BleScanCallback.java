// Stand-in for com.clj.fastble.callback.BleScanCallback of the FastBle library (no registry serves it):
// the app's callback for a scan for devices in range, answered by the simulated devices in BleManager.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
