/*
 * Pairs an integer type with a list of integer leads; the constructors set nothing, only the list,
 * or both, leaving type at zero and leads null when not given.
 */
package com.norvorix.ecg.report.model;

import java.util.ArrayList;

public class ECGLeadBean {
    public int type;
    public ArrayList<Integer> leads;

    public ECGLeadBean() {
    }

    public ECGLeadBean(ArrayList<Integer> leads) {
        this.leads = leads;
    }

    public ECGLeadBean(int type, ArrayList<Integer> leads) {
        this.type = type;
        this.leads = leads;
    }
}
