package com.ralvizo.shared.helpers.on_click_helpers;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Blocks repeat clicks: once clicked, further clicks are ignored until onActionDone() runs, while
 * the views change per ClickMode.
 */
public abstract class OnClickHelper implements View.OnClickListener, OnActionDoneInterface, DisableInterface, Serializable {

    public enum ClickMode {
        CHANGE_TO_CUSTOM,
        DISABLE,
        MAKE_INVISIBLE,
        DO_NOTHING
    }

    ArrayList<View> clickableViews;
    ArrayList<View> customReplacements;
    ClickMode mode;
    boolean enabled;

    /**
     * Returns instance used to perform onClick action. This instance can be disabled, enabled
     * at any time.
     *
     * @param clickableView - normal clickable view object.
     * @param mode          - onAction parameter: what to do with view, while click action is in progress.
     * @param custom        - view to be drawn when custom loader is in progress.
     */
    protected OnClickHelper(View clickableView, ClickMode mode, View custom) {
        clickableViews = new ArrayList<>();
        // custom may be null; null views are skipped when toggling.
        clickableViews.add(clickableView);
        customReplacements = new ArrayList<>();
        customReplacements.add(custom);
        this.mode = mode;
        enabled = true;
        clickableView.setOnClickListener(this);
    }

    /**
     * Returns instance used to perform onClick action. This instance can be disabled, enabled
     * at any time.
     *
     * @param clickableViews       - normal clickable view objects to be changed into a single
     *                             custom view.
     * @param mode                 - onAction parameter: what to do with views, while click action is in progress.
     * @param customReplacements   - views to be drawn when custom loader is in progress.
     */
    protected OnClickHelper(ArrayList<View> clickableViews, ClickMode mode, ArrayList<View> customReplacements) {
        // Both lists are kept by reference, so later caller changes alter which views toggle.
        this.clickableViews = clickableViews;
        this.customReplacements = customReplacements;
        this.mode = mode;
        enabled = true;
        for (View v : clickableViews) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Disables action from outside this class.
     */
    @Override
    public void disableOnClickAction() {
        // Enters the busy state without running executeAction; only onActionDone() lifts it.
        if (enabled)
            onActionStart();
    }

    @Override
    public void onClick(View v) {
        if (enabled) {
            // Must precede executeAction, so an action that calls onActionDone() synchronously
            // leaves the helper enabled.
            onActionStart();
            executeAction();
        }
    }

    private void onActionStart() {
        // DO_NOTHING changes no views but still blocks clicks.
        enabled = false;
        switch (this.mode) {
            case CHANGE_TO_CUSTOM:
                if (clickableViews != null && !clickableViews.isEmpty()) {
                    for (View v : clickableViews) {
                        if (v != null)
                            v.setVisibility(View.GONE);
                    }
                }
                if (customReplacements != null && !customReplacements.isEmpty()) {
                    for (View v : customReplacements) {
                        if (v != null)
                            v.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case DISABLE:
                if (clickableViews != null && !clickableViews.isEmpty()) {
                    for (View v : clickableViews) {
                        if (v != null)
                            v.setEnabled(false);

                    }
                }
                break;
            case MAKE_INVISIBLE:
                if (clickableViews != null && !clickableViews.isEmpty()) {
                    for (View v : clickableViews) {
                        if (v != null)
                            v.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Runs even if no action started; it then just restores the views.
     */
    public void onActionDone() {
        switch (this.mode) {
            case CHANGE_TO_CUSTOM:
                if (clickableViews != null && !clickableViews.isEmpty()) {
                    for (View v : clickableViews) {
                        if (v != null)
                            v.setVisibility(View.VISIBLE);
                    }
                }
                if (customReplacements != null && !customReplacements.isEmpty()) {
                    for (View v : customReplacements) {
                        if (v != null)
                            v.setVisibility(View.GONE);
                    }
                }
                break;
            case DISABLE:
                if (clickableViews != null && !clickableViews.isEmpty()) {
                    for (View v : clickableViews) {
                        if (v != null)
                            v.setEnabled(true);
                    }
                }
                break;
            case MAKE_INVISIBLE:
                if (clickableViews != null && !clickableViews.isEmpty()) {
                    for (View v : clickableViews) {
                        if (v != null)
                            v.setVisibility(View.VISIBLE);
                    }
                }
                break;

        }
        enabled = true;
    }

    /**
     * Implementations must eventually call onActionDone(), or the views stay disabled or hidden.
     */
    public abstract void executeAction();
}
