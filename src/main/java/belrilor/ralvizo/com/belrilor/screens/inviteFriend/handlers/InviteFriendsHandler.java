/*
 * Receives the list of emails chosen on the invite screen.
 */
package belrilor.ralvizo.com.belrilor.screens.inviteFriend.handlers;

import java.util.List;

public interface InviteFriendsHandler {

    void setEmailList(List<String> emailList);
}
