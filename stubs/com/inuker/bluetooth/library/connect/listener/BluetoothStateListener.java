// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library): adapter on/off listener.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BluetoothStateListener {
    public abstract void onBluetoothStateChanged(boolean openOrClosed);
}
