// Stand-in for com.clj.fastble.callback.BleReadCallback of the FastBle library (no registry serves it):
// the app's callback for reading a characteristic, answered by the simulated devices in BleManager.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
