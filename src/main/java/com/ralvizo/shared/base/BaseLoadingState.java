/*
 * Keeps one loading flag and writes it to, and reads it back from, a Bundle under one fixed key; a
 * Bundle lacking that key restores the flag as false.
 */
package com.ralvizo.shared.base;

import android.os.Bundle;

public class BaseLoadingState implements BaseState {

    private final String DATA_LOADING_BUNDLE_KEY = "DATA_LOADING_BUNDLE_KEY";

    public boolean isDataLoading = false;

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putBoolean(DATA_LOADING_BUNDLE_KEY, isDataLoading);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        isDataLoading = savedInstanceState.getBoolean(DATA_LOADING_BUNDLE_KEY);
    }
}
