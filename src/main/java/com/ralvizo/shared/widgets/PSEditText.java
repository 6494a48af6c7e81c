/*
 * Edit text whose size follows the stored text-size setting. Each constructor scales the size that
 * came from XML or style by the current factor. While attached to a window, the view listens on
 * the default EventBus for size changes. On a change it rescales by the ratio of the new factor to
 * the old one rather than starting again from the base size, so its size stays consistent with the
 * factor applied at construction.
 */
package com.ralvizo.shared.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ralvizo.shared.widgets.eventsObjects.ChangeSizeEventObject;

import de.greenrobot.event.EventBus;

public class PSEditText extends AppCompatEditText {

    public PSEditText(Context context) {
        super(context);
        setFont();
    }

    public PSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public PSEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerEvenBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterEvenBus();
        super.onDetachedFromWindow();
    }

    private void registerEvenBus() {
        // The check avoids registering twice when the view is reattached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEvenBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void setFont(){
        PSTextView.TextSizeEnum textSizeEnum = SettingsUtility.getTextSize(getContext());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize()*textSizeEnum.getTextSize());
    }

    private void setNewFont(ChangeSizeEventObject eventObject){
        PSTextView.TextSizeEnum fromTextSizeEnum = eventObject.getOldSize();
        PSTextView.TextSizeEnum toTextSizeEnum = eventObject.getNewSize();
        // Ratio scaling: 20px at MIDDLE (1.1) moving to BIG (1.2) becomes 20 × 1.2 / 1.1 ≈ 21.8px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize()*(toTextSizeEnum.getTextSize()/fromTextSizeEnum.getTextSize()));
    }

    //region EventBus
    //---------------------------------------------------------------------------------------------
    public void onEventMainThread(ChangeSizeEventObject eventObject) {
        // EventBus delivers this handler on the main thread because of its method name, so
        // changing the view here is allowed.
        setNewFont(eventObject);
    }
    //---------------------------------------------------------------------------------------------
    //endregion
}
