/*
 * Receives whichever attachment source the user picked in the selection dialog.
 */
package com.ralvizo.chat.activities.chat.handlers;

public interface SelectAttachmentSourceFragmentHandler {
    void selectImageFromGallery();

    void captureImageFromCamera();

    void selectFileFromSecureStorage();
}
