package belrilor.ralvizo.com.belrilor.screens.contactDetail;

import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;

/**
 * Handler for contact detail
 */
public interface ContactDetailHandler {
    /**
     * Fire up the chat activity with users
     */
    public void startChatActivity(OnClickHelper onClickHelper, OnClickHelper onStartChatClick);

    /**
     * start call activity
     */
    public void startCallActivity(OnClickHelper onClickHelper, OnClickHelper onStartCallClick);

    /**
     * Id of the remote user shown here; it is the key for nick name and image updates.
     */
    public Integer getRemoteUserRemoteId();
}
