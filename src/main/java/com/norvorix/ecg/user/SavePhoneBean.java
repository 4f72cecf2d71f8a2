/*
 * Serializable holder for a list of strings, which starts empty.
 */
package com.norvorix.ecg.user;

import java.io.Serializable;
import java.util.ArrayList;

public class SavePhoneBean implements Serializable {
    public ArrayList<String> data = new ArrayList<String>();
}
