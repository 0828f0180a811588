/*
 * Drives MainActivity under Robolectric against a local HTTP server that the class setup starts
 * and the teardown stops. Each test clicks views and checks labels, icon resources, toasts,
 * dialogs, preferences and notifications. Row views are found by names built at run time. The main
 * looper is advanced in virtual time through idle, or by real sleeps in waitFor while the player's
 * worker thread streams. Most tests begin with start(), which gives the list fetch 300 ms of
 * looper time before any assertion.
 */
package radio.appcreatives.ireland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import radioserver.StationServer;

/**
 * Each feature of MainActivity, run as a user runs it against the station server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception { server = StationServer.start(); }

    @AfterClass
    public static void stopServer() { server.stop(0); }

    /** Starts the app and lets GetList run */
    private static MainActivity start() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // idleFor runs only the tasks due within these 300 ms of virtual time, so anything posted
        // for later, such as the retry in aFailedFetch, is still pending on return.
        idle(300);
        return a;
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task due by then;
     * idle(0) runs only the tasks already due.
     */
    private static void idle(long millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); }

    /** Runs the main looper until the player's reports from its worker make done true */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of a real 50 ms sleep, about 5 s, because the worker reports in real
        // time from its own thread; each round drains the main looper so those posted reports
        // reach the activity.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends View> T view(MainActivity a, String name, int n) {
        // Rows use an index suffix, so name btnPlay with n 3 resolves the id btnPlay3 through
        // getIdentifier.
        return a.findViewById(a.getResources().getIdentifier(name + n, "id", a.getPackageName()));
    }

    /**
     * Gives the drawable resource id the background was created from, which is how the tests tell
     * ic_play from ic_pause and the other icon swaps.
     */
    private static int icon(View v) { return shadowOf(v.getBackground()).getCreatedFromResId(); }

    private static String label(MainActivity a) { return ((TextView) a.findViewById(R.id.txtStation)).getText().toString(); }

    /** Reads a field that the app or a stand-in keeps private */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int shown(MainActivity a) {
        int n = 0;
        for (int i = 0; i < a.Cnt; i++) { if (view(a, "radio", i).getVisibility() == View.VISIBLE) { n++; } }
        return n;
    }

    @Test
    public void startFillsTheRowsFromTheList() {
        MainActivity a = start();
        assertEquals(5, a.Cnt);
        assertEquals("Dublin Beat", ((TextView) view(a, "radioText", 0)).getText().toString());
        // The disabled station is skipped, and a None city stays blank
        assertEquals("Atlantic Air", ((TextView) view(a, "radioText", 2)).getText().toString());
        assertEquals("", ((TextView) view(a, "radioCity", 2)).getText().toString());
        assertEquals("Lost FM~http://127.0.0.1:8123/gone/lost", view(a, "btnPlay", 3).getTag());
        // Row 5, the first past the five stations, and row 1099 both stay GONE; Start also reads
        // rows up to this index.
        assertEquals(View.GONE, view(a, "radio", 5).getVisibility());
        assertEquals(View.GONE, view(a, "radio", 1099).getVisibility());
        // The 120`` prefix sets the interstitial interval
        assertEquals(120, a.interDelay);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getString("LIST", "").startsWith("120``1~Dublin Beat"));
    }

    @Test
    public void playShowsConnectingLoadingThenTheStation() throws Exception {
        final MainActivity a = start();
        // Records every text the station label takes, in order, through a watcher added before the
        // click.
        final List<String> labels = new ArrayList<>();
        ((TextView) a.findViewById(R.id.txtStation)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { labels.add(s.toString()); }
        });
        // Row 1 is Cork Waves, and its stream is read by the player's worker in real time, hence
        // waitFor rather than idle.
        view(a, "btnPlay", 1).performClick();
        waitFor(() -> label(a).equals("Cork Waves"));
        // Only the first two entries are checked: connecting, then loading, before the name itself
        // arrives.
        assertEquals(List.of(a.ConnMsg, a.LoadMsg), labels.subList(0, 2));
        assertEquals(R.mipmap.ic_pause, icon(a.findViewById(R.id.btnPlays)));
        assertTrue(a.played);
    }

    @Test
    public void aStreamThatFailsShowsOffline() throws Exception {
        final MainActivity a = start();
        // Row 3 holds the Lost FM URL from the tag checked in the first test; the player reports
        // an error for it and the label turns to offMsg.
        view(a, "btnPlay", 3).performClick();
        waitFor(() -> label(a).equals(a.getString(R.string.offMsg)));
        assertEquals(R.mipmap.ic_play, icon(a.findViewById(R.id.btnPlays)));
    }

    @Test
    public void playPausesAndResumes() throws Exception {
        final MainActivity a = start();
        View plays = a.findViewById(R.id.btnPlays);
        view(a, "btnPlay", 0).performClick();
        waitFor(() -> label(a).equals("Dublin Beat"));
        // Pause and resume take effect with no looper run: the label is emptied, then the station
        // name is put back.
        plays.performClick();
        assertEquals(R.mipmap.ic_play, icon(plays));
        assertEquals("", label(a));
        plays.performClick();
        assertEquals(R.mipmap.ic_pause, icon(plays));
        assertEquals("Dublin Beat", label(a));
    }

    @Test
    public void nextAndPreviousWrapAroundKeepMuteAndClearTheFilter() {
        MainActivity a = start();
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.btnPlays).getParent();
        // The previous and next buttons are taken by position, as the first and third children of
        // the play button's parent.
        View previous = bar.getChildAt(0);
        View next = bar.getChildAt(2);
        a.findViewById(R.id.btnAudio).performClick();
        ((EditText) a.findViewById(R.id.txtSearch)).setText("cork");
        a.findViewById(R.id.btnSearch).performClick();
        assertEquals(1, shown(a));

        // With nothing playing, previous starts the last station
        previous.performClick();
        assertEquals("Galway Bay Radio", a.curPlayingName);
        // Starting a station by previous also ends the search, so all five rows show again and
        // SearchState is false.
        assertEquals(5, shown(a));
        assertFalse(a.SearchState);
        // Trace from Galway Bay Radio, row 4 of 5: next wraps to row 0, next goes to row 1, then
        // two previous steps go to row 0 and wrap back to row 4.
        next.performClick();
        assertEquals("Dublin Beat", a.curPlayingName);
        next.performClick();
        assertEquals("Cork Waves", a.curPlayingName);
        previous.performClick();
        previous.performClick();
        assertEquals("Galway Bay Radio", a.curPlayingName);
        assertEquals(R.mipmap.ic_mute, icon(a.findViewById(R.id.btnAudio)));
    }

    @Test
    public void muteToggles() throws Exception {
        MainActivity a = start();
        View audio = a.findViewById(R.id.btnAudio);
        // Nothing has played yet, so there is no renderer to send the volume to
        audio.performClick();
        assertEquals(R.mipmap.ic_mute, icon(audio));
        audio.performClick();
        assertEquals(R.mipmap.ic_unmute, icon(audio));
        assertFalse(a.muted);
        // A station tapped while muted starts muted
        audio.performClick();
        view(a, "btnPlay", 0).performClick();
        // field reaches the renderer the activity keeps in audioRenderer; the player's sendMessage
        // sets its volume during the click, so no waiting is needed, and 0 is compared with delta
        // 0.
        assertEquals(0.f, (Float) field(field(a, "audioRenderer"), "volume"), 0);
    }

    @Test
    public void favouriteIsSavedMarkedOnTheNextStartAndRemoved() {
        MainActivity a = start();
        view(a, "btnFav", 1).performClick();
        assertEquals(a.getString(R.string.favs_added), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.ic_favved, icon(view(a, "btnFav", 1)));

        // A second activity shares the default preferences, so it reads the favourite the first
        // one saved.
        MainActivity b = start();
        View fav = view(b, "btnFav", 1);
        assertEquals(R.mipmap.ic_favved, icon(fav));
        assertEquals(R.mipmap.ic_fav, icon(view(b, "btnFav", 0)));
        fav.performClick();
        assertEquals(b.getString(R.string.favs_removed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.ic_fav, icon(fav));
        // The check looks for the name followed by |, and its absence shows that the saved entry
        // is gone.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(b).getString("FAVORITE", "").contains("Cork Waves|"));
    }

    @Test
    public void favouritesFilterTogglesAndNeedsAFavourite() {
        MainActivity a = start();
        View star = a.findViewById(R.id.btnFav);
        // With no favourite saved, the star only shows the favs toast and all five rows stay.
        star.performClick();
        assertEquals(a.getString(R.string.favs), ShadowToast.getTextOfLatestToast());
        assertEquals(5, shown(a));

        view(a, "btnFav", 4).performClick();
        // Once row 4 is a favourite, the same star filters to that one row and shows ic_favved; a
        // second tap shows all rows again.
        star.performClick();
        assertEquals(1, shown(a));
        assertEquals(View.VISIBLE, view(a, "radio", 4).getVisibility());
        assertEquals(R.mipmap.ic_favved, icon(star));
        star.performClick();
        assertEquals(5, shown(a));
        assertEquals(R.mipmap.ic_fav, icon(star));
    }

    @Test
    public void searchShowsMatchingRowsThenAllAgain() {
        MainActivity a = start();
        Button search = a.findViewById(R.id.btnSearch);
        // An empty field does nothing
        search.performClick();
        assertEquals(5, shown(a));
        // srchStr1 and srchStr2 are the button's two labels: the first while all rows show, the
        // second while a search filter is on.
        assertEquals(a.srchStr1, search.getText().toString());

        ((EditText) a.findViewById(R.id.txtSearch)).setText("BAY");
        search.performClick();
        assertEquals(1, shown(a));
        assertEquals(View.VISIBLE, view(a, "radio", 4).getVisibility());
        assertEquals(a.srchStr2, search.getText().toString());
        search.performClick();
        assertEquals(5, shown(a));
        assertEquals(a.srchStr1, search.getText().toString());
    }

    private static void setTimer(MainActivity a, String minutes) {
        a.findViewById(R.id.btnTimer).performClick();
        // The latest dialog is the one the timer button just opened, and its custom view is the
        // minutes field.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(minutes);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void sleepTimerStopsPlaybackNotifiesAndFinishes() throws Exception {
        final MainActivity a = start();
        View timer = a.findViewById(R.id.btnTimer);
        view(a, "btnPlay", 0).performClick();
        waitFor(() -> label(a).equals("Dublin Beat"));
        // An empty entry arms nothing
        setTimer(a, "");
        assertEquals(R.mipmap.ic_timer, icon(timer));
        assertFalse(a.sleeping);

        setTimer(a, "1");
        assertEquals(R.mipmap.ic_timed, icon(timer));
        assertEquals(a.getString(R.string.timerS), ShadowToast.getTextOfLatestToast());
        // The entry 1 means one minute, 60000 ms of looper time; by then the timer has stopped
        // playback, reset its icon, posted one notification and finished the activity.
        idle(60000);
        assertEquals(R.mipmap.ic_play, icon(a.findViewById(R.id.btnPlays)));
        assertEquals(R.mipmap.ic_timer, icon(timer));
        assertFalse(a.played);
        assertEquals(1, shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void sleepTimerSecondTapDisarms() {
        MainActivity a = start();
        // A long timer waits its whole time
        setTimer(a, "40000");
        assertFalse(a.isFinishing());
        // This tap disarms the 40000-minute timer, so the tap inside setTimer opens the dialog
        // again to arm 5 minutes, and the tap after that disarms it with the timerP toast.
        a.findViewById(R.id.btnTimer).performClick();
        setTimer(a, "5");
        a.findViewById(R.id.btnTimer).performClick();
        assertEquals(a.getString(R.string.timerP), ShadowToast.getTextOfLatestToast());
        assertEquals(R.mipmap.ic_timer, icon(a.findViewById(R.id.btnTimer)));
        assertFalse(a.sleeping);
        // The disarmed timer no longer closes the app
        idle(5 * 60000);
        assertFalse(a.isFinishing());
    }

    @Test
    public void privacyOpensThePolicyInABrowser() {
        MainActivity a = start();
        a.findViewById(R.id.btnPrivacy).performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(a.getString(R.string.ppolicy), browse.getDataString());
    }

    @Test
    public void rateDialogAsksOnceDaysAndRunsArePassed() {
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        // The first start() with these values shows nothing and the second does, so only the
        // launch the second start adds passes the launch threshold.
        rate.edit().putLong("install_date", System.currentTimeMillis() - 4 * 86400000L).putInt("launches", 3).commit();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity a = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.rateTitle), shadowOf(dialog).getTitle().toString());
        assertEquals(a.getString(R.string.rateBtn3), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Too few days since install: no dialog however many launches
        rate.edit().putLong("install_date", System.currentTimeMillis()).putInt("launches", 10).commit();
        start();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingPostsANotificationThatOpensTheApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // userLeaving runs the activity's user-leave hint, after which one notification has been
        // posted.
        controller.userLeaving();
        MainActivity a = controller.get();
        Notification posted = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(a.getString(R.string.app_name), shadowOf(posted).getContentTitle().toString());
        // getSavedIntent is the Intent the PendingIntent wraps, so its component shows which
        // activity a tap opens.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void failedInterstitialIsRetriedTwiceThenCheckAdStops() throws Exception {
        MainActivity a = start();
        // By 1300 ms of looper time, the interstitial's no-fill failure has come back once and one
        // reload has been tried.
        idle(1000);
        assertEquals(1, a.tried_reload);
        // A loaded interstitial is kept for CheckAd: no new request replaces it
        ((AdListener) field(field(a, "mInterstitialAd"), "listener")).onAdLoaded();
        idle(0);
        assertEquals(1, a.tried_reload);
        idle(45000);
        assertEquals(2, a.tried_reload);
        // CheckAd first runs 10 s after the start plus the list's 120 s interval
        idle(10000 + 120000);
        assertTrue(ShadowLog.getLogsForTag("Test").stream().anyMatch(l -> l.msg.equals("Quitting interstitial...")));
    }

    @Test
    public void aFailedFetchRetriesAndFallsBackToTheCachedList() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        // Set before any looper run, so the pending fetch reads this missing path and Cnt stays 0.
        a.siteURL = "http://127.0.0.1:8123/missing";
        // Nothing fetched or cached: the app goes on and retries later
        idle(300);
        assertEquals(0, a.Cnt);

        PreferenceManager.getDefaultSharedPreferences(a).edit()
                .putString("LIST", "1~Cached FM~Cork~http://127.0.0.1:8123/stream/c~true ~ 2~Old FM~Cork~x~false").commit();
        // 5 s of looper time reaches the retry, which fails again and then falls back to the
        // cached LIST.
        idle(5000);
        assertEquals(1, a.Cnt);
        assertEquals("Cached FM", ((TextView) view(a, "radioText", 0)).getText().toString());
    }

    @Test
    public void noNetworkAtStartShowsAToast() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The looper is not run on, so the exit 4 s later never comes
        controller.setup();
        assertEquals(controller.get().getString(R.string.netw), ShadowToast.getTextOfLatestToast());
    }
}
