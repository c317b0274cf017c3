// Stand-in for com.clj.fastble.callback.BleWriteCallback of the FastBle library (no registry serves it):
// the app's callback for writing bytes to a characteristic, answered by the simulated devices in BleManager.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
