/*
 * Checks that BaseActivity shows its add button when a subclass asks for it. The minimal subclass
 * returns true from enableAddButton, a drawable and a description for the button, and a layout. It
 * returns null for parameters, state, views, menu, toolbar and drawer. Robolectric runs the screen
 * through its lifecycle before the button is checked.
 */
package com.ralvizo.shared.base;

import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.ralvizo.shared.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A screen that asks for the base activity's add button gets it shown. */
@RunWith(RobolectricTestRunner.class)
public class AddButtonTest {

    /**
     * Overrides every hook with the least the base activity needs. The drawable and string are
     * existing resources from the shared module.
     */
    public static class AddButtonScreen extends BaseActivity<BaseState, BaseParameters, BaseReferencedViews> {
        @Override protected boolean enableAddButton() { return true; }
        @Override protected BaseParameters initiateParameters() { return null; }
        @Override protected BaseReferencedViews initiateReferencedViews() { return null; }
        @Override protected BaseState initiateState(BaseParameters parameters) { return null; }
        @Override protected Integer setAddButtonContentDrawable() { return R.drawable.abc_ic_ab_back_material; }
        @Override protected Integer setAddButtonContentDescription() { return R.string.app_name; }
        @Override protected ColorStateList setAddButtonBackground() { return null; }
        @Override protected boolean onMenuItemClickHandling(MenuItem menuItem) { return true; }
        @Override protected void setDrawer(DrawerLayout drawerLayout) { }
        @Override protected Integer setMenuLayout() { return null; }
        @Override protected String setActivityTitle() { return null; }
        @Override protected Integer setActivityLayout() { return R.layout.shared__dialog__image_view_layout; }
        @Override protected Integer setToolbarId() { return null; }
        @Override protected Integer setDrawerId() { return null; }
        @Override protected void onApplicationMaximize() { }
        @Override protected void onApplicationMinimize() { }
    }

    @Test
    public void enabledAddButtonIsShown() {
        // setup drives the screen through create, start and resume, so the base activity's views
        // exist before the check.
        AddButtonScreen screen = Robolectric.buildActivity(AddButtonScreen.class).setup().get();

        // isShown is true only when the view and all of its ancestors are visible and attached to
        // a window.
        assertTrue(screen.findViewById(R.id.base_activity__add_button).isShown());
    }
}
