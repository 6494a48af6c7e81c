/*
 * Shows the messages of one chat room from the local database and sends new ones.
 * Views.modifyViews wires the input panel and starts two cursor loaders keyed by the room's remote
 * id. The chat loader feeds ChatAdapter, sends seen receipts for unread incoming messages and
 * picks the scroll position. The last-seen loader updates the other side's last-seen time and
 * reschedules itself through initializeRefreshService until onPause. Every outgoing message,
 * receipts included, is first stored locally as seen and then handed with its local row id to the
 * ChatHandler, which also carries out the file actions raised by the adapter.
 */
package com.ralvizo.chat.activities.chat;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvizo.chat.R;
import com.ralvizo.chat.activities.chat.dialogs.SelectAttachmentSourceDialogFragment;
import com.ralvizo.chat.activities.chat_custom.ChatAdapter;
import com.ralvizo.chat.chat_data.MessageState;
import com.ralvizo.chat.chat_data.MessageType;
import com.ralvizo.chat.database.DatabaseContentProvider;
import com.ralvizo.chat.database.object.ChatMessage;
import com.ralvizo.chat.database.object.LastSeenMessage;
import com.ralvizo.chat.database.queries.QChatMessage;
import com.ralvizo.chat.database.tables.TChatMessage;
import com.ralvizo.chat.helpers.DateAndTimeHelper;
import com.ralvizo.chat.helpers.JSONHelpers;
import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.on_click_helpers.OnClickHelper;
import com.ralvizo.shared.helpers.string_helper.StringHelper;

import java.text.ParseException;
import java.util.Date;

public class ChatFragment
        extends BaseFragment<ChatFragment.State, ChatHandler, ChatFragment.Views>
        implements LoaderManager.LoaderCallbacks<Cursor>, FileDownloadHandler {

    /**
     * Bundle key under which each loader gets the room's remote id as a string, which
     * onCreateLoader passes as the only selection argument.
     */
    private static final String LOADER_CHAT_ROOM_ID_BUNDLE_KEY = "LOADER_CHAT_ROOM_ID_BUNDLE_KEY";
    /**
     * These ids must differ within this fragment's LoaderManager, because onCreateLoader and
     * onLoadFinished both switch on them.
     */
    private static final int CHAT_LOADERS_ID = 10000;
    private static final int ALL_MESSAGES_LOADER_ID = 10001;
    private static final int LAST_SEEN_MESSAGE_LOADER_ID = 10002;

    private ListView listView;
    private ChatAdapter chatAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout bottomPanelContainer;
    private EditText messageText;
    private LoaderManager loaderManager;
    private CursorLoader chatLoader;
    private CursorLoader allMessagesLoader;
    /**
     * The same object as this, used as the callbacks for every initLoader and restartLoader call.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = this;
    private ImageView chooseImage;
    private ImageButton sendMessage;
    private ImageButton sendImageMessage;
    private Handler runnableHandler;
    private Runnable runnable;
    /**
     * Delay in milliseconds, 10 seconds, between a finished last-seen load and its next run.
     */
    private int REFRESH_INTERVAL = 10000;

    /**
     * Marks the room's messages read before leaving and cancels the pending last-seen run, so
     * polling stops until a finished last-seen load schedules it again.
     */
    @Override
    public void onPause() {
        markMessagesAsRead();
        if (runnableHandler != null) {
            runnableHandler.removeCallbacks(runnable);
        }
        super.onPause();
    }


    @Override
    protected State initiateState() {
        return new State();
    }

    @Override
    protected Views initiateReferencedViews() {
        return new Views();
    }

    @Override
    protected int setFragmentLayout() {
        return R.layout.fragment_chat;
    }

    /**
     * Builds a CursorLoader for the id, with the room id taken from args, so args must not be
     * null. An unknown id returns null, and so does the last-seen id while the fragment has no
     * activity.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        String roomRemoteId = args.getString(LOADER_CHAT_ROOM_ID_BUNDLE_KEY);
        switch (id) {
            case CHAT_LOADERS_ID:
                // The chat loader and the all-messages loader differ only in the provider URI, and
                // each is also kept in its own field.
                chatLoader = new CursorLoader(
                        getActivity(),
                        DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__GET_ALL_FOR_CHAT_ROOM,
                        TChatMessage.projection,
                        null,
                        new String[]{roomRemoteId},
                        null
                );
                loader = chatLoader;
                break;
            case ALL_MESSAGES_LOADER_ID:
                allMessagesLoader = new CursorLoader(
                        getActivity(),
                        DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__GET_ALL_MESSAGES_FOR_CHAT_ROOM,
                        TChatMessage.projection,
                        null,
                        new String[]{roomRemoteId},
                        null
                );
                loader = allMessagesLoader;
                break;

            case LAST_SEEN_MESSAGE_LOADER_ID:
                if (getActivity() != null) {
                    loader = new CursorLoader(
                            getActivity(),
                            DatabaseContentProvider.CONTENT_URI__CHAT_MESSAGE__GET_LAST_SEEN_MESSAGE_FOR_CHAT_ROOM,
                            TChatMessage.projection,
                            null,
                            new String[]{roomRemoteId},
                            null
                    );
                    break;
                }
        }
        return loader;
    }


    /**
     * Handles the chat loader and the last-seen loader and ignores any other id.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case CHAT_LOADERS_ID:
                int scrollPos = -1;
                if (chatAdapter == null)
                    chatAdapter = new ChatAdapter(getActivity(), null, true, this);
                chatAdapter.swapCursor(data);
                chatAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                // Walks from the newest row backward until it reaches a row marked seen. Example:
                // with five rows where only position 2 is seen, rows 4 and 3 get receipts if they
                // qualify, then the list scrolls to 3, the first row after the seen one.
                data.moveToLast();
                while (!data.isBeforeFirst()) {
                    ChatMessage m = new ChatMessage(data);
                    // A remote id that is not a number makes Integer.valueOf throw, and the error
                    // is printed while the walk goes on.
                    try {
                        if ((MessageType.GENERAL.getMessageType() == m.getType() || MessageType.GENERAL_ENCRYPTED.getMessageType() == m.getType()) && !m.getSeen()) {
                            sendSeenMessage(Integer.valueOf(m.getRemoteId()));
                        }

                        if (MessageType.FILE_TRANSFER.getMessageType() == m.getType()) {
                            if (!m.getSeen()) {
                                sendSeenMessage(Integer.valueOf(m.getRemoteId()));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int seen = data.getInt(data.getColumnIndex(TChatMessage.CHAT_MESSAGE__SEEN));
                    if (seen == ChatMessage.MESSAGE_SEEN) {
                        // If the seen row is the newest one, say position 4 of 5 rows, then 4 is
                        // not less than 4 and the list scrolls to that row itself.
                        if (data.getCount() - 1 > data.getPosition()) {
                            scrollPos = data.getPosition() + 1;
                            break;
                        } else {
                            scrollPos = data.getPosition();
                            break;
                        }

                    } else {
                        data.moveToPrevious();
                    }
                }
                // When no row is seen, the walk ends before the first row and the list scrolls to
                // the top, but an empty cursor keeps -1.
                if (scrollPos == -1 && data.getCount() > 0)
                    scrollPos = 0;
                listView.setSelection(scrollPos);
                break;
            case LAST_SEEN_MESSAGE_LOADER_ID:
                // Only the first row is read, and an empty result leaves the last-seen time
                // unchanged.
                data.moveToFirst();
                if (data.getCount() != 0) {
                    setLastSeenTime(data);
                }
                // Every finished last-seen load schedules the next delayed run, which keeps the
                // polling going.
                initializeRefreshService();
                break;
            default:
                break;
        }
    }

    /**
     * The row's text holds a LastSeenMessage as JSON, and if parsing fails the error is printed
     * and the handler is not called.
     */
    private void setLastSeenTime(Cursor cursor) {
        String text = cursor.getString(cursor.getColumnIndex(TChatMessage.CHAT_MESSAGE__TEXT));
        try {
            LastSeenMessage lastSeenMessage = JSONHelpers.JSONToObject(text, LastSeenMessage.class);
            handler.setLastSeenTime(lastSeenMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a LAST_SEEN message whose JSON carries the message's remote id and the current time,
     * and sends nothing for a null or zero id.
     */
    private void sendSeenMessage(Integer remoteId) throws ParseException {
        String time = DateAndTimeHelper.fromCalendar();
        LastSeenMessage seenMessage = new LastSeenMessage(remoteId, time);
        if (remoteId != null && remoteId != 0)
            sendMessage(JSONHelpers.objectToJSON(seenMessage), MessageType.LAST_SEEN.getMessageType());
    }

    /**
     * Marks the current room's messages as seen in the local database through QChatMessage.
     */
    public void markMessagesAsRead() {
        long chatRoomRemoteId = handler.getChatRoomRemoteId();
        QChatMessage.updateChatRoomMessageToSeen(chatRoomRemoteId);
    }

    /**
     * Stores the outgoing message locally first, already marked seen and in state
     * SENT_SUCCESSFULLY. It then hands the content, device UUID, new local row id and type to the
     * handler. The hosting activity must be a ChatActivity, because the device UUID is read from
     * it by a cast.
     */
    public void sendMessage(String content, Integer type) {
        markMessagesAsRead();
        Date date = new Date();
        String uuid = ((ChatActivity) activity).getDeviceUUID();

        ChatMessage mChatMessage = new ChatMessage(
                null,
                type,
                MessageState.SENT_SUCCESSFULLY.ordinal(),
                ChatMessage.MESSAGE_SEEN,
                uuid,
                content,
                handler.getLocalUserRemoteId(),
                handler.getChatRoomRemoteId(),
                date
        );
        // The id returned by this insert is what the handler receives as localMsgId.
        long mMsgId = QChatMessage.createChatMessage(mChatMessage);
        handler.sendMessage(content, uuid, mMsgId, type);
    }

    /**
     * Plain text messages use the GENERAL type.
     */
    public void sendMessage(String content) {
        sendMessage(content, MessageType.GENERAL.getMessageType());
    }

    /**
     * Detaches the cursor so the adapter stops reading one the loader is about to close, and
     * chatAdapter must exist by then.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        chatAdapter.swapCursor(null);
    }

    /**
     * The three FileDownloadHandler methods only forward to the ChatHandler.
     */
    @Override
    public void downloadFile(String fileName, String messageUUID, long messageRemoteId, String token, boolean openAfterSave) {
        handler.downloadFile(fileName, messageUUID, messageRemoteId, token, openAfterSave);
    }

    @Override
    public void openFile(String fileName) {
        handler.openFile(fileName);
    }

    @Override
    public void decryptFile(String fileName) {
        handler.decryptFile(fileName);
    }

    /**
     * restartLoader drops the current chat and last-seen loaders and queries again, where
     * initLoader would reuse them. The swipe spinner stops when the chat load finishes.
     */
    private void refreshMessagesContent() {
        Bundle args = new Bundle();
        args.putString(LOADER_CHAT_ROOM_ID_BUNDLE_KEY, String.valueOf(handler.getChatRoomRemoteId()));
        getLoaderManager().restartLoader(CHAT_LOADERS_ID, args, loaderCallbacks);
        getLoaderManager().restartLoader(LAST_SEEN_MESSAGE_LOADER_ID, args, loaderCallbacks);
    }

    /**
     * Finds the fragment's views, stores them in the outer fragment's fields and wires their
     * listeners.
     */
    class Views
            implements BaseReferencedViews {

        @Override
        public void referenceViews(View mView) {
            listView = (ListView) mView.findViewById(R.id.chat_fragment__list);
            refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.chat_fragment__refresh_layout);
            bottomPanelContainer = (LinearLayout) mView.findViewById(R.id.chat_fragment__bottom_panel);
            messageText = (EditText) mView.findViewById(R.id.chat_fragment__bottom_panel__message_text);
            chooseImage = (ImageView) mView.findViewById(R.id.chat_fragment__bottom_panel__choose_image);
            sendMessage = (ImageButton) mView.findViewById(R.id.chat_fragment__bottom_panel__send_button);
            sendImageMessage = (ImageButton) mView.findViewById(R.id.chat_fragment__bottom_panel__send_image_button);
        }

        @Override
        public void referenceFragments(FragmentManager mFragmentManager) {

        }

        @Override
        public void modifyViews(Context mContext) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshMessagesContent();
                }
            });
            // The adapter is created here only on the first creation, and onLoadFinished also
            // creates it if it is still null.
            if (isFirstTimeCreated()) {
                chatAdapter = new ChatAdapter(getActivity(), null, true, ChatFragment.this);
            }
            sendImageMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectAttachmentSourceDialogFragment selectAttachmentSourceDialogFragment = SelectAttachmentSourceDialogFragment.createDialog();
                    selectAttachmentSourceDialogFragment.show(getFragmentManager(), selectAttachmentSourceDialogFragment.toString());
                }
            });

            messageText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Sending is enabled only while the server connection is up, and the red icon
                // marks non-empty text.
                @Override
                public void afterTextChanged(Editable s) {
                    if (handler.getServerCommunication().isConnected()) {
                        sendMessage.setEnabled(true);
                        if (s.toString().length() > 0)
                            sendMessage.setImageResource(R.drawable.sendbuttonred);
                        else
                            sendMessage.setImageResource(R.drawable.send_button);
                    } else {
                        sendMessage.setEnabled(false);
                        sendMessage.setImageResource(R.drawable.send_button);
                    }
                }
            });

            OnClickHelper click = new OnClickHelper(sendMessage, OnClickHelper.ClickMode.DISABLE, null) {

                @Override
                public void executeAction() {
                    String messageTxt = messageText.getText().toString();
                    // Empty or null text sends nothing, but the field is still cleared and
                    // onActionDone still runs.
                    if (!StringHelper.isNullOrEmpty(messageTxt)) {
                        sendMessage(messageTxt);
                    }
                    messageText.setText("");
                    onActionDone();
                    messageText.requestFocusFromTouch();
                    messageText.requestFocus();
                }
            };
            sendMessage.setOnClickListener(click);

            listView.setAdapter(chatAdapter);
            loaderManager = getLoaderManager();

            Bundle chatLoaderBundle = new Bundle();
            chatLoaderBundle.putString(LOADER_CHAT_ROOM_ID_BUNDLE_KEY, String.valueOf(handler.getChatRoomRemoteId()));
            // For a loader that already exists, initLoader reuses it, so a recreated view gets the
            // existing results instead of a new query.
            loaderManager.initLoader(CHAT_LOADERS_ID, chatLoaderBundle, loaderCallbacks);
            loaderManager.initLoader(LAST_SEEN_MESSAGE_LOADER_ID, chatLoaderBundle, loaderCallbacks);
            // The image chooser stays hidden, and attachments are picked through the
            // sendImageMessage dialog instead.
            chooseImage.setVisibility(View.GONE);
        }

        @Override
        public void modifyFragments(Context mContext) {

        }

    }

    /**
     * Blocks sending and shows the plain icon whatever the text is.
     */
    public void disableChatButton() {
        sendMessage.setImageResource(R.drawable.send_button);
        sendMessage.setEnabled(false);
    }

    /**
     * Enables sending and picks the icon from the text in the same way as the text watcher.
     */
    public void enableChatButton() {
        sendMessage.setEnabled(true);
        if (messageText.getText().toString().length() > 0)
            sendMessage.setImageResource(R.drawable.sendbuttonred);
        else
            sendMessage.setImageResource(R.drawable.send_button);
    }


    /**
     * Nothing is saved or restored, because the room id comes from the handler each time.
     */
    class State
            implements BaseState {

        @Override
        public void saveInstanceState(Bundle mOutState) {

        }

        @Override
        public void restoreInstanceState(Bundle mInState) {

        }
    }

    /**
     * Each call drops the run still pending from an earlier call and posts a new one, so at most
     * one is pending and onPause removes it. After REFRESH_INTERVAL the runnable calls initLoader
     * for the last-seen loader.
     */
    public void initializeRefreshService() {
        if (runnableHandler != null) {
            runnableHandler.removeCallbacks(runnable);
        }
        // The new Handler binds to the calling thread's Looper, which here is the main thread
        // where loader callbacks run.
        runnableHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                args.putString(LOADER_CHAT_ROOM_ID_BUNDLE_KEY, String.valueOf(handler.getChatRoomRemoteId()));
                // The loader already exists, so initLoader runs no new query and hands its last
                // cursor to onLoadFinished again, which schedules the next run.
                loaderManager.initLoader(LAST_SEEN_MESSAGE_LOADER_ID, args, loaderCallbacks);
            }
        };
        runnableHandler.postDelayed(runnable, REFRESH_INTERVAL);

    }
}
