// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library): write result; code 0 = success.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
