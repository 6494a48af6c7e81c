/*
 * Binds the settings layout to stored preferences and forwards user actions to its SettingsHandler
 * container. Each control is set to its stored value before a listener is attached, so that
 * initial state triggers no save or request. The visibility checkbox asks the handler to send a
 * profile request, and the sign-out button asks the handler to confirm sign-out. The pin-screen
 * checkbox saves its preference and asks for confirmation before disabling. The theme and
 * text-size radio groups write through SettingsUtility, and their initial selection is posted to
 * run after the views are set up; the theme listener is detached while that selection is applied.
 */
package belrilor.ralvizo.com.belrilor.screens.settings;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralvizo.shared.base.BaseFragment;
import com.ralvizo.shared.base.BaseReferencedViews;
import com.ralvizo.shared.base.BaseState;
import com.ralvizo.shared.helpers.SharedPreferencesHelper;
import com.ralvizo.shared.helpers.dialog_helper.DialogMC;
import com.ralvizo.shared.widgets.PSTextView.TextSizeEnum;
import com.ralvizo.shared.widgets.SettingsUtility;
import com.ralvizo.shared.widgets.eventsObjects.ThemeEnum;

import belrilor.ralvizo.com.belrilor.R;
import belrilor.ralvizo.com.belrilor.core.database.businnessObjects.LocalUser;
import belrilor.ralvizo.com.belrilor.core.database.qObjects.QLocalUser;

/**
 * Fragment for the setting Activity
 */
public class SettingsFragment extends BaseFragment<SettingsFragment.State, SettingsHandler, SettingsFragment.ReferencedViews> {

    //region Events

    @Override
    public void onResume() {
        super.onResume();
    }

    //endregion

    //region BaseFragment Override methods

    @Override
    protected State initiateState() {
        return new State();
    }

    @Override
    protected ReferencedViews initiateReferencedViews() {
        return new ReferencedViews();
    }

    @Override
    protected int setFragmentLayout() {
        return R.layout.settings__fragment_layout;
    }

    //endregion
    //region private methods

    private void setThemeSettings(ThemeEnum themeEnum) {
        // The theme is stored through SettingsUtility against the host activity. It takes effect
        // only after the app restarts, which is why the theme listener offers a restart.
        SettingsUtility.setTheme(this.getActivity(), themeEnum);
    }

    //endregion

    //region State

    public final class State implements BaseState {

        @Override
        public void saveInstanceState(Bundle outState) {
        }

        @Override
        public void restoreInstanceState(Bundle savedInstanceState) {
        }
    }

    //endregion

    //region ReferencedViews class

    public final class ReferencedViews implements BaseReferencedViews {

        /**
         * A checked box means the local user is visible to others, and a change is sent to the
         * server through the handler.
         */
        private CheckBox visibilityForOtherUsersCHB;
        /**
         * A checked box means the pin screen is required. A cleared box shows the warning icon
         * pinScreenWarningIV.
         */
        private CheckBox showPinScreenCHB;
        private ImageView pinScreenWarningIV;
        private Button signOutButton;
        private RadioGroup textSizeRadioGroup, themesRadioGroup;
        private RadioButton smallTextRadioButton, middleTextRadioButton, bigTextRadioButton, lightThemeRadioButton, darkThemeRadioButton;

        @Override
        public void referenceViews(View rootView) {
            // Each view is looked up once in the fragment's root view and cached here for
            // modifyViews and the listeners.
            visibilityForOtherUsersCHB = (CheckBox) rootView.findViewById(R.id.settings_fragment_layout__visibility_to_other_users_CHB);
            showPinScreenCHB = (CheckBox) rootView.findViewById(R.id.settings_fragment_layout__show_pin_screen_CHB);
            pinScreenWarningIV = (ImageView) rootView.findViewById(R.id.settings_fragment_layout__show_pin_screen_warning_IV);
            signOutButton = (Button) rootView.findViewById(R.id.settings_fragment__sign_out_B);
            textSizeRadioGroup = (RadioGroup) rootView.findViewById(R.id.settings_fragment_layout__radio_text_size);
            smallTextRadioButton = (RadioButton) rootView.findViewById(R.id.small_radio_button);
            middleTextRadioButton = (RadioButton) rootView.findViewById(R.id.middle_radio_button);
            bigTextRadioButton = (RadioButton) rootView.findViewById(R.id.big_radio_button);
            themesRadioGroup = (RadioGroup) rootView.findViewById(R.id.settings_fragment_layout__radio_themes);
            lightThemeRadioButton = (RadioButton) rootView.findViewById(R.id.light_radio_button);
            darkThemeRadioButton = (RadioButton) rootView.findViewById(R.id.dark_radio_button);
        }

        @Override
        public void referenceFragments(FragmentManager fragmentManager) {
        }

        @Override
        public void modifyFragments(Context context) {
        }

        @Override
        public void modifyViews(Context context) {
            // Visibility for other users CheckBox display and updating the setting
            LocalUser localUser = QLocalUser.getLocalUser();
            // The box is set from the stored LocalUser before the listener is attached, so showing
            // the screen does not send a ChangeProfileRequest.
            visibilityForOtherUsersCHB.setChecked(localUser.isLocalUserVisible());
            visibilityForOtherUsersCHB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The outcome is not checked here; SettingsActivity reports only a failed
                    // change through a dialog.
                    handler.sendChangeProfileRequest(isChecked);
                }
            });

            //Remember pin screen CheckBox display and updating settings
            final boolean showPinScreen = SharedPreferencesHelper.showPinScreen(getActivity());
            // The same order applies here: the stored value is applied first so the listener below
            // does not fire, and the warning icon is visible only when the pin screen is off.
            showPinScreenCHB.setChecked(showPinScreen);
            pinScreenWarningIV.setVisibility(showPinScreen ? View.GONE : View.VISIBLE);

            showPinScreenCHB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // Turning the pin screen off takes confirmation, while turning it on is saved
                    // at once. The box already shows unchecked while the dialog is open.
                    if (!isChecked) {
                        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pinScreenWarningIV.setVisibility(View.VISIBLE);
                                // Only now, after the user allows it, is false stored.
                                SharedPreferencesHelper.saveShowPinScreen(isChecked, getActivity());
                            }
                        };
                        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pinScreenWarningIV.setVisibility(View.GONE);
                                // Re-checking the box fires this listener again with isChecked
                                // true. Its else branch also hides the warning and saves true, so
                                // the pin screen stays required.
                                showPinScreenCHB.setChecked(true);
                                SharedPreferencesHelper.saveShowPinScreen(true, getActivity());
                            }
                        };

                        // The header, message and button labels are string resources. The positive
                        // click keeps the pin screen off, and the negative click restores it.
                        AlertDialog disable_pin_alert_dialog = DialogMC.createQuestionDialog(SettingsFragment.this.getActivity(), R.string.settings__settings_disable_pin_screen_message_header, R.string.settings__settings_disable_pin_screen_message, R.string.settings__settings_disable_pin_screen_message_allow, R.string.settings__settings_disable_pin_screen_message_deny, positiveClickListener, negativeClickListener, null);
                        DialogMC.changeButtonsColors(disable_pin_alert_dialog, R.color.colorPrimary, getActivity());
                        disable_pin_alert_dialog.show();
                    } else {
                        pinScreenWarningIV.setVisibility(View.GONE);
                        // Here isChecked is true, so the pin screen requirement is stored again.
                        SharedPreferencesHelper.saveShowPinScreen(isChecked, getActivity());
                    }
                }
            });

            //Sign out Button display and setting behaviour
            signOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler shows the sign-out confirmation; this fragment keeps no sign-out
                    // logic.
                    handler.signOut();
                }
            });

            //Theme RadioGroup display and changing listener
            themesRadioGroup.setOnCheckedChangeListener(setThemeOnCheckedListener());

            //Text size RadioGroup display and changing listener
            textSizeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    TextSizeEnum newTextSize;
                    // The checked radio button id maps to a text size. Any id other than big or
                    // middle, including -1 when the group is cleared, falls to SMALL.
                    switch (checkedId) {
                        case R.id.big_radio_button:
                            newTextSize = TextSizeEnum.BIG;
                            break;
                        case R.id.middle_radio_button:
                            newTextSize = TextSizeEnum.MIDDLE;
                            break;
                        case R.id.small_radio_button:
                        default:
                            newTextSize = TextSizeEnum.SMALL;
                            break;
                    }
                    // The chosen size is stored at once through SettingsUtility against the host
                    // activity.
                    SettingsUtility.setTextSize(SettingsFragment.this.getActivity(), newTextSize);
                }
            });

            // The initial selection is queued on the view's UI thread, so it runs after
            // modifyViews has attached all listeners.
            textSizeRadioGroup.post(new Runnable() {
                @Override
                public void run() {
                    // The text-size listener stays attached during this call. Checking the stored
                    // button therefore calls SettingsUtility.setTextSize again with the value just
                    // read.
                    updateSizeCHeckBoxes();
                }
            });

            themesRadioGroup.post(new Runnable() {
                @Override
                public void run() {
                    // This posted update detaches the theme listener before it checks a button, so
                    // showing the stored theme does not save it again or offer a restart.
                    updateThemeCheckBoxes();
                }
            });
        }

        private void updateThemeCheckBoxes() {
            // Any value other than DARK, including an unset one, selects the light button.
            ThemeEnum theme = SettingsUtility.getTheme(SettingsFragment.this.getActivity());
            if (ThemeEnum.DARK.equals(theme)) {
                // Removing the listener first keeps setChecked from calling setThemeSettings. A
                // new listener instance is attached right after.
                themesRadioGroup.setOnCheckedChangeListener(null);
                darkThemeRadioButton.setChecked(true);
                themesRadioGroup.setOnCheckedChangeListener(setThemeOnCheckedListener());
            } else {
                themesRadioGroup.setOnCheckedChangeListener(null);
                lightThemeRadioButton.setChecked(true);
                themesRadioGroup.setOnCheckedChangeListener(setThemeOnCheckedListener());
            }
        }

        private void updateSizeCHeckBoxes() {
            // If the stored size matches none of the three values, no button is checked and the
            // group keeps its layout default.
            TextSizeEnum textSizeEnum = SettingsUtility.getTextSize(SettingsFragment.this.getActivity());
            if (TextSizeEnum.SMALL.equals(textSizeEnum)) {
                smallTextRadioButton.setChecked(true);
            } else if (TextSizeEnum.MIDDLE.equals(textSizeEnum)) {
                middleTextRadioButton.setChecked(true);
            } else if (TextSizeEnum.BIG.equals(textSizeEnum)) {
                bigTextRadioButton.setChecked(true);
            }
        }

        /**
         * Each call builds a new listener. It is used both at setup and each time
         * updateThemeCheckBoxes re-attaches after a programmatic check.
         */
        private RadioGroup.OnCheckedChangeListener setThemeOnCheckedListener() {
            return new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only the dark and light ids change the theme. Any other id stores nothing,
                    // but the restart dialog below is still built.
                    switch (checkedId) {
                        case R.id.dark_radio_button:
                            setThemeSettings(ThemeEnum.DARK);
                            break;
                        case R.id.light_radio_button:
                            setThemeSettings(ThemeEnum.LIGHT);
                            break;
                    }

                    // Confirming calls handler.restartApplication. In SettingsActivity that closes
                    // the task's activities and starts the splash screen so the new theme applies.
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.restartApplication();
                        }
                    };

                    AlertDialog alertDialog = DialogMC.createQuestionDialog(getActivity(), 0, R.string.settings__sign_out_application_will_be_restarted, R.string.common_ok, 0, positiveListener, null, null);
                    DialogMC.changeButtonsColors(alertDialog, R.color.colorPrimary, SettingsFragment.this.getActivity());
                }
            };
        }
    }

    //endregion
}
