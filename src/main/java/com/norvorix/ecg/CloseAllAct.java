package com.norvorix.ecg;

/**
 * EventBus event posted on full logout; every open main screen finishes when it arrives.
 */
public class CloseAllAct {
}
