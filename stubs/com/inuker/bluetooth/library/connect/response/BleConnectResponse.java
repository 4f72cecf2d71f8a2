// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library): connect result; code 0 = success.
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
