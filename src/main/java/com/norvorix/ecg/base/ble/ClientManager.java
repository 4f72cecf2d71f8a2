package com.norvorix.ecg.base.ble;

import com.inuker.bluetooth.library.BluetoothClient;
import com.norvorix.ecg.MyApplication;

/**
 * One BluetoothClient for the whole app, made on first use.
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static synchronized BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(MyApplication.getInstance());
        }
        return mClient;
    }
}
