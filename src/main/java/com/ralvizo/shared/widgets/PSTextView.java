/*
 * Text view with the same text-size behaviour as PSEditText, plus the TextSizeEnum scale factors
 * that the stored setting and the change events use. Constructors multiply the inflated size by
 * the current factor. Attaching registers with the default EventBus and detaching unregisters.
 * Each ChangeSizeEventObject rescales the view by the new factor divided by the old one.
 */
package com.ralvizo.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.ralvizo.shared.widgets.eventsObjects.ChangeSizeEventObject;

import de.greenrobot.event.EventBus;

public class PSTextView extends TextView {

    public enum TextSizeEnum{
        SMALL(1f),
        MIDDLE(1.1f),
        BIG(1.2f);

        /**
         * This field can be changed through setTextSize, which affects every user of that constant
         * and the lookup by size.
         */
        private float textSize;
        TextSizeEnum(float textSize) {this.textSize = textSize ;}

        public float getTextSize() {
            return textSize;
        }

        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }

        public static TextSizeEnum getTextSizeEnumByTextSize(float textSize){
            TextSizeEnum resultTextSizeEnum = SMALL;
            for (TextSizeEnum textSizeEnum : TextSizeEnum.values()) {
                // Exact float comparison works for values that SettingsUtility.setTextSize stores,
                // since they come from these same factors. 1.1f gives MIDDLE, while an unmatched
                // value such as 1.15f falls back to SMALL.
                if (textSize == textSizeEnum.getTextSize()){
                    resultTextSizeEnum = textSizeEnum;
                    break;
                }
            }
            return resultTextSizeEnum;
        }
    }

    public PSTextView(Context context) {
        super(context);
        setFont();
    }

    public PSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public PSTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont();
    }

    public PSTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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
        // Unregistering on detach stops size events from reaching a view that is off the window
        // and lets the bus drop its reference to the view.
        super.onDetachedFromWindow();
    }

    private void registerEvenBus() {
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
        TextSizeEnum textSizeEnum = SettingsUtility.getTextSize(getContext());
        // The size here already reflects XML or style, so the factor multiplies it: a 14px default
        // under MIDDLE becomes 15.4px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize()*textSizeEnum.getTextSize());
    }

    private void setNewFont(ChangeSizeEventObject eventObject){
        TextSizeEnum fromTextSizeEnum = eventObject.getOldSize();
        TextSizeEnum toTextSizeEnum = eventObject.getNewSize();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize()*(toTextSizeEnum.getTextSize()/fromTextSizeEnum.getTextSize()));
    }

    //region EventBus
    //---------------------------------------------------------------------------------------------
    public void onEventMainThread(ChangeSizeEventObject eventObject) {
        setNewFont(eventObject);
    }
    //---------------------------------------------------------------------------------------------
    //endregion
}
