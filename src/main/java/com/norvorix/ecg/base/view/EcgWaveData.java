package com.norvorix.ecg.base.view;

/**
 * One sample for EcgSurfaceView: the lead (channel key 0..7) and its value after baseline removal.
 */
public class EcgWaveData {
    public int lead;
    public float value;

    public EcgWaveData(int lead, float value) {
        this.lead = lead;
        this.value = value;
    }
}
