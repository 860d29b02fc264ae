package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Finds what a person sees on the sign-in and account screens, and taps it. */
final class AccountScreens {

    private static final List<ActivityController<MainActivity>> homes = new ArrayList<>();

    private AccountScreens() {
    }

    /** Home, as sign-in leads to it; {@link #closeHomes} ends it after the test. */
    static MainActivity openHome() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        homes.add(home);
        return home.get();
    }

    /** Destroys the homes opened, so that their notification observers do not outlive the test. */
    static void closeHomes() {
        for (ActivityController<MainActivity> home : homes) {
            home.pause().stop().destroy();
        }
        homes.clear();
    }

    /** The views of that type in the tree, all of them or only those shown. */
    static <T extends View> List<T> find(View view, Class<T> type, boolean shownOnly, List<T> into) {
        if ((!shownOnly || view.isShown()) && type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, shownOnly, into);
            }
        }
        return into;
    }

    static <T extends View> List<T> shown(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type, true, new ArrayList<T>());
    }

    /** The shown text view whose text is exactly text, or null. */
    static TextView text(View root, String text) {
        for (TextView view : find(root, TextView.class, true, new ArrayList<TextView>())) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    static TextView text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown view labelled text, then lets page slides (300 ms) finish. */
    static void tap(View root, String text) {
        TextView view = text(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        view.performClick();
        settle();
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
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
        ActionBar bar = shown(main, ActionBar.class).get(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageView) {
                bar.getChildAt(i).performClick();
            }
        }
        // The drawer slides as it is drawn; nothing draws here, so its scroll is computed by hand.
        DrawerLayout drawer = shown(main, DrawerLayout.class).get(0);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            drawer.computeScroll();
        }
        tapRow(main, label);
    }

    /** Taps the row labelled label of a shown list. */
    static void tapRow(Activity activity, String label) {
        for (ListView list : shown(activity, ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                for (TextView text : find(row, TextView.class, false, new ArrayList<TextView>())) {
                    if (label.equals(text.getText().toString())) {
                        list.performItemClick(row, i, adapter.getItemId(i));
                        settle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Idles, letting time pass, until a text matching regex is shown (work on other threads comes back). */
    static TextView await(Activity activity, String regex) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (TextView view : shown(activity, TextView.class)) {
                if (view.getText().toString().matches(regex)) {
                    return view;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        List<String> texts = new ArrayList<>();
        for (TextView view : shown(activity, TextView.class)) {
            texts.add(view.getText().toString());
        }
        throw new AssertionError("no " + regex + " in " + texts);
    }

    /** Idles, letting time pass, until the activity starts another one, and returns its intent. */
    static Intent awaitStarted(ContextWrapper context) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 300 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            intent = shadowOf(context).getNextStartedActivity();
        }
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Walks the launcher's guide pages to their end and returns the consent dialog shown. */
    static Dialog walkGuide(GuideActivity guide) {
        tap(guide, "下一步");
        assertNotNull(text(guide, "体脂测量"));
        tap(guide, "下一步");
        assertNotNull(text(guide, "血压测量"));
        tap(guide, "下一步");
        assertNotNull(text(guide, "血糖测量"));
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
        return text != null ? text : ((TextView) firstLeaf(toast.getView())).getText().toString();
    }

    private static View firstLeaf(View view) {
        return view instanceof ViewGroup ? firstLeaf(((ViewGroup) view).getChildAt(0)) : view;
    }
}
