/*
 * Builds the contact list's navigation drawer on BaseFragment, parameterised with this class's
 * State and ReferencedViews and with the ContactsDrawerHandler that every row and the switch call.
 * ReferencedViews finds the header text, the seven rows and the visibility switch by id, and
 * modifyViews gives each row one open call followed by closeDrawer. The switch has no listener
 * until refreshVisibilityInformationToGui copies the stored visibility from QLocalUser and then
 * attaches visibilityListener. State saves and restores nothing, so the header and switch show
 * data only after setTitle and the refresh are called again.
 */
package belrilor.ralvizo.com.belrilor.screens.contactList;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;
import belrilor.ralvizo.com.belrilor.screens.contactList.handlers.ContactsDrawerHandler;

/**
 * Drawer of the contact list: the local user's email, one row per screen it opens, and the switch
 * for being visible to other users. Every row closes the drawer after its action.
 */
public class ContactsDrawerFragment extends BaseFragment<ContactsDrawerFragment.State, ContactsDrawerHandler, ContactsDrawerFragment.ReferencedViews> {

    /**
     * Sends the new value as "visible"; kept in a field so the switch can be set without firing it.
     */
    private final CompoundButton.OnCheckedChangeListener visibilityListener = new CompoundButton.OnCheckedChangeListener() {
        // Called on every change while attached, including changes made by setChecked, which is
        // why the refresh method detaches it first.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            handler.sendChangeProfileRequest(isChecked);
        }
    };

    /**
     * Shows the local user's email in the drawer header.
     */
    public void setTitle(String userEmail) {
        // referenceViews must already have run, otherwise userEmailTV is still null and this
        // throws NullPointerException.
        referencedViews.userEmailTV.setText(userEmail);
    }

    /**
     * Sets the switch from the stored profile. The listener is detached meanwhile, so this sends
     * no request.
     */
    public void refreshVisibilityInformationToGui() {
        // Without this, setChecked below would call the listener and send a profile change request
        // that only repeats the stored value.
        referencedViews.visibleSW.setOnCheckedChangeListener(null);
        referencedViews.visibleSW.setChecked(QLocalUser.getLocalUser().isLocalUserVisible());
        // Reattached after setChecked, so only later user toggles reach the handler; this is also
        // the first place the switch gets any listener.
        referencedViews.visibleSW.setOnCheckedChangeListener(visibilityListener);
    }

    @Override
    protected State initiateState() {
        // Nothing is kept, so an empty State is all that recreation needs.
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    protected int setFragmentLayout() {
        // Every id looked up in ReferencedViews must exist in this layout; a missing one leaves
        // its field null and modifyViews throws on it.
        return R.layout.contacts_drawer__fragment_layout;
    }

    /**
     * Inner rather than static, so the listeners created in modifyViews can reach the fragment's
     * handler field.
     */
    public final class ReferencedViews implements BaseReferencedViews {

        private TextView userEmailTV;
        private TextView chatsTV;
        private TextView requestsTV;
        private TextView callHistoryTV;
        private TextView secureStorageTV;
        private TextView inviteFriendsTV;
        private TextView settingsTV;
        private TextView debugTV;
        private CompoundButton visibleSW;

        @Override
        public void referenceViews(View rootView) {
            // Each cast assumes the widget type in the layout; a different class throws
            // ClassCastException here.
            userEmailTV = (TextView) rootView.findViewById(R.id.contacts_drawer__fragment__user_email_TV);
            chatsTV = (TextView) rootView.findViewById(R.id.contacts_drawer__fragment__chats_TV);
            requestsTV = (TextView) rootView.findViewById(R.id.contacts_drawer__fragment__requests_TV);
            callHistoryTV = (TextView) rootView.findViewById(R.id.contacts_drawer__fragment__call_history_TV);
            secureStorageTV = (TextView) rootView.findViewById(R.id.contacts_drawer__fragment__secure_storage_TV);
            inviteFriendsTV = (TextView) rootView.findViewById(R.id.contacts_drawer__fragment__invite_friends_TV);
            settingsTV = (TextView) rootView.findViewById(R.id.contacts_drawer__fragment__settings_TV);
            debugTV = (TextView) rootView.findViewById(R.id.contacts_drawer__fragment__debug_TV);
            // Typed as CompoundButton, so the layout may use a Switch, a CheckBox or another
            // subclass without changes here.
            visibleSW = (CompoundButton) rootView.findViewById(R.id.contacts_drawer__fragment__visible_SW);
        }

        /**
         * The drawer holds no child fragments, so there is nothing to look up.
         */
        @Override
        public void referenceFragments(FragmentManager fragmentManager) {

        }

        /**
         * Only listeners are set here; they call the handler later, when the activity's views
         * exist. The switch gets its listener from refreshVisibilityInformationToGui.
         */
        @Override
        public void modifyViews(Context context) {
            chatsTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The open request is issued before the drawer is asked to close, in every row
                    // below as well.
                    handler.openChatsActivity();
                    handler.closeDrawer();
                }
            });
            requestsTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.openRequestListActivity();
                    handler.closeDrawer();
                }
            });
            callHistoryTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.openCallHistoryListActivity();
                    handler.closeDrawer();
                }
            });
            secureStorageTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The secure storage row is paired with openFeaturesActivity, not with a
                    // method of the same name.
                    handler.openFeaturesActivity();
                    handler.closeDrawer();
                }
            });
            inviteFriendsTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.openInviteFriendsActivity();
                    handler.closeDrawer();
                }
            });
            settingsTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.openSettingsActivity();
                    handler.closeDrawer();
                }
            });
            debugTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.openDebugActivity();
                    handler.closeDrawer();
                }
            });
        }

        @Override
        public void modifyFragments(Context context) {

        }
    }

    /**
     * Empty because the header text comes from setTitle's caller and the switch from QLocalUser
     * each time they are set.
     */
    public final class State implements BaseState {

        @Override
        public void saveInstanceState(Bundle outState) {

        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {

        }
    }
}
