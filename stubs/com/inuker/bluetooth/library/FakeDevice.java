// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library): the BLE device itself, which a
// run or test controls through the static methods below. It holds the device's state; BluetoothClient
// talks to it. Callbacks to the app always arrive on the Android main thread. Of the app's commands
// it answers the version query (0x16) itself, with VERSION.
package com.inuker.bluetooth.library;

import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FakeDevice {

    /** Device in range (null = none). */
    static String name;
    static String mac;
    static int rssi = -60;
    /** The device's firmware version, as its 0x16 reply gives it. */
    public static final String VERSION = "ECG-V2.1";
    static boolean bluetoothOn = true;
    /** MAC the client is connected to, null when not connected. */
    static String connectedMac;
    static BleNotifyResponse notifyResponse;
    static UUID notifyService;
    static UUID notifyCharacter;
    static final List<byte[]> written = new ArrayList<>();
    /** Registrations made by the app through BluetoothClient (kept by reset()). */
    static final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    static final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    /** Marks the running scan; null when no scan runs. */
    static Object searchToken;
    static com.inuker.bluetooth.library.search.response.SearchResponse searchResponse;

    private FakeDevice() {
    }

    /** Puts a device with this name and MAC in range, so a scan finds it and connect succeeds. */
    public static synchronized void present(String deviceName, String deviceMac) {
        name = deviceName;
        mac = deviceMac;
    }

    /** Takes the device out of range (an open connection stays until dropConnection()). */
    public static synchronized void absent() {
        name = null;
        mac = null;
    }

    /** Switches the phone's Bluetooth adapter; state listeners hear of a change. Off drops the link. */
    public static void setBluetoothOn(final boolean on) {
        final List<BluetoothStateListener> listeners;
        synchronized (FakeDevice.class) {
            if (bluetoothOn == on) {
                return;
            }
            bluetoothOn = on;
            listeners = new ArrayList<>(stateListeners);
        }
        if (!on) {
            dropConnection();
        }
        for (final BluetoothStateListener l : listeners) {
            post(() -> l.onBluetoothStateChanged(on));
        }
    }

    /**
     * Sends one notification (a frame or part of one, as the device would) to the app's notify
     * response. Returns false when nothing is subscribed.
     */
    public static boolean deliver(byte[] frame) {
        final byte[] value = frame.clone();
        final BleNotifyResponse response;
        final UUID service;
        final UUID character;
        synchronized (FakeDevice.class) {
            response = notifyResponse;
            service = notifyService;
            character = notifyCharacter;
        }
        if (response == null) {
            return false;
        }
        post(() -> response.onNotify(service, character, value));
        return true;
    }

    /** Answers a value the app wrote: a version query (AA AA 16 ...) gets the reply AA AA 16 len VERSION xor. */
    static void answer(byte[] value) {
        if (value.length > 2 && value[0] == (byte) 0xAA && value[1] == (byte) 0xAA && value[2] == 0x16) {
            byte[] text = VERSION.getBytes();
            byte[] f = new byte[text.length + 5];
            f[0] = f[1] = (byte) 0xAA;
            f[2] = 0x16;
            f[3] = (byte) text.length;
            System.arraycopy(text, 0, f, 4, text.length);
            for (int i = 2; i < f.length - 1; i++) {
                f[f.length - 1] ^= f[i];
            }
            deliver(f);
        }
    }

    /** Copies of every value the app wrote, in order. */
    public static synchronized List<byte[]> written() {
        List<byte[]> copy = new ArrayList<>();
        for (byte[] b : written) {
            copy.add(b.clone());
        }
        return copy;
    }

    public static synchronized void clearWritten() {
        written.clear();
    }

    public static synchronized boolean isConnected() {
        return connectedMac != null;
    }

    /** The device drops the link: listeners of its MAC get status 32. */
    public static void dropConnection() {
        String lost;
        synchronized (FakeDevice.class) {
            lost = connectedMac;
        }
        if (lost != null) {
            disconnect(lost);
        }
    }

    /** Back to no device, adapter on, nothing connected or written. */
    public static synchronized void reset() {
        name = null;
        mac = null;
        rssi = -60;
        bluetoothOn = true;
        connectedMac = null;
        notifyResponse = null;
        written.clear();
        searchToken = null;
        searchResponse = null;
    }

    static void disconnect(String address) {
        synchronized (FakeDevice.class) {
            if (connectedMac == null || !connectedMac.equals(address)) {
                return;
            }
            connectedMac = null;
            notifyResponse = null;
        }
        postStatus(address, 32);
    }

    static void postStatus(final String address, final int status) {
        List<BleConnectStatusListener> listeners;
        synchronized (FakeDevice.class) {
            List<BleConnectStatusListener> list = statusListeners.get(address);
            listeners = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (final BleConnectStatusListener l : listeners) {
            post(() -> l.onConnectStatusChanged(address, status));
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
