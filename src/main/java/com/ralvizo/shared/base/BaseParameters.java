/*
 * Contract for objects that fill their own fields from a Bundle.
 */
package com.ralvizo.shared.base;

import android.os.Bundle;

public interface BaseParameters {

    void load(Bundle bundle);
}
