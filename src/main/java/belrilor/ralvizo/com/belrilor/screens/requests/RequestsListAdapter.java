/*
 * Binds rows of a contacts cursor into two row layouts. Outgoing requests use one layout, and
 * every other contact type uses the incoming layout with accept and reject views. Each row reads
 * the email, type and remote id columns by name. A letter header appears above a row when its
 * first character differs from the previous row's. Accept and reject clicks go to a
 * RequestActionsListener with that row's remote id; the listener is supplied through the
 * four-argument constructor.
 */
package belrilor.ralvizo.com.belrilor.screens.requests;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvizo.shared.widgets.SettingsUtility;
import com.ralvizo.shared.widgets.eventsObjects.ThemeEnum;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Contact;

public class RequestsListAdapter extends CursorAdapter {

    /**
     * Header text used when the email is empty.
     */
    private static final String EMPTY_NAME = "-";

    /**
     * Set only by the four-argument constructor; the three-argument one leaves it null.
     */
    private RequestActionsListener requestActionsListener;
    private LayoutInflater layoutInflater;

    public RequestsListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RequestsListAdapter(Context context, Cursor c, boolean autoRequery, RequestActionsListener requestActionsListener) {
        super(context, c, autoRequery);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.requestActionsListener = requestActionsListener;
    }

    /**
     * Two view types make the list recycle outgoing and incoming rows separately. bindView
     * therefore receives a view inflated for the same type, and incoming rows can rely on finding
     * the accept and reject views.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Outgoing maps to type 0 and every other ContactType to 1, matching the layout choice in
        // newView.
        return Contact.ContactType.OUTGOING_REQUEST.equals(getContactType((Cursor) getItem(position))) ? 0 : 1;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        Contact.ContactType type = getContactType(cursor);

        View view;

        if (Contact.ContactType.OUTGOING_REQUEST.equals(type)) {
            view = layoutInflater.inflate(R.layout.requests__fragment_outgoing_request_row__layout, parent, false);
        } else {
            view = layoutInflater.inflate(R.layout.requests__fragment_incomming_request_row__layout, parent, false);
        }

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        LinearLayout outerHolder = (LinearLayout) view.findViewById(R.id.requests_fragment_request_row__section_holder_LL);

        LinearLayout sectionHeaderHolder =
                (LinearLayout) view.findViewById(R.id.requests_fragment_request_row__section_header_holder_LL);

        TextView sectionHeaderLetter =
                (TextView) view.findViewById(R.id.requests_fragment_request_row__section_header_letter_TV);

        LinearLayout requrestRowHolder = (LinearLayout) view.findViewById(R.id.requests_fragment_contact_row__request_holder_LL);

        ImageView contactRequestImage =
                (ImageView) view.findViewById(R.id.requests_fragment_contact_row__request_image_IV);

        TextView contactRequestEmail = (TextView) view.findViewById(R.id.requests_fragment_contact_row__request_email_TV);

        String contactName = getContactName(cursor);

        // Example: rows "anna", "adam", "bob" show headers at positions 0 ("a") and 2 ("b") only.
        if (viewHeaderSection(cursor, contactName)) {
            sectionHeaderLetter.setText(getContactNameFirstLetter(contactName));
            sectionHeaderHolder.setVisibility(View.VISIBLE);
        } else {
            sectionHeaderHolder.setVisibility(View.GONE);
        }

        contactRequestEmail.setText(contactName);

        Contact.ContactType type = getContactType(cursor);

        // Only incoming rows get click listeners. The id is copied into a final local, so each
        // listener keeps its own row's id rather than whatever row the cursor points to later.
        if (Contact.ContactType.INCOMING_REQUEST.equals(type)) {
            TextView acceptRequestTV = (TextView) view.findViewById(R.id.requests_fragment_contact_row__accept_request_TV);
            TextView rejectRequestTV = (TextView) view.findViewById(R.id.requests_fragment_contact_row__rejects_request_TV);

            final Integer remoteUserRemoteId = getContactRemoteUserRemoteId(cursor);

            try {
                acceptRequestTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestActionsListener.acceptRequest(remoteUserRemoteId);
                    }
                });

                rejectRequestTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestActionsListener.rejectRequest(remoteUserRemoteId);
                    }
                });
            } catch (Exception ex) {
            }
        }

        // The light theme replaces the row background with the light selector; other themes keep
        // the layout's own background.
        if(SettingsUtility.getTheme(context).equals(ThemeEnum.LIGHT)){
            outerHolder.setBackground(context.getResources().getDrawable(R.drawable.button_selector_light));
        }
    }

    /**
     * Row 0 always gets a header. For any other row, the cursor steps back one row so the first
     * characters can be compared.
     */
    private boolean viewHeaderSection(Cursor cursor, String contactName) {
        boolean result = true;
        if (cursor.getPosition() > 0) {
            String contactNameFirstLetter = getContactNameFirstLetter(contactName);
            cursor.moveToPrevious();
            result = !contactNameFirstLetter.equals(getContactNameFirstLetter(getContactName(cursor)));
            // Back to the row being bound, which is read further on
            cursor.moveToNext();
        }

        return result;
    }

    private String getContactName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("rusr_email"));
    }

    /**
     * The column is read as a double and truncated to an int, so 42.0 becomes 42.
     */
    private Integer getContactRemoteUserRemoteId(Cursor cursor) {
        double remoteId = cursor.getDouble(cursor.getColumnIndex("rusr_remote_id"));
        return ((Double) remoteId).intValue();
    }

    /**
     * con_type holds the enum ordinal. A value outside values() throws
     * ArrayIndexOutOfBoundsException, so stored numbers must follow the enum's declaration order.
     */
    private Contact.ContactType getContactType(Cursor cursor) {
        Integer contactTypeOrdinal = cursor.getInt(cursor.getColumnIndex("con_type"));
        return Contact.ContactType.values()[contactTypeOrdinal];
    }

    /**
     * Uses only the first character, so an empty email falls back to EMPTY_NAME.
     */
    private String getContactNameFirstLetter(String name) {
        if (name.length() >= 1) {
            return name.substring(0, 1);
        } else {
            return EMPTY_NAME;
        }
    }

    /**
     * RequestsListFragment implements this interface: accept becomes an add-contact request and
     * reject becomes a remove-contact request.
     */
    public interface RequestActionsListener {
        void acceptRequest(Integer remoteUserRemoteId);

        void rejectRequest(Integer remoteUserRemoteId);
    }
}
