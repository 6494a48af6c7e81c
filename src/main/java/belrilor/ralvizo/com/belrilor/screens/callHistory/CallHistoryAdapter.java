/*
 * Binds rows of a call-history cursor to list row views. newView inflates the row layout. bindView
 * builds a Call and a RemoteUser from the same cursor row, then sets the direction icon, the time
 * label, the other user's nickname, the theme background and the avatar. Tapping the time label
 * shows a short toast with the full date and time.
 */
package belrilor.ralvizo.com.belrilor.screens.callHistory;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvizo.shared.helpers.TimeHelper;
import com.ralvizo.shared.helpers.ToastHelper;
import com.ralvizo.shared.widgets.SettingsUtility;
import com.ralvizo.shared.widgets.eventsObjects.ThemeEnum;

import java.util.Date;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.Call;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.RemoteUser;
import belrilor.ralvizo.com.belrilor.helpers.BitmapHelpers;

public class CallHistoryAdapter extends CursorAdapter {
	/*
	 * Attributes
	 */
	private LayoutInflater mInflater;



	/*
	 * Constructors
	 */
	public CallHistoryAdapter(Context context, Cursor cursor, boolean autoRequery) {
		super(context, cursor, autoRequery);
		// The inflater is fetched once per adapter so that newView does not look it up for every
		// row.
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public CallHistoryAdapter(Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}



	/*
	 * Methods
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list view attaches the row itself; passing the parent
		// still lets the row's layout params resolve.
		return mInflater.inflate(R.layout.calls__fragment_call_row__layout, parent, false);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		TextView callEmailTV = (TextView)view.findViewById(R.id.calls_fragment_calls_row__call_email_TV);
        LinearLayout callHolderLL = (LinearLayout)view.findViewById(R.id.calls_fragment_calls_row__call_holder_LL);
		TextView callTimeTV = (TextView)view.findViewById(R.id.calls_fragment_calls_row__call_time_TV);
		ImageView callImageIV = (ImageView)view.findViewById(R.id.calls_fragment_calls_row__call_image_IV);
		ImageView incomingCallIV = (ImageView)view.findViewById(R.id.calls_fragment_calls_row__incoming_call_IV);
		ImageView outgoingCallIV = (ImageView)view.findViewById(R.id.calls_fragment_calls_row__outgoing_call_IV);
		ImageView missedCallIV = (ImageView)view.findViewById(R.id.calls_fragment_calls_row__missed_call_IV);


		// Both objects read from the current cursor row, so the cursor must carry both the call
		// columns and the remote-user columns.
		final Call call = new Call(cursor);
		RemoteUser otherUser = new RemoteUser(cursor);




		// Each of the three states shows exactly one icon; any other state leaves the icons as the
		// reused view last had them.
		if (call.getCallState() == Call.CallState.INCOMING){
			incomingCallIV.setVisibility(View.VISIBLE);
			outgoingCallIV.setVisibility(View.GONE);
			missedCallIV.setVisibility(View.GONE);
		} else if (call.getCallState() == Call.CallState.MISSED){
			incomingCallIV.setVisibility(View.GONE);
			outgoingCallIV.setVisibility(View.GONE);
			missedCallIV.setVisibility(View.VISIBLE);
		} else if (call.getCallState() == Call.CallState.OUTGOING){
			incomingCallIV.setVisibility(View.GONE);
			outgoingCallIV.setVisibility(View.VISIBLE);
			missedCallIV.setVisibility(View.GONE);
		}

        if (TimeHelper.isToday(call.getTimestamp()))	{
            callTimeTV.setText(TimeHelper.getLongTimeStringForUI(call.getTimestamp()));
        }
        else {
            callTimeTV.setText(TimeHelper.getLongTimeStringForUI(call.getTimestamp()));
        }


        // Captured in a final local so the click listener, which is replaced on every bind, shows
        // this row's timestamp.
        final Date date = call.getTimestamp();

        callTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToastHelper.showToastShort(TimeHelper.getDateTimeStringForUI(date), context);
            }
        });
        callEmailTV.setText(otherUser.getUserNickName());

        // Only the light theme swaps the row background; other themes keep the layout's own
        // background.
        if (SettingsUtility.getTheme(context).equals(ThemeEnum.LIGHT)) {
            callHolderLL.setBackground(context.getResources().getDrawable(R.drawable.button_selector_light));
        }

		// Falls back to the placeholder drawable when no bitmap can be built from the user's
		// stored image.
		Bitmap remoteUserImage = BitmapHelpers.getBitmap(otherUser.getRemoteUserImage());

		if (remoteUserImage != null){
			callImageIV.setImageBitmap(remoteUserImage);
		} else {
			callImageIV.setImageResource(R.drawable.biggerplaceholder);
		}

	}



}
