/*
 * Declares one callback signalling that a started click action has finished.
 */
package com.ralvizo.shared.helpers.on_click_helpers;

interface OnActionDoneInterface {
    void onActionDone();
}
