package com.ralvizo.shared.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The holding activity acts as the handler. Parameters come from the fragment arguments, state
 * from the saved bundle.
 */
public abstract class BaseDialogFragment<STATE extends BaseState, PARAMETERS extends BaseParameters, HANDLER, REFERENCED_VIEWS extends BaseReferencedViews> extends DialogFragment {
    /**
     * The holding activity.
     */
    protected Activity activity;

    /**
     * Whether the dialog was created without a saved state.
     */
    protected boolean isFirstTimeCreated;

    /**
     * The handler of the dialog.
     */
    protected HANDLER handler;

    /**
     * Maintenance of the parameters within the dialog fragment class.
     */
    protected PARAMETERS parameters;

    /**
     * Maintenance of the state within the dialog fragment class.
     */
    protected STATE state;

    /**
     * The fragment resource - for easier control.
     */
    protected Resources resources;

    /**
     * Maintenance of the views within the dialog fragment class.
     */
    protected REFERENCED_VIEWS referencedViews;


    // Abstraction ------------------------------------------------------------------------------------------------------
    protected abstract int setFragmentLayout();
    protected abstract PARAMETERS initiateParameters();
    protected abstract REFERENCED_VIEWS initiateReferencedViews();
    protected abstract STATE initiateState(PARAMETERS parameters);

    // Life cycle ---------------------------------------------------------------------------------

    /**
     * Initializing for onCreate.
     *
     * @param activity The Dialog holder activity.
     */
    @Override
    public void onAttach(Activity activity) {
        // The holding activity must implement HANDLER. The cast is unchecked through erasure, so a
        // mismatch fails only where handler is used as that type.
        super.onAttach(activity);

        // Indicate the activity.
        this.activity = activity;

        // Indicate the resources by the holder activity.
        resources = activity.getResources();

        // Abstracting the base fragment to the handler process the events.
        handler = (HANDLER) activity;
    }

    /**
     * On creation activate the abstracted state and parameters.
     *
     * @param savedInstanceState For onRestoringScreen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so onCreate and its setup run once per instance,
        // not on each rotation.
        setRetainInstance(true);

        // Indicate whether the activity just got created.
        isFirstTimeCreated = (savedInstanceState == null);

        // Parameters come from the fragment arguments, not from the intent.
        Bundle parameterBundle = getArguments();
        parameters = initiateParameters();
        if (parameters != null && parameterBundle != null) {
            parameters.load(parameterBundle);
        }

        // Referencing the state.
        state = initiateState(parameters);
        // Restores only when recreated from a saved bundle. A retained instance keeps its fields
        // instead.
        if (state != null && savedInstanceState != null) {
            state.restoreInstanceState(savedInstanceState);
        }

        setRetainInstance(true);
    }

    /**
     * On creation view for the parent view.
     *
     * @param inflater The layout inflater - for dynamic view maintenance.
     * @param container The dialog container.
     * @param savedInstanceState The saved instance state.
     *
     * @return The main view of the dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating the main layout the the fragment.
        View view = inflater.inflate(setFragmentLayout(), container, false);

        // Abstracting the view references.
        referencedViews = initiateReferencedViews();
        // Only views are referenced here, not fragments. modifyViews gets the activity stored in
        // onAttach, which runs before this.
        if (referencedViews != null) {
            referencedViews.referenceViews(view);
            referencedViews.modifyViews(BaseDialogFragment.this.activity);
        }

        return view;
    }

    /**
     * On create dialog.
     *
     * @param savedInstanceState Bundle - saved instance for on rotation.
     *
     * @return The created dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title feature must be requested before the dialog's content is set, which
        // DialogFragment does after this method.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Clearing the dialog's dismiss message when the instance is retained.
     */
    @Override
    public void onDestroyView() {
        // A retained dialog's dismiss message would otherwise fire on rotation and close it.
        // Clearing it keeps the dialog open.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    /**
     * On screen rotation - preparing the data for the restored process.
     *
     * @param outState On going bundle package.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State goes into outState before super. isFirstTimeCreated is cleared, since a saved
        // state now exists.
        if (state != null) {
            state.saveInstanceState(outState);
        }

        // Indicate whether cleared.
        isFirstTimeCreated = false;

        super.onSaveInstanceState(outState);
    }
}
