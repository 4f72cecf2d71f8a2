package com.norvorix.ecg.bind;

/**
 * EventBus event posted after a device MAC has been bound; the monitor screen then connects.
 */
public class BindSucc {
}
