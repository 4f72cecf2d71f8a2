package com.norvorix.ecg.user;

import com.norvorix.ecg.doctor.MoreActivity2;

/**
 * The patient's "more" screen is the same settings screen as the doctor's.
 */
public class MoreActivity extends MoreActivity2 {
}
