// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library): RSSI read result.
package com.inuker.bluetooth.library.connect.response;

public interface BleReadRssiResponse {
    void onResponse(int code, Integer rssi);
}
