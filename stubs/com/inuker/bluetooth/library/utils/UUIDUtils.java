// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library): 16-bit UUIDs on the Bluetooth base UUID.
package com.inuker.bluetooth.library.utils;

import java.util.UUID;

public class UUIDUtils {
    public static UUID makeUUID(int uuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", uuid & 0xffff));
    }
}
