// Stand-in for com.clj.fastble.exception.BleException of the FastBle library (no registry serves it):
// why a BLE operation on a simulated device failed, handed to the failure callbacks.
package com.clj.fastble.exception;

public class BleException {

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "' }";
    }
}
