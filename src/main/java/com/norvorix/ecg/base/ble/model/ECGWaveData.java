/*
 * Carries lists of float samples keyed by integer, plus battery level and heart rate.
 */
package com.norvorix.ecg.base.ble.model;

import java.util.ArrayList;
import java.util.Map;

public class ECGWaveData {
    public Map<Integer, ArrayList<Float>> maps;
    /**
     * With this constructor, maps stays null until it is assigned.
     */
    public ECGWaveData() {

    }
    public ECGWaveData(Map<Integer, ArrayList<Float>> maps) {
        this.maps = maps;
    }
    public int batteryLevel;
    public int heartRate;
}
