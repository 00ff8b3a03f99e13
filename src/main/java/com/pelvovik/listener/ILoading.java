package com.pelvovik.listener;

/**
 * A host that can show and hide a loading indicator.
 */
public interface ILoading {

    void showLoading();

    void showLoading(String msg);

    void hideLoading();
}
