/*
 * Holds another user's row (remote id, public key, email, nickname and image) and can pass between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order. The id is preceded by a presence byte so that a null id survives the
 * round trip.
 */
package belrilor.ralvizo.com.belrilor.core.database.businnessObjects;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class RemoteUser implements Parcelable {

    private final Integer remoteUserRemoteId;
    private final String remoteUserPublicKey;
    private final String remoteUserEmail;
    private final String remoteUserNickName;
    private final String remoteUserImage;

    public RemoteUser(Cursor cursor) {
        this.remoteUserRemoteId = cursor.getInt(cursor.getColumnIndex("rusr_remote_id"));
        this.remoteUserPublicKey = cursor.getString(cursor.getColumnIndex("rusr_public_key"));
        this.remoteUserEmail = cursor.getString(cursor.getColumnIndex("rusr_email"));
        this.remoteUserNickName = cursor.getString(cursor.getColumnIndex("rusr_nick_name"));
        this.remoteUserImage = cursor.getString(cursor.getColumnIndex("rusr_image"));
    }

    /**
     * No nickname is passed in, so the email is stored as the nickname as well.
     */
    public RemoteUser(Integer remoteUserRemoteId, String remoteUserPublicKey, String remoteUserEmail, String remoteUserImage) {
        this.remoteUserRemoteId = remoteUserRemoteId;
        this.remoteUserPublicKey = remoteUserPublicKey;
        this.remoteUserEmail = remoteUserEmail;
        this.remoteUserNickName = remoteUserEmail;
        this.remoteUserImage = remoteUserImage;
    }

    public Integer getRemoteUserRemoteId() {
        return remoteUserRemoteId;
    }

    public String getRemoteUserPublicKey() {
        return remoteUserPublicKey;
    }

    public String getUserNickName() {
        return remoteUserNickName;
    }

    public String getUserEmail() {
        return remoteUserEmail;
    }

    public String getRemoteUserImage() {
        return remoteUserImage;
    }

    protected RemoteUser(Parcel in) {
        // Reads the presence byte written by writeToParcel. A 0 means the id was null and no int
        // follows, and any other value means an int follows.
        remoteUserRemoteId = in.readByte() == 0x00 ? null : in.readInt();
        remoteUserPublicKey = in.readString();
        remoteUserEmail = in.readString();
        remoteUserNickName = in.readString();
        remoteUserImage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte comes first, then the int only when it is present. The four strings follow
        // in the order the Parcel constructor reads them, so adding a field means changing both
        // places together.
        if (remoteUserRemoteId == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(remoteUserRemoteId);
        }
        dest.writeString(remoteUserPublicKey);
        dest.writeString(remoteUserEmail);
        dest.writeString(remoteUserNickName);
        dest.writeString(remoteUserImage);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<RemoteUser> CREATOR = new Parcelable.Creator<RemoteUser>() {
        @Override
        public RemoteUser createFromParcel(Parcel in) {
            return new RemoteUser(in);
        }

        @Override
        public RemoteUser[] newArray(int size) {
            return new RemoteUser[size];
        }
    };
}
