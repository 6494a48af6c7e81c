/*
 * Contract for objects that save their state into a Bundle and restore it.
 */
package com.ralvizo.shared.base;

import android.os.Bundle;

public interface BaseState {

    void saveInstanceState(Bundle outState);

    void restoreInstanceState(Bundle savedInstanceState);
}
