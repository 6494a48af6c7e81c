package belrilor.ralvizo.com.belrilor.screens.contactList;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvizo.shared.widgets.SettingsUtility;
import com.ralvizo.shared.widgets.eventsObjects.ThemeEnum;

import java.util.ArrayList;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.helpers.BitmapHelpers;

/**
 * Adapter used for contacts listview
 */
public class ContactListAdapter extends CursorAdapter {
    /**
     * Used as the section header letter when the listed name is null or empty.
     */
    private static final String EMPTY_NAME = "-"; //text that is displayed if user name is null
    private LayoutInflater layoutInflater; //layout inflater
    private Mode mode;
    private ArrayList<String> selectedItems;

    /**
     * Used with a mode; this is the only constructor that creates selectedItems.
     */
    public ContactListAdapter(Context context, Cursor c, boolean autoRequery, Mode mode) {
        super(context, c, autoRequery);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //get layout inflater
        this.mode = mode;
        selectedItems = new ArrayList<>();
    }

    /**
     * Leaves mode null. Rows then read the contacts provider email column for both names, as in
     * EMAILS mode, so only the email is shown, with no image and no selection highlight.
     */
    public ContactListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //get layout inflater
    }

    public static enum Mode {EMAILS, NAME}

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.contact__fragment_contact_row__layout, viewGroup, false);//inflate view
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        //reference controls
        LinearLayout itemHolder = (LinearLayout) view.findViewById(R.id.contact_fragment_contact_row__item_holder_LL);
        LinearLayout sectionHeaderHolder = (LinearLayout) view.findViewById(R.id.contact_fragment_contact_row__section_header_holder_LL);
        TextView sectionHeaderLetter = (TextView) view.findViewById(R.id.contact_fragment_contact_row__section_header_letter_TV);

        RelativeLayout contactHolder = (RelativeLayout) view.findViewById(R.id.contact_fragment_contact_row__contact_holder_RL);
        ImageView contactImage = (ImageView) view.findViewById(R.id.contact_fragment_contact_row__contact_image_IV);

        TextView primaryUserName = (TextView) view.findViewById(R.id.contact_fragment_contact_row__primary_user_name_TV);
        TextView primaryUserSecondaryName = (TextView) view.findViewById(R.id.contact_fragment_contact_row__primary_user_secondary_name_TV);

        // All current-row values must be read before viewHeaderSection, because it leaves the
        // cursor on the previous row.
        String contactNickName = getContactNickName(cursor);//get user nick name
        String contactEmail = getContactEmail(cursor);//get user email
        // A null nick name falls back to the email, both for the header letter and for the section
        // comparison.
        String listedItem = contactNickName == null ? contactEmail : contactNickName;

        if (Mode.NAME.equals(mode)) {
            // Only NAME mode loads images. A null bitmap shows the placeholder, not the image a
            // recycled view last had.
            Bitmap contactImageBitmap = getContactImage(cursor);//get user image
            if(contactImageBitmap != null)
                contactImage.setImageBitmap(contactImageBitmap);
            else
                contactImage.setImageResource(R.drawable.biggerplaceholder);
        }

        if (viewHeaderSection(cursor, listedItem)) {//set listed item first letter as header section if needed
            sectionHeaderLetter.setText(getContactNameFirstLetter(listedItem));
            sectionHeaderHolder.setVisibility(View.VISIBLE);
        } else {
            sectionHeaderHolder.setVisibility(View.GONE);
        }

        ThemeEnum theme = SettingsUtility.getTheme(context);

        // Selection is keyed by email address. In EMAILS mode the nick name getter also returns
        // the address.
        if(Mode.EMAILS.equals(mode)){
            if(selectedItems.contains(contactEmail)){
                itemHolder.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            } else{
                if(theme.equals(ThemeEnum.DARK)){
                    itemHolder.setBackgroundColor(context.getResources().getColor(R.color.shared__unselected_color));
                } else{
                    itemHolder.setBackgroundColor(context.getResources().getColor(R.color.white_base));
                }
            }
            primaryUserName.setText(contactEmail);//set main user name
            primaryUserSecondaryName.setVisibility(View.INVISIBLE);//hide secondary user name

        } else{
            if (contactEmail.equals(contactNickName)) {//if user didn't change the nick name, then just show one name left aligned
                primaryUserName.setText(contactEmail);
                primaryUserSecondaryName.setVisibility(View.INVISIBLE);
            } else {
                primaryUserName.setText(contactNickName);
                primaryUserSecondaryName.setVisibility(View.VISIBLE);
                primaryUserSecondaryName.setText(contactEmail);//set secondary user name
            }
        }


        // In the light theme this replaces any background color set above with the selector
        // drawable.
        if(theme.equals(ThemeEnum.LIGHT)){
            itemHolder.setBackground(context.getResources().getDrawable(R.drawable.button_selector_light));
            sectionHeaderHolder.setBackgroundColor(context.getResources().getColor(R.color.gray_extra_light));
        }
    }

    /**
     * Copies the given list. Rows already on screen keep their old highlight until the list
     * rebinds.
     */
    public void injectDataSet(ArrayList<String> selectedItems){
        this.selectedItems.clear();
        this.selectedItems.addAll(selectedItems);
    }

    /**
     * See if user row has first letter different than previous row
     */
    private boolean viewHeaderSection(Cursor cursor, String listedItem) {
        boolean result = true;
        if (cursor.getPosition() > 0) {
            String contactNameFirstLetter = getContactNameFirstLetter(listedItem);//get name first letter
            cursor.moveToPrevious();//move to previous row
            String contactNameFirstLetterPrevious = getContactNameFirstLetter(getContactNickName(cursor));//get name first letter of previous item
            result = !contactNameFirstLetter.equals(contactNameFirstLetterPrevious);//if previous is not same as current then set header section
        }
        return result;
    }

    /**
     * Get user email
     */
    private String getContactEmail(Cursor cursor) {
        if(Mode.NAME.equals(mode)){
            return cursor.getString(cursor.getColumnIndex("rusr_email"));
        } else{
            return cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
        }

    }

    /**
     * Get user nick name
     */
    private String getContactNickName(Cursor cursor) {
        if (Mode.NAME.equals(mode)) {
            return cursor.getString(cursor.getColumnIndex("rusr_nick_name"));
        } else{
            return cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
        }

    }

    /**
     * Get contact image from cursor
     */
    private Bitmap getContactImage(Cursor cursor) {
        String contactImage = cursor.getString(cursor.getColumnIndex("rusr_image"));
        return BitmapHelpers.getBitmap(contactImage);
    }

    /**
     * Take first letter or empty name letter from name
     */
    private String getContactNameFirstLetter(String name) {
        String result = EMPTY_NAME;
        if (name != null) {
            if (name.length() >= 1) {
                result = name.substring(0, 1);
            }
        }
        return result;
    }
}
