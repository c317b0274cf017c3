// Stand-in for com.clj.fastble.callback.BleIndicateCallback of the FastBle library (no registry serves it):
// the app's callback for indications of a characteristic, answered by the simulated devices in BleManager.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleIndicateCallback {

    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
