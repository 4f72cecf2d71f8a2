// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library): connection status listener; status 16 = connected, 32 = disconnected.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
