/*
 * Binds rows of a chat list from a database cursor. A row can show a system message, a local
 * participant's message or a remote participant's message, with an optional section item above it.
 * Subclasses pick the row type, the layout to inflate, whether user details show, and whether they
 * handle a row themselves through showData. bindView hides every container and then shows only
 * those the type needs. File-transfer rows parse their text as FileChatMessage JSON and show a
 * base64 thumbnail or a file icon; a tap downloads the file if it is missing from the encrypted
 * app folder, otherwise it opens it, and a stored file with no thumbnail is decrypted into a PDF
 * or video preview. The adapter also keeps the position of the first unread message, which
 * notifyDataSetChanged clears.
 */
package com.ralvizo.chat.activities.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.ralvizo.chat.R;
import com.ralvizo.chat.chat_data.MessageState;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.database.object.FileChatMessage;
import com.ralvizo.chat.database.tables.TChatMessage;
import com.ralvizo.chat.helpers.BitmapHelper;
import com.ralvizo.chat.helpers.JSONHelpers;
import com.ralvizo.shared.crypto.KeyProvider;
import com.ralvizo.shared.crypto.RalviZoCoding;
import com.ralvizo.shared.helpers.TimeHelper;
import com.ralvizo.shared.helpers.file_system_helper.FileSystemHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

/**
 * A subclass supplies the five abstract hooks below. Every row layout it returns must contain the
 * four container ids and the child ids looked up in bindView, because those lookups are used
 * without null checks.
 */
public abstract class ChatAdapterBase extends CursorAdapter {

    /**
     * -1 means no unread marker is set; any other value is a row position given to
     * setFirstUnreadMessagePosition. Each notifyDataSetChanged puts it back to -1.
     */
    private int newMessageFirstItem = -1 ;
    /**
     * Obtained once per adapter from the constructor's context and used only by newView.
     */
    private LayoutInflater mInflater;
    /**
     * Receives download and open requests from the tap listeners built in the fill methods and in
     * decodeRowAndShowPreview.
     */
    private FileDownloadHandler fileDownloadHandler;

    /**
     * This constructor takes no FileDownloadHandler, so fileDownloadHandler stays null for
     * adapters built with it.
     */
    public ChatAdapterBase(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * autoRequery goes to CursorAdapter's boolean constructor; the handler is kept for the
     * file-row tap listeners.
     */
    public ChatAdapterBase(Context context, Cursor cursor, boolean autoRequery, FileDownloadHandler fileDownloadHandler) {
        super(context, cursor, autoRequery);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fileDownloadHandler = fileDownloadHandler;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row type comes from the cursor's current row, so a subclass can give each type its
        // own layout. A null or non-positive id falls back to list_item__chat; for example,
        // getRowLayout returning 0 inflates the default. attachToRoot is false because the list
        // adds the row view itself.
        ChatViewType itemType = getItemType(cursor);
        Integer rowLayout = getRowLayout(itemType);
        if (rowLayout != null && rowLayout > 0) {
            return mInflater.inflate(rowLayout, parent, false);
        } else {
            return mInflater.inflate(R.layout.list_item__chat, parent, false);
        }
    }

    /**
     * Stores the -1 sentinel, after which isSetFirstUnreadMessagePosition returns false.
     */
    public void setAllMessagesRead () {
        newMessageFirstItem = -1 ;
    }

    /**
     * Any int is stored as given; passing -1 has the same effect as setAllMessagesRead. The value
     * lasts only until the next notifyDataSetChanged.
     */
    public void setFirstUnreadMessagePosition (int position) {
        newMessageFirstItem = position ;
    }

    public boolean isSetFirstUnreadMessagePosition () {
        return newMessageFirstItem != -1 ;
    }

    /**
     * Returns -1 when no unread marker is set.
     */
    public int getNewMessageFirstItemPosition () {
        return  newMessageFirstItem ;
    }

    /**
     * Row kinds returned by getItemType. In bindView the FIRST_ kinds bind exactly like the plain
     * local and remote kinds. The NEW_SECTION_ kinds also make the section item visible above
     * their message.
     */
    public enum ChatViewType{
        FIRST_LOCAL_PARTICIPANT_MESSAGE,
        FIRST_REMOTE_PARTICIPANT_MESSAGE,
        NEW_SECTION_WITH_LOCAL_MESSAGE,
        NEW_SECTION_WITH_REMOTE_MESSAGE,
        NEW_SECTION_WITH_SYSTEM_MESSAGE,
        SYSTEM_MESSAGE,
        LOCAL_PARTICIPANT_MESSAGE,
        REMOTE_PARTICIPANT_MESSAGE ;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The type is computed again here because the view passed in may have been inflated for a
        // different row.
        ChatViewType itemType = getItemType(cursor);

        View localMessage = view.findViewById(R.id.chat__list_item__local_message);
        View remoteMessage = view.findViewById(R.id.chat__list_item__remote_message);
        View sectionItem = view.findViewById(R.id.chat__list_item__section);
        View systemMessage = view.findViewById(R.id.chat__list_item__system_message);

        // All four containers start hidden, so a recycled view keeps nothing visible from its
        // previous row. Each switch case then shows only what its type needs.
        localMessage.setVisibility(View.GONE);
        remoteMessage.setVisibility(View.GONE);
        sectionItem.setVisibility(View.GONE);
        systemMessage.setVisibility(View.GONE);

        TextView systemMessageText = (TextView) systemMessage.findViewById(R.id.list_item__chat__system_message_text);
        TextView systemMessageTimestamp = (TextView) systemMessage.findViewById(R.id.list_item__chat__system_message_timestamp);
        RelativeLayout systemMessageContentContainer = (RelativeLayout) systemMessage.findViewById(R.id.list_item__chat__system_message_content_container);

        TextView sectionHeader = (TextView) sectionItem.findViewById(R.id.list_item__chat__section_header);
        LinearLayout sectionContainer = (LinearLayout) sectionItem.findViewById(R.id.list_item__chat__section_container);

        TextView localMessageText = (TextView) localMessage.findViewById(R.id.list_item__chat__local_message_text);
        TextView localMessageTimestamp = (TextView) localMessage.findViewById(R.id.list_item__chat__local_message_timestamp);
        TextView localMessageUserName = (TextView) localMessage.findViewById(R.id.list_item__chat__local_message_user_name);
        ImageView localMessageUserImage = (ImageView) localMessage.findViewById(R.id.list_item__chat__local_message_user_image);
        ImageView localMessagePicture = (ImageView) localMessage.findViewById(R.id.list_item__chat__local_message_picture);
        RelativeLayout localMessageContentContainer = (RelativeLayout) localMessage.findViewById(R.id.list_item__chat__local_message_content_container);
        LinearLayout localMessageContentOverlay = (LinearLayout) localMessage.findViewById(R.id.list_item__chat__local_message_content_overlay);
        LinearLayout localMessageUserDetailContainer = (LinearLayout) localMessage.findViewById(R.id.list_item__chat__local_message_user_detail_container);
        LinearLayout localProgressBarHolder = (LinearLayout) localMessage.findViewById(R.id.list_item__chat__local_progress_bar_holder);
        ImageView localMessageStateIcon = (ImageView) localMessage.findViewById(R.id.list_item__chat__local_message_state_icon);
        PDFView localMessagePdf = (PDFView) localMessage.findViewById(R.id.list_item__chat__local_message_pdf);

        TextView remoteMessageText = (TextView) remoteMessage.findViewById(R.id.list_item__chat__remote_message_text);
        TextView remoteMessageTimestamp = (TextView) remoteMessage.findViewById(R.id.list_item__chat__remote_message_timestamp);
        TextView remoteMessageAction = (TextView) remoteMessage.findViewById(R.id.list_item__chat__remote_message_action);
        TextView remoteMessageUserName = (TextView) remoteMessage.findViewById(R.id.list_item__chat__remote_message_user_name);
        ImageView remoteMessageUserImage = (ImageView) remoteMessage.findViewById(R.id.list_item__chat__remote_message_user_image);
        ImageView remoteMessagePicture = (ImageView) remoteMessage.findViewById(R.id.list_item__chat__remote_message_picture);
        RelativeLayout remoteMessageContentContainer = (RelativeLayout) remoteMessage.findViewById(R.id.list_item__chat__remote_message_content_container);
        LinearLayout remoteMessageContentOverlay = (LinearLayout) remoteMessage.findViewById(R.id.list_item__chat__remote_message_content_overlay);
        LinearLayout remoteMessageUserDetailContainer = (LinearLayout) remoteMessage.findViewById(R.id.list_item__chat__remote_message_user_detail_container);
        PDFView remoteMessagePdf = (PDFView) remoteMessage.findViewById(R.id.list_item__chat__remote_message_pdf);

        // Asked before any filling. A true result skips the switch and leaves all four containers
        // GONE. What the row shows is then left to the subclass, which receives the view.
        boolean showData = showData (cursor, view, itemType);

        // Both flags are requested for every row, whatever its type. Each is passed only to its
        // matching fill method, which shows or hides the user detail container from it.
        boolean showLocalUserInfo = showLocalUserInfo(cursor);
        boolean showRemoteUserInfo = showRemoteUserInfo(cursor);

        if (!showData) {
            // Each case sets all four visibilities explicitly, then calls the fill method or
            // methods for its kind. The section cases call fillNewSection before filling the
            // message.
            switch (itemType) {
                case SYSTEM_MESSAGE: {
                    sectionItem.setVisibility(View.GONE);
                    systemMessage.setVisibility(View.VISIBLE);
                    localMessage.setVisibility(View.GONE);
                    remoteMessage.setVisibility(View.GONE);
                    fillSystemMessageInfo(systemMessageText, systemMessageTimestamp, systemMessageContentContainer, cursor);
                    break;
                }
                case LOCAL_PARTICIPANT_MESSAGE: {
                    sectionItem.setVisibility(View.GONE);
                    localMessage.setVisibility(View.VISIBLE);
                    systemMessage.setVisibility(View.GONE);
                    remoteMessage.setVisibility(View.GONE);
                    fillLocalMessageSection(localMessageStateIcon, localMessageText, localMessageTimestamp, localMessageUserName, localMessageUserImage, localMessagePicture, localMessageContentContainer, localMessageContentOverlay, localMessageUserDetailContainer, localProgressBarHolder, localMessagePdf, cursor, showLocalUserInfo);
                    break;
                }
                case REMOTE_PARTICIPANT_MESSAGE: {
                    sectionItem.setVisibility(View.GONE);
                    remoteMessage.setVisibility(View.VISIBLE);
                    localMessage.setVisibility(View.GONE);
                    systemMessage.setVisibility(View.GONE);

                    fillRemoteMessageSection(remoteMessageText, remoteMessageTimestamp, remoteMessageUserName, remoteMessageUserImage, remoteMessagePicture, remoteMessageContentContainer, remoteMessageContentOverlay, remoteMessageUserDetailContainer, remoteMessageAction, remoteMessagePdf, cursor, showRemoteUserInfo);
                    break;
                }
                case NEW_SECTION_WITH_LOCAL_MESSAGE: {
                    sectionItem.setVisibility(View.VISIBLE);
                    localMessage.setVisibility(View.VISIBLE);
                    remoteMessage.setVisibility(View.GONE);
                    systemMessage.setVisibility(View.GONE);

                    fillNewSection (sectionHeader, sectionContainer, cursor);
                    fillLocalMessageSection(localMessageStateIcon, localMessageText, localMessageTimestamp, localMessageUserName, localMessageUserImage, localMessagePicture, localMessageContentContainer, localMessageContentOverlay, localMessageUserDetailContainer, localProgressBarHolder, localMessagePdf, cursor, showLocalUserInfo);
                    break;
                }
                case NEW_SECTION_WITH_REMOTE_MESSAGE: {
                    sectionItem.setVisibility(View.VISIBLE);
                    remoteMessage.setVisibility(View.VISIBLE);
                    localMessage.setVisibility(View.GONE);
                    systemMessage.setVisibility(View.GONE);

                    fillNewSection (sectionHeader, sectionContainer, cursor);
                    fillRemoteMessageSection(remoteMessageText, remoteMessageTimestamp, remoteMessageUserName, remoteMessageUserImage, remoteMessagePicture, remoteMessageContentContainer, remoteMessageContentOverlay, remoteMessageUserDetailContainer, remoteMessageAction, remoteMessagePdf, cursor, showRemoteUserInfo);
                    break;
                }
                case NEW_SECTION_WITH_SYSTEM_MESSAGE: {
                    sectionItem.setVisibility(View.VISIBLE);
                    systemMessage.setVisibility(View.VISIBLE);
                    localMessage.setVisibility(View.GONE);
                    remoteMessage.setVisibility(View.GONE);
                    fillNewSection (sectionHeader, sectionContainer, cursor);
                    fillSystemMessageInfo (systemMessageText, systemMessageTimestamp, systemMessageContentContainer, cursor);
                    break;
                }
                // Same binding as LOCAL_PARTICIPANT_MESSAGE; only the type reported by getItemType
                // differs.
                case FIRST_LOCAL_PARTICIPANT_MESSAGE: {
                    sectionItem.setVisibility(View.GONE);
                    localMessage.setVisibility(View.VISIBLE);
                    systemMessage.setVisibility(View.GONE);
                    remoteMessage.setVisibility(View.GONE);
                    fillLocalMessageSection(localMessageStateIcon, localMessageText, localMessageTimestamp, localMessageUserName, localMessageUserImage, localMessagePicture, localMessageContentContainer, localMessageContentOverlay, localMessageUserDetailContainer, localProgressBarHolder, localMessagePdf, cursor, showLocalUserInfo);
                    break;
                }
                // Same binding as REMOTE_PARTICIPANT_MESSAGE.
                case FIRST_REMOTE_PARTICIPANT_MESSAGE: {
                    sectionItem.setVisibility(View.GONE);
                    remoteMessage.setVisibility(View.VISIBLE);
                    localMessage.setVisibility(View.GONE);
                    systemMessage.setVisibility(View.GONE);

                    fillRemoteMessageSection(remoteMessageText, remoteMessageTimestamp, remoteMessageUserName, remoteMessageUserImage, remoteMessagePicture, remoteMessageContentContainer, remoteMessageContentOverlay, remoteMessageUserDetailContainer, remoteMessageAction, remoteMessagePdf, cursor, showRemoteUserInfo);
                    break;
                }
                // Reached only by a ChatViewType constant that none of the cases name.
                default: {
                    throw new RuntimeException("Unknown chat item type");
                }
            }
        }
    }

    /**
     * Must not return null: a switch on a null enum throws NullPointerException before default is
     * reached.
     */
    protected abstract ChatViewType getItemType(Cursor cursor);

    protected abstract boolean showRemoteUserInfo(Cursor cursor);

    protected abstract boolean showLocalUserInfo(Cursor cursor);

    /**
     * Returning true makes bindView skip its own filling for this row.
     */
    protected abstract boolean showData(Cursor cursor, View view, ChatViewType itemType);

    /**
     * Null, or a value of zero or less, selects the default row layout in newView.
     */
    protected abstract Integer getRowLayout(ChatViewType itemType);

    /**
     * The TIMESTAMP column is read as milliseconds since the epoch, as Date(long) expects; for
     * example, 60000 is one minute after the epoch. The text column is shown as stored.
     */
    private void fillSystemMessageInfo (TextView systemMessageText, TextView systemMessageTimestamp, RelativeLayout systemMessageContentContainer, Cursor cursor) {
        String text = cursor.getString(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TEXT));
        Long timestamp = cursor.getLong(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TIMESTAMP));

        Date date = new Date(timestamp);


        systemMessageText.setText(text);
        systemMessageTimestamp.setText(TimeHelper.getDateTimeStringForUIWithLongMonth(date));
    }

    /**
     * Fills a local message from the cursor. A file transfer is drawn according to its
     * MessageState; any other message is drawn as copyable text. Both then get the state icon, the
     * timestamp and the user detail visibility.
     */
    private void fillLocalMessageSection(ImageView localMessageStateIcon, final TextView localMessageText, TextView localMessageTimestamp, TextView localMessageUserName, ImageView localMessageUserImage, ImageView localMessagePicture, RelativeLayout localMessageContentContainer, LinearLayout localMessageContentOverlay, LinearLayout localMessageUserDetailContainer, LinearLayout localProgressBarHolder, final PDFView localMessagePdf, Cursor cursor, boolean showLocalUserInfo) {
        if (showLocalUserInfo) {
            localMessageUserDetailContainer.setVisibility(View.VISIBLE);
        } else {
            localMessageUserDetailContainer.setVisibility(View.GONE);
        }
        // A recycled row view may have shown another message: its file widgets and listeners go.
        localMessagePdf.setVisibility(View.GONE);
        localProgressBarHolder.setVisibility(View.GONE);
        localMessageText.setVisibility(View.VISIBLE);
        localMessageContentContainer.setOnClickListener(null);
        localMessageContentContainer.setOnLongClickListener(null);
        final String messageText;
        messageText = cursor.getString(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TEXT));
        // File messages are recognised by the TYPE column matching MessageType.FILE_TRANSFER's
        // code. STATE holds a MessageState ordinal, so reordering that enum changes how stored
        // rows are read.
        if (cursor.getInt(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TYPE)) == MessageType.FILE_TRANSFER.getMessageType()) {
            final int messageState = cursor.getInt(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__STATE));
            // In these three states the text is parsed as FileChatMessage JSON. Any exception in
            // this block falls to the catch, which shows the raw text. That includes a parse
            // failure and a FileNotFoundException from the preview.
            if (messageState == MessageState.SENT_SUCCESSFULLY.ordinal() || messageState == MessageState.SEEN.ordinal() || messageState == MessageState.DELIVERED.ordinal()) {

                try {
                    FileChatMessage message = JSONHelpers.JSONToObject(messageText, FileChatMessage.class);
                    String thumbnailBase64 = message.getThumbnail();
                    Bitmap thumbnail = null;
                    if (thumbnailBase64 != null) {
                        // The thumbnail field is decoded as base64 with default flags and turned
                        // into a bitmap. A message without a thumbnail gets the generic file icon
                        // instead.
                        thumbnail = BitmapHelper.getBitmapFromByteArray(android.util.Base64.decode(thumbnailBase64, android.util.Base64.DEFAULT));
                        localMessagePicture.setImageBitmap(thumbnail);
                    } else {
                        localMessagePicture.setImageDrawable(localMessagePicture.getContext().getResources().getDrawable(R.drawable.ic_insert_drive_file_white_shared_48dp));
                    }

                    localMessagePicture.setVisibility(View.VISIBLE);

                    // fileNameToShow is what FileNameAndKey.getFileName extracts from the
                    // message's file name. It is the name checked in the encrypted folder, passed
                    // to download and open, and used for the preview.
                    final String fileNameToShow = RalviZoCoding.FileNameAndKey.getFileName(message.getFileName());
                    // A non-empty description replaces the text. With no description the text view
                    // is hidden, so only the picture shows.
                    if (!TextUtils.isEmpty(message.getDescription())) {
                        localMessageText.setText(message.getDescription());
                        localMessageText.setVisibility(View.VISIBLE);

                    } else {
                        localMessageText.setVisibility(View.GONE);
                    }

                    final String messageUUID = message.getMessageUUID();
                    final String token = message.getToken();
                    // Kept in finals so the listeners use this row's values after the cursor has
                    // moved to other rows.
                    final Long messageRemoteId = cursor.getLong(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__REMOTE_ID));

                    // The existence check runs at tap time, not bind time. A file saved after
                    // binding is therefore opened rather than downloaded again.
                    localMessageContentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!FileSystemHelper.fileExistsInEncryptedInternalApplicationFolder(fileNameToShow, localMessageText.getContext())) {
                                fileDownloadHandler.downloadFile(fileNameToShow, messageUUID, messageRemoteId, token, true);
                            } else {
                                fileDownloadHandler.openFile(fileNameToShow);
                            }
                        }
                    });

                    // The PDF preview gets the same tap rule. decodeRowAndShowPreview sets it
                    // again whenever it shows a PDF.
                    localMessagePdf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!FileSystemHelper.fileExistsInEncryptedInternalApplicationFolder(fileNameToShow, localMessageText.getContext())) {
                                fileDownloadHandler.downloadFile(fileNameToShow, messageUUID, messageRemoteId, token, true);
                            } else {
                                fileDownloadHandler.openFile(fileNameToShow);
                            }
                        }
                    });

                    localProgressBarHolder.setVisibility(View.GONE);

                    // A preview is built only when the file is on disk and the message has no
                    // thumbnail; with a thumbnail, the decoded bitmap stays.
                    if (FileSystemHelper.fileExistsInEncryptedInternalApplicationFolder(fileNameToShow, localMessageText.getContext()) && thumbnailBase64 == null) {
                        decodeRowAndShowPreview(fileNameToShow, localMessageText.getContext(), localMessagePicture, localMessagePdf, localMessageText, fileNameToShow, messageUUID, messageRemoteId, token);
                    }
                } catch (Exception e) {
                    localMessageText.setText(messageText);
                }
            } else if (messageState == MessageState.SENDING.ordinal()) {
                localMessagePicture.setVisibility(View.GONE);
                localProgressBarHolder.setVisibility(View.VISIBLE);
                localMessageText.setText(messageText);
            } else if (messageState == MessageState.ERROR.ordinal()) {
                localMessageText.setText(localMessageText.getContext().getResources().getString(R.string.chat_activity__file_sending_error_short));
                localProgressBarHolder.setVisibility(View.GONE);
                localMessagePicture.setVisibility(View.GONE);
                localProgressBarHolder.setVisibility(View.GONE);
            }
        } else {
            // Plain messages show only the text. A long press copies it, with the text also used
            // as the clip label, and shows a confirmation toast.
            localMessageText.setVisibility(View.VISIBLE);
            localMessagePdf.setVisibility(View.GONE);
            localMessagePicture.setVisibility(View.GONE);
            localMessageText.setText(messageText);
            localMessageContentContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(messageText, messageText);
                    clipboard.setPrimaryClip(clip);
                    String messageHasBeenCopied = v.getContext().getString(R.string.chat_activity__message_has_bee_copied_to_the_clipboard);
                    Toast.makeText(v.getContext(), messageHasBeenCopied, Toast.LENGTH_SHORT).show();

                    // Returning false leaves the long click unconsumed, so any other long-click
                    // handling on the view can still run.
                    return false;
                }
            });
            localMessagePicture.setVisibility(View.GONE);
        }

        // State is read again here because the icon and time below apply to file and plain
        // messages alike.
        Integer state = cursor.getInt(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__STATE));
        Long timestamp = cursor.getLong(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TIMESTAMP));
        Date date = new Date();
        date.setTime(timestamp);

        String time = TimeHelper.getDateTimeStringForUIWithLongMonth(date);

        // Sent, delivered and seen each set their own icon; sending and error hide it. Any other
        // ordinal leaves the icon as it was and empties the time, so the timestamp ends up as just
        // the space added below.
        if (state == MessageState.SENT_SUCCESSFULLY.ordinal()) {
            localMessageStateIcon.setVisibility(View.VISIBLE);
            localMessageStateIcon.setImageResource(R.drawable.ic_sent);
        } else if (state == MessageState.SENDING.ordinal()) {
            localMessageStateIcon.setVisibility(View.GONE);
        } else if (state == MessageState.ERROR.ordinal()) {
            localMessageStateIcon.setVisibility(View.GONE);
            localMessageStateIcon.setVisibility(View.GONE);
        } else if (state == MessageState.DELIVERED.ordinal()) {
            localMessageStateIcon.setVisibility(View.VISIBLE);
            localMessageStateIcon.setImageResource(R.drawable.ic_delivered);
        } else if (state == MessageState.SEEN.ordinal()) {
            localMessageStateIcon.setVisibility(View.VISIBLE);
            localMessageStateIcon.setImageResource(R.drawable.ic_seen);
        } else {
            time = "";
        }

        localMessageTimestamp.setText(time + " ");

        // Set on every bind, so a recycled view always ends with light gray text.
        localMessageTimestamp.setTextColor(localMessageTimestamp.getContext().getResources().getColor(R.color.light_gray));

        // Applied again at the end, after both branches, from the same flag as at the start.
        localMessageUserDetailContainer.setVisibility(showLocalUserInfo ? View.VISIBLE : View.GONE);
    }

    /**
     * Decrypts the stored file from the encrypted internal folder (folder path + "/" + name) and
     * saves a decrypted copy under a name from RalviZoCoding.codedNameOfFile. It then picks a
     * preview from the MIME type guessed from that copy's extension. PDFs show their first page.
     * Videos show a mini thumbnail. Any other type leaves the views as the caller set them.
     */
    private void decodeRowAndShowPreview(String fileName, final Context context, ImageView localMessagePicture, final PDFView localMessagePdf, final TextView localMessageText, final String fileNameToShow, final String messageUUID, final Long messageRemoteId, final String token) throws FileNotFoundException {
        String storedFileName = fileName;
        // A new KeyProvider is made per call. The decryption and the write of the decrypted copy
        // happen on every bind that reaches this method.
        KeyProvider keyProvider = new KeyProvider();
        byte[] decodedFile = keyProvider.decryptFileRalviZo(FileSystemHelper.getFile(FileSystemHelper.getInternalApplicationEncryptedFolder(context) + "/" + storedFileName), null, context);
        File f = null;
        // The saved decrypted copy, not the encrypted original, is what the PDF view and the video
        // thumbnail read.
        f = FileSystemHelper.saveFile(decodedFile, RalviZoCoding.codedNameOfFile(storedFileName, RalviZoCoding.DECRYPT, context));
        // The extension comes from the copy's file URI and is lowercased before lookup. For
        // example, a copy ending in .PDF gives pdf, which maps to application/pdf and selects the
        // PDF branch.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(f).toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        // An extension with no known MIME type gives null, and the views keep what the caller set.
        if (mimeType != null) {
            boolean isImage = mimeType.contains("image");
            boolean isPdf = mimeType.contains("pdf");
            boolean isVideo = mimeType.contains("video");
            if (isPdf) {
                localMessagePicture.setVisibility(View.GONE);
                localMessagePdf.setVisibility(View.VISIBLE);
                // Only page 0 is loaded, so the view stays a one-page preview of the copy.
                localMessagePdf.fromFile(f)
                        .enableSwipe(false) // allows to block changing pages using swipe
                        .pages(0)
                        .load();
                // Replaces the caller's PDF listener with one that checks existence through the
                // context argument. The download-or-open rule is the same.
                localMessagePdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!FileSystemHelper.fileExistsInEncryptedInternalApplicationFolder(fileNameToShow, context)) {
                            fileDownloadHandler.downloadFile(fileNameToShow, messageUUID, messageRemoteId, token, true);
                        } else {
                            fileDownloadHandler.openFile(fileNameToShow);
                        }
                    }
                });
            } else if (isVideo) {
                // MINI_KIND requests the small thumbnail. createVideoThumbnail returns null when
                // the video cannot be read, and setting null clears the picture.
                Bitmap bMap = ThumbnailUtils.createVideoThumbnail(f.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                localMessagePicture.setImageBitmap(bMap);
                localMessagePicture.setVisibility(View.VISIBLE);
                localMessagePdf.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The unread marker is cleared before the list refreshes. A caller must set the first unread
     * position again after each data change.
     */
    @Override
    public void notifyDataSetChanged() {
        setAllMessagesRead() ;
        super.notifyDataSetChanged();
    }

    /**
     * Protected, unlike the local fill, so a subclass can override it. A file message with a file
     * name shows a thumbnail or icon, a download hint or progress overlay, and tap handling;
     * anything else is shown as copyable text. The timestamp is set in both cases, and no state
     * icon is used.
     */
    protected void fillRemoteMessageSection(TextView remoteMessageText, final TextView remoteMessageTimestamp, TextView remoteMessageUserName, ImageView remoteMessageUserImage, ImageView remoteMessagePicture,
                                            RelativeLayout remoteMessageContentContainer, LinearLayout remoteMessageContentOverlay, final LinearLayout remoteMessageUserDetailContainer,
                                            final TextView remoteMessageAction, final PDFView remoteMessagePdf, Cursor cursor, boolean showRemoteUserInfo) {

        if (showRemoteUserInfo) {
            remoteMessageUserDetailContainer.setVisibility(View.VISIBLE);
        } else {
            remoteMessageUserDetailContainer.setVisibility(View.GONE);
        }
        // A recycled row view may have shown another message: its PDF preview and listeners go.
        remoteMessagePdf.setVisibility(View.GONE);
        remoteMessageContentContainer.setOnClickListener(null);
        remoteMessageContentContainer.setOnLongClickListener(null);

        final String messageText = cursor.getString(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TEXT));
        FileChatMessage message = null;
        if (cursor.getInt(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TYPE)) == MessageType.FILE_TRANSFER.getMessageType()) {
            // A file message whose text is not file JSON with a file name is shown as its text.
            try {
                message = JSONHelpers.JSONToObject(messageText, FileChatMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Falls to the text branch when the type is not a file transfer, the JSON failed to parse,
        // or the parsed message has no file name.
        if (message != null && message.getFileName() != null) {
            remoteMessagePicture.setVisibility(View.VISIBLE);
            String thumbnailBase64 = message.getThumbnail();
            Bitmap thumbnail = null;
            if (thumbnailBase64 != null) {
                thumbnail = BitmapHelper.getBitmapFromByteArray(Base64.decode(thumbnailBase64, android.util.Base64.DEFAULT));
                // Clearing the drawable first drops any image the recycled view showed before the
                // new bitmap is set.
                remoteMessagePicture.setImageDrawable(null);
                remoteMessagePicture.setImageBitmap(thumbnail);
            } else {
                remoteMessagePicture.setImageDrawable(remoteMessagePicture.getContext().getResources().getDrawable(R.drawable.ic_insert_drive_file_white_shared_48dp));
            }
            remoteMessagePicture.setVisibility(View.VISIBLE);

            final String fileName = message.getFileName();
            // fileNameToShow is the extracted name used for the existence checks, for opening and
            // for the preview.
            final String fileNameToShow = RalviZoCoding.FileNameAndKey.getFileName(fileName);
            if (!TextUtils.isEmpty(message.getDescription())) {
                remoteMessageText.setText(message.getDescription());
                remoteMessageText.setVisibility(View.VISIBLE);
            } else {
                remoteMessageText.setVisibility(View.GONE);
            }

            final String messageUUID = message.getMessageUUID();
            final String token = message.getToken();
            final Long messageRemoteId = cursor.getLong(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__REMOTE_ID));


            // A container tap passes the file name as stored in the message to downloadFile and
            // hides the download hint straight away. When the file exists, the tap opens it by the
            // extracted name.
            remoteMessageContentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FileSystemHelper.fileExistsInEncryptedInternalApplicationFolder(fileNameToShow, remoteMessageUserDetailContainer.getContext())) {
                        fileDownloadHandler.downloadFile(fileName, messageUUID, messageRemoteId, token, true);
                        remoteMessageAction.setVisibility(View.GONE);
                    } else {
                        fileDownloadHandler.openFile(fileNameToShow);
                    }


                }
            });

            // The PDF preview's tap passes the extracted name to downloadFile, using the same
            // download-or-open rule.
            remoteMessagePdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FileSystemHelper.fileExistsInEncryptedInternalApplicationFolder(fileNameToShow, remoteMessageText.getContext())) {
                        fileDownloadHandler.downloadFile(fileNameToShow, messageUUID, messageRemoteId, token, true);
                    } else {
                        fileDownloadHandler.openFile(fileNameToShow);
                    }
                }
            });

            // While DOWNLOADING, the overlay shows and the hint is hidden. Otherwise the overlay
            // is hidden, and the tap-to-download hint appears only when the file is missing from
            // the encrypted folder.
            if (cursor.getInt(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__STATE)) == MessageState.DOWNLOADING.ordinal()) {
                remoteMessageAction.setVisibility(View.GONE);
                remoteMessageContentOverlay.setVisibility(View.VISIBLE);
            } else {
                if (!FileSystemHelper.fileExistsInEncryptedInternalApplicationFolder(fileNameToShow, remoteMessageUserDetailContainer.getContext())) {
                    remoteMessageAction.setText(remoteMessageContentContainer.getContext().getResources().getString(R.string.chat_activity__tap_to_download));
                    remoteMessageAction.setVisibility(View.VISIBLE);
                } else {
                    remoteMessageAction.setVisibility(View.GONE);
                }
                remoteMessageContentOverlay.setVisibility(View.GONE);
            }

            // As for local rows, a preview is built only for a stored file without a thumbnail. A
            // FileNotFoundException is printed, and the row keeps the icon set above.
            if (FileSystemHelper.fileExistsInEncryptedInternalApplicationFolder(fileNameToShow, remoteMessageText.getContext()) && thumbnailBase64 == null) {
                try {
                    decodeRowAndShowPreview(fileNameToShow, remoteMessageText.getContext(), remoteMessagePicture, remoteMessagePdf, remoteMessageText, fileNameToShow, messageUUID, messageRemoteId, token);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Resets every file widget a recycled view might still show before the text is
            // displayed.
            remoteMessagePdf.setVisibility(View.GONE);
            remoteMessageContentOverlay.setVisibility(View.GONE);
            remoteMessageAction.setVisibility(View.GONE);
            remoteMessagePicture.setVisibility(View.GONE);
            remoteMessageText.setVisibility(View.VISIBLE);
            try {
                remoteMessageText.setText(messageText);
                remoteMessageUserDetailContainer.setVisibility(showRemoteUserInfo ? View.VISIBLE : View.GONE);

                // Same copy-on-long-press behaviour as local text messages; the return value of
                // false leaves the event unconsumed.
                remoteMessageContentContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(messageText, messageText);
                        clipboard.setPrimaryClip(clip);
                        String messageHasBeenCopied = v.getContext().getString(R.string.chat_activity__message_has_bee_copied_to_the_clipboard);
                        Toast.makeText(v.getContext(), messageHasBeenCopied, Toast.LENGTH_SHORT).show();

                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Read as milliseconds since the epoch and set for both branches, whatever the message
        // state.
        long timestamp = cursor.getLong(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TIMESTAMP));
        remoteMessageTimestamp.setText(TimeHelper.getDateTimeStringForUIWithLongMonth(new Date(timestamp)));
    }

    private void fillNewSection(TextView sectionHeader, LinearLayout sectionContainer, Cursor cursor) {
    }
}
