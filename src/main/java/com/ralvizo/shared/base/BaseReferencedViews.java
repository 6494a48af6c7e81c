/*
 * Contract that pairs lookup steps for views and for fragments with separate steps that change
 * them using a Context.
 */
package com.ralvizo.shared.base;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

public interface BaseReferencedViews {

    void referenceViews(View view);

    void modifyViews(Context context);

    void referenceFragments(FragmentManager fragmentManager);

    void modifyFragments(Context context);
}
