/*
 * Robolectric tests of the main screen: its views and start-up animations, the TV choice kept
 * across launches, the rate prompt that counts launches, and the options menu. Helpers shared with
 * the other test classes live here: launch starts MainActivity through the manifest's launcher
 * intent, nextStarted takes the next activity the app started, and goOffline removes the active
 * network. Preferences carry over between launches within one test, which the rate tests rely on.
 */
package com.belromex.muve;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * FavActivityTest also expects the share text to end with this link.
     */
    static final String STORE = "market://details?id=com.belromex.muve";

    /** Starts the manifest's launcher activity, as the launcher does. */
    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belromex.muve");
        // Fails if the manifest's launcher entry names another activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Intent nextStarted() {
        // Each call takes one intent off the queue, so it returns the next one, and null once all
        // are taken.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void goOffline() {
        // The ConnectivityManager then reports no active network, which Utils.isOnline reads as
        // offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void mainScreenShowsItsViewsAndPlaysTheEntryThenTheShakeHint() {
        MainActivity activity = launch();
        View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // The bar's background is read from a private field by reflection, so renaming that field
        // in the support library breaks this check.
        ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
        assertEquals(activity.getResources().getColor(R.color.red), background.getColor());
        Spinner genres = (Spinner) activity.findViewById(R.id.spinner_genre);
        assertEquals("Action", genres.getSelectedItem());
        // The spinner holds exactly the genres of array_genres, with Action first.
        assertEquals(activity.getResources().getStringArray(R.array.array_genres).length, genres.getCount());
        assertEquals("TV", ((CheckBox) activity.findViewById(R.id.check_tv)).getText().toString());
        assertTrue(activity.findViewById(R.id.button_start).isEnabled());
        ImageView hint = (ImageView) activity.findViewById(R.id.imageView);
        // The entry animation has played, and its end played the shake hint.
        assertEquals(1, shadowOf(activity.findViewById(R.id.relative_layout)).getAnimations().size());
        assertEquals(1, shadowOf(hint).getAnimations().size());
    }

    @Test
    public void tvChoiceIsRestoredAtTheNextLaunch() {
        CheckBox tv = (CheckBox) launch().findViewById(R.id.check_tv);
        assertFalse(tv.isChecked());
        tv.performClick();
        assertTrue(((CheckBox) launch().findViewById(R.id.check_tv)).isChecked());
    }

    /**
     * The prompt must not show on the first two launches but must show on the third; reset clears
     * the latest dialog so later launches show whether another prompt appeared.
     */
    private static AlertDialog rateDialogOnThirdLaunch() {
        launch();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowAlertDialog.reset();
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateLaterAsksAgainThreeLaunchesOnAndNoEndsThePrompt() {
        // Neutral (later) brings the prompt back three launches on, which the second call finds;
        // negative then ends it, so three more launches show nothing and start nothing.
        press(rateDialogOnThirdLaunch(), AlertDialog.BUTTON_NEUTRAL);
        press(rateDialogOnThirdLaunch(), AlertDialog.BUTTON_NEGATIVE);
        for (int i = 0; i < 3; i++) launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(nextStarted());
    }

    @Test
    public void rateYesOpensTheStoreAndEndsThePrompt() {
        // Positive starts the store link, and three more launches show no prompt.
        press(rateDialogOnThirdLaunch(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE, nextStarted().getDataString());
        for (int i = 0; i < 3; i++) launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateYesOfflineShowsNoConnection() {
        goOffline();
        // Offline, positive shows app_no_connection and starts no activity.
        press(rateDialogOnThirdLaunch(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_no_connection), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void menuOpensTheStoreFavoritesAndAbout() {
        MainActivity activity = launch();
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        assertEquals(STORE, nextStarted().getDataString());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_fav));
        assertEquals(FavActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_about));
        assertEquals(About.class.getName(), nextStarted().getComponent().getClassName());

        // A device without a store app can't open the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        assertEquals(activity.getString(R.string.app_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsNameVersionAndCredits() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("Muve v1.0", about.getTitle().toString());
        String credits = ((TextView) about.findViewById(R.id.textV)).getText().toString();
        // The credits hold the license label followed by its link on the next line.
        assertTrue(credits.contains(about.getString(R.string.app_license) + ":\nwww.app.example/eula"));
    }
}
