/*
 * Single-method callback passed to Api.doRefreshTokenWork; updateInfo sends its request from
 * onSuccess.
 */
package com.norvorix.ecg.base.api;

public interface RefreshListener {
    void onSuccess();
}
