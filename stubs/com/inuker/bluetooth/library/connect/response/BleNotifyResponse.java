// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library): notification subscription result and the notified values.
package com.inuker.bluetooth.library.connect.response;

import java.util.UUID;

public interface BleNotifyResponse {
    void onNotify(UUID service, UUID character, byte[] value);

    void onResponse(int code);
}
