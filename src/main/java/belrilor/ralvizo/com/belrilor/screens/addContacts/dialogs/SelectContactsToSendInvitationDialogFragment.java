/*
 * Shows a dialog that lists the RemoteUser entries passed in through the fragment arguments, each
 * with a checkbox, and hands the checked ones to the hosting activity when the send button is
 * pressed. createDialog packs the array into a Bundle. onCreateDialog unpacks it into emailsList,
 * preselects every entry by copying it into selectedEmails, and builds the AlertDialog around the
 * inflated layout. The inner adapter reads both lists and adds to or removes from selectedEmails
 * as boxes change. The host activity must implement
 * SelectContactsToSendInvitationDialogFragmentHandler, because the click handler casts
 * getActivity() to it.
 */
package belrilor.ralvizo.com.belrilor.screens.addContacts.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.RemoteUser;
import belrilor.ralvizo.com.belrilor.screens.addContacts.handlers.SelectContactsToSendInvitationDialogFragmentHandler;

/***
 * This dialog fragment shows list of email addresses, user can select
 *  to which email addresses add contact can be send
 */
public class SelectContactsToSendInvitationDialogFragment extends DialogFragment {


      /**
       * Bundle key for Emails list, which is provided by fragment arguments
       */
      public final static String EMAILS_LIST_BUNDLE_FRAGMENT = "EMAILS_LIST_BUNDLE_FRAGMENT";


      /*
       *
       *
       * Attributes
       *
       *
       */

      /**
       * List of users emails witch we got from contacts
       */
      private List<RemoteUser> emailsList = new ArrayList<>();

      /**
       * List of contact selected by user
       */
      private List<RemoteUser> selectedEmails = new ArrayList<>();


      /**
       * Creates dialog fragment for provided emails user can select contact
       */
      public static SelectContactsToSendInvitationDialogFragment createDialog(RemoteUser[] emails) {
            // -- add arguments to the fragment
            Bundle bundle = new Bundle();
            // The list travels in the arguments rather than through a constructor, so the
            // framework can recreate the fragment with the same entries; putParcelableArray
            // requires RemoteUser to be Parcelable.
            bundle.putParcelableArray(EMAILS_LIST_BUNDLE_FRAGMENT, emails);


            SelectContactsToSendInvitationDialogFragment fragment = new SelectContactsToSendInvitationDialogFragment();
            fragment.setArguments(bundle);

            return fragment;
      }


      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View rootContent = inflater.inflate(R.layout.add_contacts__select_contacts_to_send_invitaiton_dialog_fragment_layout, null);

            // Relies on the fragment having been built through createDialog; otherwise the
            // arguments hold no array under this key.
            Parcelable[] emails = getArguments().getParcelableArray(EMAILS_LIST_BUNDLE_FRAGMENT);

            // The array comes back typed as Parcelable[], so each element is cast back to
            // RemoteUser.
            for (Parcelable parcelable : emails) {
                  emailsList.add((RemoteUser) parcelable);
            }

            // Every address starts checked and the user unticks the ones to skip; with three
            // emails passed in, selectedEmails starts holding the same three.
            selectedEmails.addAll(emailsList);

            builder.setView(rootContent);

            ListView contactsListView = (ListView) rootContent.findViewById(R.id.add_contact__fragment__contacts_LV);

            Button sendRequestsButton = (Button) rootContent.findViewById(R.id.add_contact__fragment__send_requests_B);

            // bind contacts to List view
            contactsListView.setAdapter(new SelectContactsToSendInvitationAdapter());

            // bind OnClickListener for send requests button
            sendRequestsButton.setOnClickListener(new View.OnClickListener() {
                  // Passes the live selectedEmails list itself, then dismisses; the cast throws
                  // ClassCastException if the host activity does not implement the handler
                  // interface.
                  @Override
                  public void onClick(View v) {
                        // call callback method
                        ((SelectContactsToSendInvitationDialogFragmentHandler) getActivity()).sendAddContactRequests(selectedEmails);

                        // close dialog
                        SelectContactsToSendInvitationDialogFragment.this.dismiss();
                  }
            });


            // The send button lives in the custom layout, so the dialog is created without
            // AlertDialog's own positive or negative buttons.
            return builder.create();
      }


      /**
       * Adapter for List view
       */
      private class SelectContactsToSendInvitationAdapter extends BaseAdapter {


            public SelectContactsToSendInvitationAdapter() {
            }

            @Override
            public int getCount() {
                  // The row count follows emailsList; selectedEmails only affects each row's
                  // checkbox.
                  return emailsList.size();
            }

            @Override
            public Object getItem(int position) {
                  return emailsList.get(position);
            }

            @Override
            public long getItemId(int position) {
                  // The position doubles as the id, which holds only while emailsList keeps its
                  // order.
                  return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                  // A fresh row is inflated on every call instead of reusing convertView, so each
                  // listener is attached to a new checkbox.
                  View rootContent = getActivity().getLayoutInflater().inflate(R.layout.add_contacts__select_contacts_to_send_invitation_row__dialog_fragment, null);
                  TextView contactNameTV = (TextView) rootContent.findViewById(R.id.add_contacts__fragment_send_invitation_row__contact_name_TV);

                  CheckBox selectedCHB = (CheckBox) rootContent.findViewById(R.id.add_contacts__fragment_send_invitation_row__selected_CHB);

                  final RemoteUser remoteUser = emailsList.get(position);
                  contactNameTV.setText(remoteUser.getUserEmail());

                  // contains and the later remove compare with RemoteUser.equals, so that method
                  // decides which entries count as the same selection.
                  final boolean emailIsSelected = selectedEmails.contains(remoteUser);
                  // The box is set before the listener is attached, so this initial state does not
                  // run the add or remove logic below.
                  selectedCHB.setChecked(emailIsSelected);

                  selectedCHB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                              if (isChecked) {
                                    // The contains check keeps selectedEmails free of duplicates
                                    // when a box is ticked again.
                                    if (!selectedEmails.contains(remoteUser)) {
                                          selectedEmails.add(remoteUser);
                                    }
                              } else {
                                    // remove(Object) drops the first entry equal to this user.
                                    selectedEmails.remove(remoteUser);
                              }
                        }
                  });


                  return rootContent;
            }
      }
}
