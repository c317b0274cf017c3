// Stand-in for com.clj.fastble.callback.BleMtuChangedCallback of the FastBle library (no registry serves it):
// the app's callback for an MTU request, answered by the simulated devices in BleManager.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
