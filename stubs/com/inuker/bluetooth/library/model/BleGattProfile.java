// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library): the connected device's GATT profile (only printed by the app).
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
    private final String address;

    public BleGattProfile(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "BleGattProfile{" + address + "}";
    }
}
