/*
 * Base for screens that apply the saved theme and route socket call messages to
 * IncomingCallHandler. onEventMainThread passes each MessageSocketObject on, with this activity as
 * the context. The handler then calls back onCallInitReceived, which subclasses can override to
 * treat a new call differently.
 */
package belrilor.ralvizo.com.belrilor.base;

import android.os.Bundle;

import com.ralvizo.shared.base.BaseActivity;
import com.ralvizo.shared.base.BaseParameters;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.widgets.SettingsUtility;
import com.ralvizo.shared.widgets.eventsObjects.ThemeEnum;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.communication.socket.objects.response.socketEventsObjects.MessageSocketObject;

/**Used for handling Call Events that are independent from activity type*/
public abstract class SCActivity<STATE extends BaseState,
        PARAMETERS extends BaseParameters,
        REFERENCED_VIEWS extends BaseReferencedViews>
        extends BaseActivity<STATE, PARAMETERS, REFERENCED_VIEWS> {

    // HANDLING EVENTS THAT COMES FROM SOCKET IO EVENT BUS ----------------------------------------
    public void onEventMainThread(MessageSocketObject callSocketObject) {
        // Passing this activity as the context makes the handler route accepted INIT calls back
        // through onCallInitReceived below.
        IncomingCallHandler.handleIncomingCall(callSocketObject, this);
    }


    protected void onCallInitReceived(MessageSocketObject callSocketObject, String externalCallId) {
        IncomingCallHandler.onCallInitReceived(callSocketObject, externalCallId, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that views created afterwards use it; any
        // value other than DARK, including null, gives the light theme.
        ThemeEnum theme = SettingsUtility.getTheme(this);
        if(ThemeEnum.DARK.equals(theme)) {
            setTheme(R.style.AppTheme_Dark);
        } else {
            setTheme(R.style.AppTheme_Light);
        }
        super.onCreate(savedInstanceState);
    }
}
