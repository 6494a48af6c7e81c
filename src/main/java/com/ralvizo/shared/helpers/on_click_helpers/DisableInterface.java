/*
 * Declares one callback that switches off a click action from outside.
 */
package com.ralvizo.shared.helpers.on_click_helpers;

interface DisableInterface {
    void disableOnClickAction();
}
