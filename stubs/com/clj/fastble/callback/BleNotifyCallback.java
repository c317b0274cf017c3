// Stand-in for com.clj.fastble.callback.BleNotifyCallback of the FastBle library (no registry serves it):
// the app's callback for notifications of a characteristic, answered by the simulated devices in BleManager.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
