/*
 * Describes one tab: a name and two integer image resources, one for the normal state and one for
 * the selected state.
 */
package com.norvorix.ecg.report.model;

public class TabModel {
    public String name;
    public int imgRes;
    public int imgResSelect;
}
