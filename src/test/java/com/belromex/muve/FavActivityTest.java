/*
 * Robolectric tests of the favorites screen that fill the store the way a user does: open builds a
 * PosterActivity for each name, clicks its save button, then opens FavActivity and waits for its
 * list adapter. The tests then remove, clear, share and look up a favorite, checking both the list
 * and what SimplePrefs reads back from the file.
 */
package com.belromex.muve;

import static com.belromex.muve.MainActivityTest.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The favorites, saved from the poster screen as a user saves them. */
@RunWith(RobolectricTestRunner.class)
public class FavActivityTest {
    private FavActivity activity;
    private ListView list;

    private void open(String... names) throws InterruptedException {
        for (String name : names) {
            // Every title gets the same extras except its name, so each info line reads "Movie ·
            // Drama · 1994 · 142 min · IMDb 8.8".
            Intent found = new Intent().putExtra("name", name).putExtra("id", "9").putExtra("type", "MOVIE")
                    .putExtra("genre", "Drama").putExtra("year", "1994").putExtra("duration", "142").putExtra("imdb", "8.8");
            Robolectric.buildActivity(PosterActivity.class, found).setup().get().findViewById(R.id.btn_fav).performClick();
        }
        activity = Robolectric.buildActivity(FavActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.listViewFav);
        // The list is filled after the activity starts, so the test waits for the adapter, up to
        // idleUntil's 500 rounds of 10 ms.
        SearchTest.idleUntil(() -> list.getAdapter() != null);
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void confirm() {
        // Only the positive button acts; idling the main looper runs whatever the click posted
        // before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsEachFavoriteWithNameAndInfo() throws Exception {
        open("Forrest Gump", "The Green Mile");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("The Green Mile", ((TextView) row(1).findViewById(R.id.textv_name)).getText().toString());
        assertEquals("Movie · Drama · 1994 · 142 min · IMDb 8.8",
                ((TextView) row(1).findViewById(R.id.textv_info)).getText().toString());
    }

    @Test
    public void removeTakesTheRowAndItsLineAndAFailedRemovalShowsError() throws Exception {
        open("Forrest Gump", "The Green Mile");
        // The same button view is kept so that the second click asks again for the favorite
        // already removed.
        View removed = row(0).findViewById(R.id.btn_remove);
        removed.performClick();
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The Green Mile", new SimplePrefs(activity).readList().get(0).name);
        assertEquals(1, new SimplePrefs(activity).readList().size());

        // The row's line is no longer in the file, so removeLine returns false; the test expects
        // the app_error toast and a list still one row long.
        removed.performClick();
        confirm();
        assertEquals(activity.getString(R.string.app_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void clearEmptiesTheListAndTheStoreEvenIfTheListFailedToLoad() throws Exception {
        open("Forrest Gump", "The Green Mile");
        clear();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(new SimplePrefs(activity).readList().isEmpty());

        // A directory under the store's file name can't be read as lines, so the next FavActivity
        // fails to load its list, and clear must still delete it; mkdir works because the clear
        // above removed the file.
        File unreadable = new File(activity.getFilesDir(), "favorites.txt");
        assertTrue(unreadable.mkdir());
        activity = Robolectric.buildActivity(FavActivity.class).setup().get();
        clear();
        assertFalse(unreadable.exists());
    }

    private void clear() {
        // A PopupMenu supplies a Menu for the activity to fill with its options without an action
        // bar.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_fav_clear));
        confirm();
    }

    @Test
    public void shareSendsTheLabelNameAndStoreLink() throws Exception {
        open("Forrest Gump");
        row(0).findViewById(R.id.btn_share).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Check out Movie \"Forrest Gump\" " + MainActivityTest.STORE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void goLooksTheFavoriteUpOnTheWeb() throws Exception {
        open("Forrest Gump");
        row(0).findViewById(R.id.btn_go).performClick();
        Intent go = nextStarted();
        assertEquals(Intent.ACTION_VIEW, go.getAction());
        // The query is the type label followed by the name, with the spaces encoded as %20.
        assertEquals("https://www.google.com/search?q=Movie%20Forrest%20Gump", go.getDataString());
    }
}
