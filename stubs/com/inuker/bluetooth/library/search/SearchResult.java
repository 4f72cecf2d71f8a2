// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library): a device found by a scan.
package com.inuker.bluetooth.library.search;

public class SearchResult {
    private final String name;
    private final String address;

    public SearchResult(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** "NULL" when the device has no name. */
    public String getName() {
        return name == null || name.isEmpty() ? "NULL" : name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "SearchResult{name=" + getName() + ", address=" + address + "}";
    }
}
