package com.norvorix.ecg.base.ble.model;

/**
 * Holds the version text, which stays null until assigned.
 */
public class VersionData {
    public String version;
}
