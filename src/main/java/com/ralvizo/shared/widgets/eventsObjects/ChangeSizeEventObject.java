/*
 * Carries the old and new text size of one change as an immutable pair: both are fixed in the
 * constructor, with no check on either, and are only read back through the getters.
 */
package com.ralvizo.shared.widgets.eventsObjects;

import com.ralvizo.shared.widgets.PSTextView;

/**
 * Posted when the text size setting is written; views rescale by newSize / oldSize.
 */
public class ChangeSizeEventObject {

    private final PSTextView.TextSizeEnum oldSize;
    private final PSTextView.TextSizeEnum newSize;

    public ChangeSizeEventObject(PSTextView.TextSizeEnum oldSize, PSTextView.TextSizeEnum newSize) {
        this.oldSize = oldSize;
        this.newSize = newSize;
    }

    public PSTextView.TextSizeEnum getOldSize() {
        return oldSize;
    }

    public PSTextView.TextSizeEnum getNewSize() {
        return newSize;
    }
}
