/*
 * Binds each password entry to a list row whose height is an eighth of the screen height. Each row
 * has buttons that copy its password or username to the clipboard with a toast, and a button that
 * opens PasswordActivity in edit mode for that row's position. Rows are recycled through a
 * PasswordHolder kept in the view's tag.
 */
package belrilor.ralvizo.com.belrilor.screens.passwords;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import belrilor.ralvizo.com.belrilor.R;

public class PasswordAdapter extends ArrayAdapter<PasswordBody> {

    protected final Context context;
    protected final int layoutResourceId;
    protected final int height;
    protected List<PasswordBody> data = null;

    public PasswordAdapter(Context context, int layoutResourceId, List<PasswordBody> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        // The screen height is measured once, here. Rows use height / 8, so a 1920 px tall display
        // gives 240 px rows.
        this.height = getHeightOfScreen();
    }
    
    private int getHeightOfScreen() {
        WindowManager wm   = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display disp = wm.getDefaultDisplay();
    
        Point size = new Point();
    
        disp.getSize(size);

        return size.y;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        final PasswordHolder holder;
        if (row == null) {
            // The cast requires the adapter's context to be an Activity; any other Context type
            // throws a ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            // The height is set only on newly inflated rows. Recycled rows keep the height they
            // were given here.
            row.getLayoutParams().height = height / 8;

            holder = new PasswordHolder();
            holder.password  = (TextView) row.findViewById(R.id.password_account_password_value);
            holder.username  = (TextView) row.findViewById(R.id.password_account_username_value);
            holder.account  = (TextView) row.findViewById(R.id.account_name);
            holder.passwordCopy     = (ImageView) row.findViewById(R.id.password_copy);
            holder.usernameCopy     = (ImageView) row.findViewById(R.id.username_copy);
            holder.more    = (ImageView) row.findViewById(R.id.more);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (PasswordHolder) row.getTag();
        }

        final PasswordBody password = data.get(position);
        holder.password.setText(password.getpassword());
        holder.username.setText(password.getusername());
        holder.account.setText(password.getaccount());

        // Listeners are set again on every bind, and they read the holder's text at click time, so
        // a recycled row copies the entry it currently shows.
        holder.passwordCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(holder.password.getText(), holder.password.getText());
                clipboard.setPrimaryClip(clip);


                String toastText = view.getContext().getString(R.string.secure_storage__password_has_bee_copied_to_the_clipboard);
                Toast.makeText(view.getContext(), toastText, Toast.LENGTH_SHORT).show();

            }
        });

        holder.usernameCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(holder.username.getText(), holder.username.getText());
                clipboard.setPrimaryClip(clip);


                String toastText = view.getContext().getString(R.string.secure_storage__username_has_bee_copied_to_the_clipboard);
                Toast.makeText(view.getContext(), toastText, Toast.LENGTH_SHORT).show();

            }
        });

        holder.more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes the row's shown texts and its position as a String. PasswordActivity uses
                // that position as an index into the decrypted stored list, so it points at the
                // right entry only while data is in the same order as the file.
                PasswordActivity.startActivity(context, holder.account.getText().toString() , holder.username.getText().toString(), holder.password.getText().toString(), String.valueOf(position));
            }
        });

        return row;
    }

    static class PasswordHolder {
        TextView password;
        TextView username;
        TextView account;

        ImageView usernameCopy;
        ImageView passwordCopy;
        ImageView more;
    }
}
