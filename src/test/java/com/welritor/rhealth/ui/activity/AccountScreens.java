package com.welritor.rhealth.ui.activity;

import static com.welritor.rhealth.testing.Screens.settle;
import static com.welritor.rhealth.testing.Screens.shown;
import static com.welritor.rhealth.testing.Screens.shownText;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.rhealth.testing.Screens;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Taps what a person sees on the sign-in and account screens. */
final class AccountScreens {

    private AccountScreens() {
    }

    /** Taps the shown view labelled text, then lets page slides (300 ms) finish. */
    static void tap(View root, String text) {
        TextView view = shownText(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        view.performClick();
        settle();
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Types into the index-th shown, enabled text field. */
    static void type(Activity activity, int index, String text) {
        List<EditText> fields = new ArrayList<>();
        for (EditText field : shown(activity, EditText.class)) {
            if (field.isEnabled()) {
                fields.add(field);
            }
        }
        fields.get(index).setText(text);
    }

    /** Taps the action bar's (only) menu item, the done button. */
    static void done(Activity activity) {
        shown(activity, ActionBarMenuItem.class).get(0).performClick();
        settle();
    }

    /** Opens home's drawer with the action bar's menu button, and taps the drawer's row labelled label. */
    static void tapDrawerRow(MainActivity main, String label) {
        HomeScreens.openDrawer(main);
        tapRow(main, label);
    }

    /** Taps the row labelled label of a shown list. */
    static void tapRow(Activity activity, String label) {
        for (ListView list : shown(activity, ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            // A list whose screen is still loading has no rows yet.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (Screens.text(row, label) != null) {
                    list.performItemClick(row, i, adapter.getItemId(i));
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Walks the launcher's guide pages to their end and returns the consent dialog shown. */
    static Dialog walkGuide(GuideActivity guide) {
        tap(guide, "下一步");
        assertNotNull(shownText(guide, "体脂测量"));
        tap(guide, "下一步");
        assertNotNull(shownText(guide, "血压测量"));
        tap(guide, "下一步");
        assertNotNull(shownText(guide, "血糖测量"));
        tap(guide, "开启星禾智慧健康");
        return ShadowDialog.getLatestDialog();
    }

    /** From the launcher, through the guide and the consent, to the sign-in screen it opens. */
    static SignInActivity openSignIn(GuideActivity guide) {
        tap(walkGuide(guide).getWindow().getDecorView(), "同意");
        Intent intent = shadowOf(guide).getNextStartedActivityForResult().intent;
        shadowOf(guide).getNextStartedActivity();
        return Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    }

    /** Hands sign-in's result back to the guide that opened it, as the system does. */
    static void returnTo(GuideActivity guide, SignInActivity signIn) {
        shadowOf(guide).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());
    }

    /** The latest toast's text, plain or in a custom view (ToastCell). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : Screens.find(toast.getView(), TextView.class).getText().toString();
    }
}
