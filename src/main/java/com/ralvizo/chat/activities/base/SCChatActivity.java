/*
 * Base for the chat screens: before the base activity builds anything, it applies the dark or
 * light app theme from the saved setting. It also forwards each incoming chat socket message to
 * the subclass's InterModuleCommunication, with this activity as the context for handling it.
 */
package com.ralvizo.chat.activities.base;

import android.os.Bundle;

import com.ralvizo.chat.R;
import com.ralvizo.chat.activities.chat_custom.InterModuleCommunication;
import com.ralvizo.chat.shared.MessageChatSocketObject;
import com.ralvizo.shared.base.BaseActivity;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.widgets.SettingsUtility;
import com.ralvizo.shared.widgets.eventsObjects.ThemeEnum;

public abstract class SCChatActivity<STATE extends BaseState, PARAMETERS extends BaseParameters, REFERENCED_VIEWS extends BaseReferencedViews> extends BaseActivity<STATE, PARAMETERS, REFERENCED_VIEWS> {

	public void onEventMainThread(MessageChatSocketObject messageChatSocketObject) {
		getServerCommunication().handleCallIntentInChatModule(messageChatSocketObject, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeEnum theme = SettingsUtility.getTheme(this);
		if (ThemeEnum.DARK.equals(theme)) {
			setTheme(R.style.AppTheme_Dark);
		} else {
			setTheme(R.style.AppTheme_Light);
		}

		// setTheme only affects views created after it, so it must run before super.onCreate
		// builds the screen.
		super.onCreate(savedInstanceState);
	}

	public abstract InterModuleCommunication getServerCommunication();
}
