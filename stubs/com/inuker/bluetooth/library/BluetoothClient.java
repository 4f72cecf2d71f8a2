// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library): the BLE client. It scans for,
// connects to, subscribes to and writes to the device that FakeDevice stands in for. Codes: 0 =
// success, -1 = failed; connect status 16 = connected, 32 = disconnected. Callbacks on the main thread.
package com.inuker.bluetooth.library;

import android.content.Context;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadRssiResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothClient {

    /**
     * The context is ignored in this stub, unlike the library, which builds its client from it.
     */
    public BluetoothClient(Context context) {
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        synchronized (FakeDevice.class) {
            if (!FakeDevice.stateListeners.contains(listener)) {
                FakeDevice.stateListeners.add(listener);
            }
        }
    }

    public boolean isBluetoothOpened() {
        synchronized (FakeDevice.class) {
            return FakeDevice.bluetoothOn;
        }
    }

    /**
     * Always returns true and switches the fake adapter on at once. The library asks the system
     * adapter to enable, which can refuse and completes later.
     */
    public boolean openBluetooth() {
        FakeDevice.setBluetoothOn(true);
        return true;
    }

    /** Finds the device in range (if the adapter is on); ends with onSearchStopped after the duration. */
    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        final Object token = new Object();
        final SearchResult found;
        synchronized (FakeDevice.class) {
            FakeDevice.searchToken = token;
            FakeDevice.searchResponse = response;
            found = FakeDevice.bluetoothOn && FakeDevice.mac != null
                    ? new SearchResult(FakeDevice.name, FakeDevice.mac) : null;
        }
        FakeDevice.post(() -> {
            response.onSearchStarted();
            if (found != null && isSearching(token)) {
                response.onDeviceFounded(found);
            }
        });
        FakeDevice.postDelayed(() -> {
            synchronized (FakeDevice.class) {
                if (FakeDevice.searchToken != token) {
                    return;
                }
                FakeDevice.searchToken = null;
                FakeDevice.searchResponse = null;
            }
            response.onSearchStopped();
        }, request.getDuration());
    }

    /** Ends a running scan early with onSearchCanceled. */
    public void stopSearch() {
        final SearchResponse response;
        synchronized (FakeDevice.class) {
            if (FakeDevice.searchToken == null) {
                return;
            }
            response = FakeDevice.searchResponse;
            FakeDevice.searchToken = null;
            FakeDevice.searchResponse = null;
        }
        FakeDevice.post(response::onSearchCanceled);
    }

    private static boolean isSearching(Object token) {
        synchronized (FakeDevice.class) {
            return FakeDevice.searchToken == token;
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        synchronized (FakeDevice.class) {
            List<BleConnectStatusListener> list = FakeDevice.statusListeners.get(mac);
            if (list == null) {
                list = new ArrayList<>();
                FakeDevice.statusListeners.put(mac, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        synchronized (FakeDevice.class) {
            List<BleConnectStatusListener> list = FakeDevice.statusListeners.get(mac);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /** Succeeds when the adapter is on and the device in range has this MAC. */
    public void connect(final String mac, final BleConnectResponse response) {
        final boolean ok;
        synchronized (FakeDevice.class) {
            ok = FakeDevice.bluetoothOn && mac.equals(FakeDevice.mac);
            if (ok) {
                FakeDevice.connectedMac = mac;
            }
        }
        if (ok) {
            FakeDevice.postStatus(mac, 16);
        }
        FakeDevice.post(() -> response.onResponse(ok ? 0 : -1, ok ? new BleGattProfile(mac) : null));
    }

    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        final boolean ok;
        synchronized (FakeDevice.class) {
            ok = mac.equals(FakeDevice.connectedMac);
            if (ok) {
                FakeDevice.notifyResponse = response;
                FakeDevice.notifyService = service;
                FakeDevice.notifyCharacter = character;
            }
        }
        FakeDevice.post(() -> response.onResponse(ok ? 0 : -1));
    }

    /** Hands the value to the connected device, which records it (and answers a version query). */
    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        final boolean ok;
        synchronized (FakeDevice.class) {
            ok = mac.equals(FakeDevice.connectedMac);
            if (ok) {
                FakeDevice.written.add(value.clone());
            }
        }
        if (ok) {
            FakeDevice.answer(value);
        }
        FakeDevice.post(() -> response.onResponse(ok ? 0 : -1));
    }

    public void readRssi(String mac, final BleReadRssiResponse response) {
        final boolean ok;
        final int rssi;
        synchronized (FakeDevice.class) {
            ok = mac.equals(FakeDevice.connectedMac);
            rssi = FakeDevice.rssi;
        }
        FakeDevice.post(() -> response.onResponse(ok ? 0 : -1, ok ? rssi : null));
    }

    public void disconnect(String mac) {
        FakeDevice.disconnect(mac);
    }
}
