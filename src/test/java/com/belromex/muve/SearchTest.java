/*
 * Robolectric tests of searches from end to end: MainActivity's start button or a shake runs
 * SearchThread against a local HTTP server, and the tests wait for either a started PosterActivity
 * or a toast. Before each test ApiServer from stubs starts on a free port with stubs/titles.tsv,
 * and the JVM's proxy settings route the app's requests there; after each test the current server
 * stops. Tests that need other answers stop it and serve a new one, and serve points the field at
 * the newest so @After stops that one.
 */
package com.belromex.muve;

import static com.belromex.muve.MainActivityTest.launch;
import static com.belromex.muve.MainActivityTest.nextStarted;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import stubs.ApiServer;

/** Searches as a user runs them, with the API stand-in from stubs/ as the web server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * A relative path, so the tests must run from the project root.
     */
    private static final Path TITLES = Paths.get("stubs", "titles.tsv");
    private HttpServer server;

    /** Points the JVM's proxy settings at the given server on this machine. */
    private void serve(HttpServer api) {
        server = api;
        // With these properties HttpURLConnection sends plain-HTTP requests to this local port
        // with the full URL, and the server's contexts match on the path alone.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(api.getAddress().getPort()));
    }

    @Before
    public void startStandIn() throws IOException {
        // Port 0 lets the system pick a free port, which serve reads back from the server's
        // address.
        serve(ApiServer.start(0, TITLES));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, running main-looper work
     * between checks so results posted from background threads arrive; when the limit is passed
     * the assert fails the test. A condition already true returns at once, with no sleep.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 500);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent awaitPoster() throws InterruptedException {
        Intent[] started = new Intent[1];
        // nextStarted takes the intent off the queue, so the lambda stores it in an array for the
        // checks after the loop.
        idleUntil(() -> (started[0] = nextStarted()) != null);
        assertEquals(PosterActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static void awaitToast(int message) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(message);
        // Only the latest toast is compared, so a toast of the same text shown earlier satisfies
        // the wait at once.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static MainActivity pressStart(int genre, boolean tv) {
        MainActivity activity = launch();
        ((Spinner) activity.findViewById(R.id.spinner_genre)).setSelection(genre);
        // A click toggles the box, which starts unchecked on a fresh app.
        if (tv) activity.findViewById(R.id.check_tv).performClick();
        activity.findViewById(R.id.button_start).performClick();
        return activity;
    }

    /** The poster's extras are those of one title of the given kind and genre in the stand-in's data. */
    private static void assertFromStandIn(Intent poster, String kind, String genreId) throws IOException {
        // Lines of titles.tsv begin with kind, genre id and id, as in "mov\t2\t<id>\t", and end
        // with the rating, which the poster carries as imdb.
        String start = kind + "\t" + genreId + "\t" + poster.getStringExtra("id") + "\t";
        assertTrue(Files.readAllLines(TITLES).stream().anyMatch(line -> line.startsWith(start)
                && line.contains("\t" + poster.getStringExtra("name") + "\t") && line.endsWith("\t" + poster.getStringExtra("imdb"))));
        assertEquals(genreId, poster.getStringExtra("genre_id"));
    }

    @Test
    public void startButtonOpensAMovieOfTheChosenGenre() throws Exception {
        pressStart(2, false);
        Intent poster = awaitPoster();
        assertEquals("MOVIE", poster.getStringExtra("type"));
        assertFromStandIn(poster, "mov", "2");
    }

    @Test
    @Config(qualifiers = "ru")
    public void withTvCheckedItOpensASeriesInRussianUnderARussianLocale() throws Exception {
        pressStart(3, true);
        Intent poster = awaitPoster();
        assertEquals("TV", poster.getStringExtra("type"));
        // Under the ru qualifier the poster is expected to carry genre_ru and a name with Cyrillic
        // letters.
        assertEquals("Ужасы", poster.getStringExtra("genre"));
        assertTrue(poster.getStringExtra("name").matches(".*\\p{IsCyrillic}.*"));
        assertFromStandIn(poster, "tv", "3");
    }

    @Test
    public void offlineSearchShowsNoConnection() throws Exception {
        MainActivityTest.goOffline();
        pressStart(0, false);
        awaitToast(R.string.app_no_connection);
        assertNull(nextStarted());
    }

    private static Sensor addAccelerometer() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor must exist before the activity starts, or ShakeDetector.start finds no
        // accelerometer and registers nothing.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
        return accelerometer;
    }

    private static void move(Sensor accelerometer, float x) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).build());
        // Advances the main looper one second and runs what the reading posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void notFoundAndBadAnswersShowErrorAndASearchRunningShowsSearch() throws Exception {
        Sensor accelerometer = addAccelerometer();
        // An empty titles file makes every genre answer 404, which the app shows as app_error.
        server.stop(0);
        serve(ApiServer.start(0, Files.createTempFile("titles", ".tsv")));
        MainActivity activity = pressStart(0, false);
        awaitToast(R.string.app_error);

        server.stop(0);
        CompletableFuture<String> answer = new CompletableFuture<>();
        serve(HttpServer.create(new InetSocketAddress(0), 0));
        // Every answer waits until answer is completed, so the search is still running when the
        // shake arrives.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(answer.join().getBytes());
            exchange.close();
        });
        server.start();
        activity.findViewById(R.id.button_start).performClick();
        move(accelerometer, 40);
        // A shake during a running search is expected to show app_search rather than open a
        // poster.
        awaitToast(R.string.app_search);
        // Text that isn't JSON makes SearchThread return null, so app_error follows.
        answer.complete("not json");
        awaitToast(R.string.app_error);
        assertNull(nextStarted());
    }

    @Test
    public void shakeSearchesButAGentleMoveOrAStoppedScreenDoNot() throws Exception {
        ImageView hint = (ImageView) launch().findViewById(R.id.imageView);
        assertEquals(R.drawable.no_image, shadowOf(hint.getDrawable()).getCreatedFromResId());

        Sensor accelerometer = addAccelerometer();
        // Built with a controller so that the test can pause and stop it later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        hint = (ImageView) controller.get().findViewById(R.id.imageView);
        int hints = shadowOf(hint).getAnimations().size();
        move(accelerometer, 5);
        // A gentle move (about 1.1 g) adds no animation; a shake (about 4.2 g) adds one and
        // searches the default genre, position 0.
        assertEquals(hints, shadowOf(hint).getAnimations().size());
        move(accelerometer, 40);
        assertEquals(hints + 1, shadowOf(hint).getAnimations().size());
        assertFromStandIn(awaitPoster(), "mov", "0");

        controller.pause().stop();
        move(accelerometer, 40);
        // Once stopped, the screen no longer reacts to a shake, and the animation count stays the
        // same.
        assertEquals(hints + 1, shadowOf(hint).getAnimations().size());
    }

    @Test
    public void posterShowsTheTitleAndSavesItToTheFavorites() throws Exception {
        pressStart(4, false);
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, awaitPoster()).setup().get();
        String name = ((TextView) poster.findViewById(R.id.textv_name)).getText().toString();
        String info = ((TextView) poster.findViewById(R.id.textv_info)).getText().toString();
        // info is the failure message, so a failing check prints the text that was shown.
        assertTrue(info, info.startsWith("Movie · Science fiction · ") && info.contains(" min · IMDb "));
        poster.findViewById(R.id.btn_fav).performClick();
        ListItem favorite = new SimplePrefs(poster).readList().get(0);
        assertEquals(name + info + "MOVIE", favorite.name + favorite.info + favorite.type);
    }
}
