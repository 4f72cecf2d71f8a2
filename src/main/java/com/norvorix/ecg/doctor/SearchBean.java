/*
 * Carries one saved search term for the history grid.
 */
package com.norvorix.ecg.doctor;

public class SearchBean {
    public String name;
}
