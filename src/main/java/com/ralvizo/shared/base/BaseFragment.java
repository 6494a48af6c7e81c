package com.ralvizo.shared.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Works like the dialog base, but without parameters, so the state is built from nothing passed
 * in.
 */
public abstract class BaseFragment <STATE extends BaseState, HANDLER, REFERENCED_VIEWS extends BaseReferencedViews> extends Fragment {
    /**
     * The holding activity.
     */
    protected Activity activity;

    /**
     * Whether the fragment was created without a saved state.
     */
    protected boolean isFirstTimeCreated;

    /**
     * The handler of the fragment.
     */
    protected HANDLER handler;

    /**
     * Maintenance of the state within the fragment class.
     */
    protected STATE state;

    /**
     * The fragment resource - for easier control.
     */
    protected Resources resources;

    /**
     * Maintenance of the views within the fragment class.
     */
    protected REFERENCED_VIEWS referencedViews;




    // Abstraction ------------------------------------------------------------------------------------------------------
    protected abstract STATE initiateState();
    protected abstract REFERENCED_VIEWS initiateReferencedViews();
    protected abstract int setFragmentLayout();

    // Life cycle ---------------------------------------------------------------------------------
    /**
     * Initializing for onCreate.
     *
     * @param activity The holder activity.
     */
    @Override
    public void onAttach(Activity activity) {
        // The holding activity must implement HANDLER. The unchecked cast fails only where handler
        // is used as that type.
        super.onAttach(activity);

        // Indicate the activity.
        this.activity = activity;

        // Indicate the resources by the holder activity.
        resources = activity.getResources();

        // Abstracting the base fragment to the handler process the events.
        handler = (HANDLER) activity;
    }

    /**
     * On creation activate the abstracted state.
     *
     * @param savedInstanceState For onRestoringScreen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so this setup runs once per instance, not on each
        // rotation.
        setRetainInstance(true);

        // Indicate whether the activity just got created.
        isFirstTimeCreated = (savedInstanceState == null);

        // Referencing the state.
        state = initiateState();
        // Restores only when recreated from a saved bundle.
        if (state != null && savedInstanceState != null) {
            state.restoreInstanceState(savedInstanceState);
        }
    }

    /**
     * On creation view for the parent view.
     *
     * @param inflater The layout inflater - for dynamic view maintenance.
     * @param container The fragment container.
     * @param savedInstanceState The saved instance state.
     *
     * @return The main view of the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating the main layout the the fragment.
        View view = inflater.inflate(setFragmentLayout(), container, false);

        // Abstracting the view references.
        referencedViews = initiateReferencedViews();
        // modifyViews gets the activity stored in onAttach, which runs before this.
        if (referencedViews != null) {
            referencedViews.referenceViews(view);
            referencedViews.modifyViews(BaseFragment.this.activity);
        }

        return view;
    }

    /**
     * On screen rotation - preparing the data for the restored process.
     *
     * @param outState On going bundle package.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is written before super, so it lands in the same bundle.
        if (state != null) {
            state.saveInstanceState(outState);
        }

        // Indicate whether cleared.
        isFirstTimeCreated = false;

        super.onSaveInstanceState(outState);
    }

    // Behaviour ----------------------------------------------------------------------------------

    /**
     * Whether isFirstTimeCreated.
     *
     * @return -
     * True => Fragment was created without a saved state.
     * False => Fragment was restored or its state has been saved.
     */
    protected boolean isFirstTimeCreated() {
        // False once onSaveInstanceState has run, even on a retained instance.
        return isFirstTimeCreated;
    }

}
