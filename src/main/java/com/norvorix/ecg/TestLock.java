package com.norvorix.ecg;

/**
 * Created once by MainActivity; holds nothing.
 */
public class TestLock {
}
