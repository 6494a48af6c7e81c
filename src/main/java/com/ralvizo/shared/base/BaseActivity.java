package com.ralvizo.shared.base;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.ralvizo.shared.R;
import com.ralvizo.shared.liveCycle.OnForegroundBroadcastReceiver;

import de.greenrobot.event.EventBus;

/**
 * Base for screens. Subclasses supply layout and ids through the abstract setters, and a null
 * Integer skips the toolbar, drawer or menu. Parameters come from the intent extras, state from
 * the saved bundle.
 */
public abstract class BaseActivity <STATE extends BaseState, PARAMETERS extends BaseParameters, REFERENCED_VIEWS extends BaseReferencedViews> extends AppCompatActivity {
    /**
     * Whether the activity was created without a saved state.
     */
    private boolean isFirstTimeCreated;

    /**
     * The base activity main layout.
     */
    private CoordinatorLayout mainLayout;

    /**
     * The activity designed layout.
     */
    private View activityLayout;

    /**
     * Maintenance of the parameters within the activity class.
     */
    protected PARAMETERS parameters;

    /**
     * Maintenance of the state within the activity class.
     */
    protected STATE state;

    /**
     * Maintenance of the views within the activity class.
     */
    protected REFERENCED_VIEWS referencedViews;

    /**
     * The activity's toolbar.
     */
    protected Toolbar toolbar;

    /**
     * The activity's drawer layout.
     */
    private DrawerLayout drawerLayout;

    /**
     * The activity's main drawer toggle.
     */
    private ActionBarDrawerToggle actionBarDrawerToggle;

    /**
     * The activity's default loading screen, within the view switcher.
     */
    private LinearLayout progressBarlayout;

    /**
     * The view switcher that manage the view, loading screen, etc.
     */
    private ViewSwitcher switcher;

    /**
     * The activity's regular loading animation.
     */
    private ProgressBar progressBar;

    /**
     * The activity's loading animation at the top of the view.
     */
    private ProgressBar progressBarTop;

    /**
     * The base activity button layout (wrapper).
     */
    private FrameLayout addButtonWrapper;

    /**
     * The base activity button.
     */
    private FloatingActionButton addButton;

    /**
     * The base activity's LoaderManager.
     */
    private LoaderManager loaderManager;

    /**
     * An activity wide on foreground receiver for application maximizer.
     */
    private OnForegroundBroadcastReceiver onForeGroundBroadcastReceiver;

    /**
     * Set on the first toolbar menu click. Further clicks are swallowed until enableMenuItems is
     * called.
     */
    private boolean disabledMenuItems = false;
    // -----------------------------------------------------------------------------------

    // Abstraction ------------------------------------------------------------------------------------------------------
    protected abstract boolean enableAddButton();
    protected abstract PARAMETERS initiateParameters();
    protected abstract REFERENCED_VIEWS initiateReferencedViews();
    protected abstract STATE initiateState(PARAMETERS parameters);
    protected abstract Integer setAddButtonContentDrawable();
    protected abstract Integer setAddButtonContentDescription();
    protected abstract ColorStateList setAddButtonBackground();
    protected abstract boolean onMenuItemClickHandling(MenuItem menuItem);
    protected abstract void setDrawer(DrawerLayout drawerLayout);
    protected abstract Integer setMenuLayout();
    protected abstract String setActivityTitle();
    protected abstract Integer setActivityLayout();
    protected abstract Integer setToolbarId();
    protected abstract Integer setDrawerId();
    protected abstract void onApplicationMaximize();
    protected abstract void onApplicationMinimize();
    // Life cycle ---------------------------------------------------------------------------------

    /**
     * Activity creation.
     *
     * @param savedInstanceState Contains data most recently supplied in {@link BaseActivity.onSaveInstanceState}.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enabling the loading estate progress bar.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Keeping the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Window features must be requested before any content is set, so that request comes
        // before super and setContentView. The screen stays on while this window is shown.
        super.onCreate(savedInstanceState);

        // Creating the foreground broadcast receiver.
        onForeGroundBroadcastReceiver = new OnForegroundBroadcastReceiver();

        // Indicate whether the activity just got created.
        isFirstTimeCreated = (savedInstanceState == null);

        // Initializing the parameters and state.
        initializeParametersAndState(savedInstanceState);

        // Loading the activity's base layout.
        setContentView(R.layout.shared__base_activity__main_layout);
        // The child layout is inflated into the content area with attach on, so activityLayout is
        // that container, not the child's root. The toolbar is set up before the drawer, because
        // the toggle takes it.
        mainLayout = (CoordinatorLayout) findViewById(R.id.base_activity__main_layout);

        // Referencing the main content layout area.
        RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.base_activity__main_content_layout);

        // Inflating the child's layout.
        activityLayout = getLayoutInflater().inflate(setActivityLayout(), mainContentLayout);

        // Reference the designated toolbar.
        initializeToolbar();

        // Initialize the drawer layout.
        initializeDrawer();

        // Switcher between the empty loading view and the android loading holder.
        switcher = (ViewSwitcher) mainLayout.findViewById(R.id.base_activity__switcher);

        // The base activity's regular progress bar.
        progressBar = (ProgressBar) mainLayout.findViewById(R.id.base_activity__progress_bar);

        // The base activity's top progress bar.
        progressBarTop = (ProgressBar) mainLayout.findViewById(R.id.base_activity__progress_bar_top);

        // Setting the progress bar's color (each kind of progress bar).
        setProgressBarColor(progressBar);
        setProgressBarColor(progressBarTop);

        // Managing the progress bar layout container.
        progressBarlayout = (LinearLayout) mainLayout.findViewById(R.id.base_activity__progress_bar_layout);

        // Managing the base activity add button.
        addButtonWrapper = (FrameLayout) mainLayout.findViewById(R.id.base_activity__add_button_wrapper);
        addButton = (FloatingActionButton) mainLayout.findViewById(R.id.base_activity__add_button);
        if (enableAddButton()) {

            // Showing the main add button - visibility is on gone.
            addButton.setVisibility(View.VISIBLE);

            // Setting the options for the main add button.
            ColorStateList addButttonBackgroundColor = setAddButtonBackground();
            // A null from any add-button setter keeps that attribute's default.
            if (addButttonBackgroundColor != null) {
                addButton.setBackgroundTintList(addButttonBackgroundColor);
            }

            Integer addButtonContentDescription = setAddButtonContentDescription();
            if (addButtonContentDescription != null) {
                addButton.setContentDescription(getString(addButtonContentDescription));
            }

            Integer addButtonContentDrawable = setAddButtonContentDrawable();
            if (addButtonContentDrawable != null) {
                addButton.setImageResource(addButtonContentDrawable);
            }
        }

        // Initialize toolbar menu item
        Integer menuId = setMenuLayout();
        // The menu needs a toolbar, so no menu is shown when setToolbarId returns null.
        if (menuId != null && toolbar != null) {
            toolbar.inflateMenu(menuId);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the first click is dispatched. The flag stays set even when the handler
                    // returns false.
                    if (!disabledMenuItems) {
                        disabledMenuItems = true;
                        return onMenuItemClickHandling(item);
                    }

                    return true;
                }
            });
        }

        // Abstracting the view references.
        referencedViews = initiateReferencedViews();
        // Views are referenced before they are modified, and fragments after views. Returning null
        // skips all four steps.
        if (referencedViews != null) {
            referencedViews.referenceViews(activityLayout);
            referencedViews.referenceFragments(getFragmentManager());
            referencedViews.modifyViews(BaseActivity.this);
            referencedViews.modifyFragments(BaseActivity.this);
        }

        // Handling the loader.
        loaderManager = getLoaderManager();
        // Called after the views are referenced, so loader callbacks may use them.
        initializeLoaders(loaderManager);

        // Applying the never sleeping network connection policy.
        setNeverSleepPolicy();

        // Stopping rings.
        if(BaseApplication.getRingingService() != null) {
            BaseApplication.getRingingService().stopRinging();
        }
    }

    @SuppressWarnings("deprecation")
    private void setNeverSleepPolicy() {
        // Writing system settings can be refused without the settings permission. Any failure is
        // only printed.
        try {
            ContentResolver settingsResolver = getContentResolver();
            // The Global settings constants exist from API 17, so API 16 and below uses the Secure
            // ones.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                Settings.System.putInt(settingsResolver, Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
            } else {
                Settings.System.putInt(settingsResolver, Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables toolbar menu clicks after onMenuItemClickHandling has run. Subclasses must call
     * this, or the menu stays inert.
     */
    protected void enableMenuItems() {
        disabledMenuItems = false;
    }

    /**
     * Initialize the parameters and the state.
     *
     * @param savedInstanceState The saved instance state.
     */
    private void initializeParametersAndState(Bundle savedInstanceState) {
        // Referencing the parameters.
        Bundle parameterBundle = getIntent().getExtras();
        // Parameters load from the intent extras and are passed to initiateState, so they must
        // exist first.
        parameters = initiateParameters();
        if (parameters != null && parameterBundle != null) {
            parameters.load(parameterBundle);
        }

        // Referencing the state.
        state = initiateState(parameters);
        // Restores only when recreated from a saved bundle.
        if (state != null && savedInstanceState != null) {
            state.restoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Initialize the drawer layout.
     */
    private void initializeDrawer() {
        // Load and initialize drawer if exists.
        Integer drawerId = setDrawerId();
        if(drawerId != null) {
            drawerLayout = (DrawerLayout) activityLayout.findViewById(drawerId);
            // Children of the drawer cannot take focus.
            drawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            // With a toolbar, the toggle installs its own navigation click handler, replacing the
            // back handler from initializeToolbar. 0 is given for both description resources.
            actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };
            drawerLayout.setDrawerListener(actionBarDrawerToggle);

            setDrawer(drawerLayout);
        }
    }

    /**
     * Initializing the toolbar so it can work ope-whith the action bar drawer toggle.
     */
    private void initializeToolbar() {
        // A null id leaves toolbar null, so no menu is inflated and the drawer toggle gets no
        // toolbar.
        Integer toolbarId = setToolbarId();

        if(toolbarId != null) {
            toolbar = (Toolbar) findViewById(toolbarId);
            String title =  setActivityTitle();
            if(title != null) {
                toolbar.setTitle(title);
            }

            // Navigation goes through onBackPressed, so isBackPressEnabled gates it too.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        }
    }

    /**
     * Initializing listeners for the abstracted activity.
     *
     * @param loaderManager The loader manager for loading and for the activity.
     */
    protected void initializeLoaders(LoaderManager loaderManager) {}

    /**
     * Sync up the drawer after the main creation process.
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncs the drawer indicator once the restored drawer state is known.
        if(actionBarDrawerToggle != null) {
            actionBarDrawerToggle.syncState();
        }
    }

    /**
     * An abstracted on start - and registering the activity to event bus.
     */
    @Override
    protected void onStart() {

        // Registering to event bus activity wide.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Guarded because EventBus rejects a second registration of the same subscriber.
            // onEventMainThread gives every subclass the handler method that register needs.
            EventBus.getDefault().register(this);
        }

        super.onStart();

        // Each start leaves the loading view if it is still shown.
        hideActivityLoading();

        // Coming back from the background.
        if (BaseApplication.activityStarted()) {
            onApplicationMaximize();
        }
    }

    /**
     * Receives foreground status events; does nothing by default.
     *
     * @param event The activity of foreground status.
     */
    public void onEventMainThread(IsApplicationOfForegroundEvent event) {}

    /**
     * Special behaviour for the back press key.
     */
    @Override
    public void onBackPressed() {

        if(isBackPressEnabled()) {
            super.onBackPressed();
        }
    }

    /**
     * On screen rotation - preparing the data for the restored process.
     *
     * @param outState On going bundle package.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (state != null) {
            // State is written before super, so it goes into the same bundle. From here on the
            // activity no longer counts as first-time created.
            state.saveInstanceState(outState);
        }

        // Indicate whether cleared.
        isFirstTimeCreated = false;

        super.onSaveInstanceState(outState);
    }

    /**
     * Un-registering the activity from event bus.
     */
    @Override
    protected void onStop() {
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);

        super.onStop();

        // Going to the background (a screen that is finishing does not take the app there).
        if (BaseApplication.activityStopped(isChangingConfigurations() || isFinishing())) {
            onApplicationMinimize();
        }
    }

    /**
     * The base Activity on resume, set broadcast receiving active.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Registering the broadcast receiver for foreground comes from none contextual variable.
        if(useBroadcastReceiver()) {
            // Priority only matters for ordered broadcasts. 100 lets this receiver run before
            // lower-priority ones.
            IntentFilter broadcastFilter = new IntentFilter(OnForegroundBroadcastReceiver.INTENT_FILTER__KEY);
            broadcastFilter.setPriority(100);
            registerReceiver(onForeGroundBroadcastReceiver, broadcastFilter);
        }

        // Handling activity resume state.
        BaseApplication.activityResumed();
    }

    /**
     * Saving the activity resources.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onPause() {

        // Handling states.
        BaseApplication.activityPaused();
        BaseApplication.getRingingService().stopRinging();

        super.onPause();

        // Stopping receiving broadcasts without contextual interference.
        if(useBroadcastReceiver()) {
            // useBroadcastReceiver must return the same value here as in onResume. Unregistering a
            // receiver that was never registered throws, and skipping it leaks the receiver.
            unregisterReceiver(onForeGroundBroadcastReceiver);
        }
    }

    // Behaviour ----------------------------------------------------------------------------------

    /**
     * Returns whther a broad cast receiver should be used to indicate wether the app is at forgound or background.
     * the default implementation returns true. override should be done to turn that feature off.
     * @return True if broadcast useage has to be occured.
     */
    protected boolean useBroadcastReceiver() {
        return true;
    }

    /**
     * Handling the default back press key behaviour.
     *
     * @return -
     * True => Activates activity on back press.
     * False => There is omitting the on back pressed activation.
     */
    protected boolean isBackPressEnabled() {
        return true;
    }

    // Handling the control events -------------------------------------------------------------------

    /**
     * Close the activity's drawer.
     */
    protected void closeDrawer() {
        if(drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Setting the progress bar's color.
     */
    @SuppressWarnings("deprecation")
    protected void setProgressBarColor(ProgressBar pb) {
        int color = getResources().getColor(R.color.shared__primary_color);
        // Both drawables are tinted, because this helper serves both the regular and the top
        // progress bar.
        pb.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        pb.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    // Getters ------------------------------------------------------------------------------------
    protected CoordinatorLayout getBaseActivityLayout() {
        return mainLayout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public LinearLayout getProgressBarlayout() {
        return progressBarlayout;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    protected boolean isFirstTimeCreated() {
        return isFirstTimeCreated;
    }

    protected void hideActivityLoading() {
        // ViewSwitcher alternates between two children, so showNext runs only while the loading
        // layout is current. Repeated calls then do nothing.
        if (switcher.getCurrentView() == progressBarlayout) {
            switcher.showNext();
        }
    }

    protected void showTopProgressBar() {
        progressBarTop.setVisibility(View.VISIBLE);
    }

    protected void hideTopProgressBar() {progressBarTop.setVisibility(View.GONE);}

    protected FloatingActionButton getAddButton() {
        return addButton;
    }

    protected FrameLayout getAddButtonWrapper() {
        return addButtonWrapper;
    }
}
