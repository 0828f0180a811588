/*
 * Runs a radio app screen that fetches a station list, fills a fixed grid of table rows from it,
 * and plays the chosen stream with ExoPlayer, with favorites, search, next/previous, mute, a sleep
 * timer and banner and interstitial ads. onCreate polls GetList, which reads the list on a worker
 * thread (or the cached copy from SharedPreferences) and hands it to setData; setData lays out the
 * rows, sets Cnt and restores favorite icons. Row views are found by resource names built from an
 * index (radioN, btnPlayN, radioTextN, radioCityN, btnFavN), and each play button's tag "name~url"
 * drives ChangeStation. The filters, navigation and player callbacks share the flags Starred,
 * SearchState, played and prev, and curPlaying, where "Nothing" means no station has been chosen.
 */
package radio.appcreatives.ireland;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.kobakei.ratethisapp.RateThisApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends AppCompatActivity implements ExoPlayer.Listener {

    /**
     * Reloaded after each close, so a fresh interstitial is ready for the next time PlayIt finds
     * ShowAd armed.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Starred is true while only favorite rows are shown; played is true once PlayIt or a resume
     * has started playback; prev marks a user pause whose next READY report is consumed; ShowAd is
     * armed by CheckAd and cleared by PlayIt, allowing one interstitial per interval.
     */
    public boolean Starred = false;
    public boolean played = false;
    public boolean prev = false;
    public boolean ShowAd = true;
    public boolean SearchState = false;

    /**
     * Raw station list with " ~ " already turned into the record separator "sspprr". The onCreate
     * pollers keep calling GetList while it is shorter than 10 characters, and GetList passes it
     * to setData only when longer than 10.
     */
    public String myStations = "";
    /**
     * Stream URL and display name of the current station; "Nothing" is the value Plays, Forw and
     * Bck test for "no station chosen".
     */
    public String curPlaying = "Nothing";
    public String curPlayingName = "Nothing";
    /**
     * Favorite station names, each followed by "|", as in "Alpha|Beta|". The first add replaces
     * the initial "No" instead of appending to it; loadPrefs replaces it with the stored value or
     * "Nothing".
     */
    public String Favorite = "No";

    /**
     * Inside setData this holds the index of the last record; afterwards it is the number of rows
     * that got a station, and every row loop runs over indexes 0 to Cnt-1.
     */
    public int Cnt;

    public String LoadMsg;
    public String ConnMsg;
    public String srchStr1;
    public String srchStr2;
    public String RadioAppName;
    public String siteURL;
    public String slpTimer;
    public String intID;
    public String AppID;

    /**
     * readyCount alternates 0 and 1 across READY reports so PlayIt runs on every other one;
     * interDelay is the interstitial interval in seconds from the list prefix, with 0 meaning the
     * tM default.
     */
    public int readyCount = 0;
    public int interDelay = 0;

    private AdView mAdView;

    /**
     * User agent of the stream requests.
     */
    private static final String USER_AGENT = "ExoPlayerRadio";

    private ExoPlayer player;
    private PlayerControl playerControl;
    private MediaCodecAudioTrackRenderer audioRenderer;

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves the activity by their own action, such as pressing Home,
        // before the framework's own handling.
        NotificationGenerator.openActivityNotification(getApplicationContext());
        super.onUserLeaveHint();
    }

    /**
     * Helper method to check internet connection
     */
    private boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // turns into false.
        NetworkInfo connectedNetwork = connectivityManager.getActiveNetworkInfo();
        return connectedNetwork != null && connectedNetwork.isConnected();
    }

    /**
     * Shows a toast when there is no connection and, if exitOnFail is set,
     * quits the app after a short delay
     */
    public void isNetworkAvailable(final Context context, final boolean exitOnFail) {
        // The connection is checked once, at the call; with exitOnFail the activity is finished
        // and the process exited 4000 ms later even if the network has come back by then.
        if (!this.isConnected(context)) {

            Log.d("Test", "Network unavailable!");
            showToast(getString(R.string.netw), Toast.LENGTH_LONG);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (exitOnFail) { // Exit on net fail
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                }
            }, 4000);

        }
    }

    /**
     * Counts interstitial reloads after a no-fill error; at 2 the ad retries stop and CheckAd's
     * loop ends.
     */
    int tried_reload = 0;
    /**
     * First method to call
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Passing true makes a missing connection at start close the app after the toast.
        isNetworkAvailable(this, true);

        LoadMsg = getString(R.string.loadMsg);
        ConnMsg = getString(R.string.connMsg);
        srchStr1 = getString(R.string.srchStr1);
        srchStr2 = getString(R.string.srchStr2);
        RadioAppName = getString(R.string.app_name);
        siteURL = getString(R.string.url);
        slpTimer = getString(R.string.sleeps);

        // The days and runs strings must parse as integers, or Integer.parseInt throws here during
        // start-up.
        RateThisApp.Config config = new RateThisApp.Config(Integer.parseInt(getString(R.string.days)), Integer.parseInt(getString(R.string.runs)));
        config.setTitle(R.string.rateTitle);
        config.setMessage(R.string.rateMsg);
        config.setYesButtonText(R.string.rateBtn3);
        config.setNoButtonText(R.string.rateBtn2);
        config.setCancelButtonText(R.string.rateBtn1);
        RateThisApp.init(config);

        // Monitor launch times and interval from installation
        RateThisApp.onCreate(this);
        // Show a dialog if meets conditions
        RateThisApp.showRateDialogIfNeeded(this);

        Button btnSearch = ((Button) findViewById(R.id.btnSearch));
        btnSearch.setText(srchStr1);

        intID = getString(R.string.inter);
        AppID = getString(R.string.app);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("Test", "Ads initialized!");
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { Log.d("Test", "Banner was loaded."); }

            @Override
            public void onAdFailedToLoad(int errorCode) { Log.d("Test", "Banner failed to load, error code: " + errorCode); }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(intID);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { mInterstitialAd.loadAd(new AdRequest.Builder().build()); }

            @Override
            public void onAdLoaded() {
                Log.d("Test", "Interstitial was loaded.");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("Test", "Interstitial failed to load, error code: " + errorCode);
                // A failed interstitial is retried only for no fill and at most twice, 45 s
                // apart. Once tried_reload reaches 2, CheckAd also stops re-arming ShowAd.
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL && tried_reload < 2) {
                    tried_reload++;
                    reloadInter();
                }
            }

        });

        // Two pollers fetch the list: one after 300 ms and then every 5000 ms, the other after
        // 5500 ms and then every 5500 ms. Each stops rescheduling once myStations reaches 10
        // characters, so a failed fetch with no cache is simply retried.
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(myStations.length() < 10) {
                    GetList();
                    handler1.postDelayed(this, 5000);
                }
            }
        }, 300);

        final Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(myStations.length() < 10) {
                    GetList();
                    handler2.postDelayed(this, 5500);
                }

            }
        }, 5500);

        // The first ad check starts 10 s after launch; CheckAd then reschedules itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { CheckAd(); }
        }, 10000);

        findViewById(R.id.btnPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { Priv(); }
        });

        // One renderer slot, matching the single audio renderer ChangeStation passes to prepare.
        player = ExoPlayer.Factory.newInstance(1);

        playerControl = new PlayerControl(player);
        TextView RadioText = ((TextView) findViewById(R.id.txtStation));
        RadioText.setText(RadioAppName);

        // Registered last, so state reports only arrive once playerControl and the views it
        // touches are set.
        player.addListener(this);
    }

    /**
     * Extends the player behaviour
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Maps ExoPlayer states to the title text and the play/pause icon; BUFFERING shows
        // LoadMsg, which Plays uses to ignore taps while loading.
        ImageButton playPauseButton = (ImageButton) findViewById(R.id.btnPlays);
        TextView RadioText = ((TextView) findViewById(R.id.txtStation));

        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                break;
            case ExoPlayer.STATE_BUFFERING:
                RadioText.setText(LoadMsg);
                break;
            case ExoPlayer.STATE_READY:
                // This check and the prev check below are separate statements, so a READY report
                // can both set the pause icon and go on to count or consume a pause.
                if(playerControl.isPlaying()) {
                    playPauseButton.setBackgroundResource(R.mipmap.ic_pause);
                    RadioText.setText(curPlayingName);
                } if(prev == false) {
                    // Counted only when no user pause is pending: with readyCount at 0, a READY
                    // report makes it 1 and calls PlayIt; the next report makes it 2 and resets it
                    // to 0, so PlayIt runs on alternate READY reports.
                    readyCount++;
                    if(readyCount == 2) { readyCount = 0; }
                    else if (readyCount == 1) { PlayIt(); }
                } else { prev = false; rSet(); RadioText.setText(""); }


                break;
            case ExoPlayer.STATE_ENDED:
                rSet();
                break;
            case ExoPlayer.STATE_PREPARING:
                RadioText.setText(ConnMsg);
                break;
            default:
                break;
        }

    }

    /**
     * Starts playback and, when an interstitial is loaded and CheckAd has armed ShowAd, shows it
     * once and disarms ShowAd until the next check.
     */
    public void PlayIt() {
        player.setPlayWhenReady(true);
        if (mInterstitialAd.isLoaded() && ShowAd==true) {
            ShowAd = false;
            mInterstitialAd.show();
            Log.d("Test", "Showing interstitial...");
        }

        ImageButton playPauseButton = (ImageButton) findViewById(R.id.btnPlays);
        TextView RadioText = ((TextView) findViewById(R.id.txtStation));
        playPauseButton.setBackgroundResource(R.mipmap.ic_pause);
        RadioText.setText(curPlayingName);
        played = true;
    }

    @Override
    public void onPlayWhenReadyCommitted() {
        // Once a play-when-ready change has taken effect, a player that is not playing gets the
        // play icon back and a blank title.
        if(!playerControl.isPlaying()) { rSet(); TextView RadioText = ((TextView) findViewById(R.id.txtStation)); RadioText.setText("");
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Any playback error leaves the player as is but resets the controls and shows the offline
        // message.
        rSet(); TextView RadioText = ((TextView) findViewById(R.id.txtStation)); RadioText.setText(R.string.offMsg);
        Log.d("Test", "ExoPlayer error..");
    }

    public void reloadBanner() {
        // Requests a new banner 60 s after the call; the log line shows the interstitial retry
        // count, not a banner count.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { Log.d("Test", "# " + Integer.toString(tried_reload) + " Reloading banner...");
                mAdView.loadAd(new AdRequest.Builder().build());
            }
        }, 60000);
    }

    public void reloadInter() {
        // The 45 s delay spaces the no-fill retries made from the interstitial listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { Log.d("Test", "# " + Integer.toString(tried_reload) + " Reloading interstitial...");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }, 45000);
    }

    /**
     * Arms ShowAd on a repeating timer so PlayIt shows at most one interstitial per interval.
     */
    public void CheckAd() {
        final Handler handler = new Handler();
        final int delay;
        delay = (Integer.parseInt(getString(R.string.tM))*1000);
        // The first check uses the preset interval if setData has already set interDelay, otherwise the
        // tM string in seconds. For example, tM "60" gives 60000 ms; tM must parse as an integer.
        final int firstDelay = (interDelay>0) ?  ((interDelay*1000)) : delay;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable reschedules itself each time, reading interDelay afresh, so a later list
                // with a prefix changes the interval. It stops for good once tried_reload reaches
                // 2.
                if(tried_reload < 2) {
                    Log.d("Test", "Checking interstitial...");
                    ShowAd=true;
                    if (interDelay > 0) { handler.postDelayed(this, (interDelay*1000)); Log.d("Test", "Using preset delay..."); }
                    else { handler.postDelayed(this, delay); Log.d("Test", "Using default delay..."); }
                } else { Log.d("Test", "Quitting interstitial..."); }
            }
        }, firstDelay);
    }

    /**
     * Fetches the list into myStations and, once the worker thread has finished, lays it out with
     * setData if it is long enough.
     */
    public void GetList() {
        Thread fetch = new Thread(new Runnable() {
            public void run() {

                try {
                    // A malformed siteURL throws MalformedURLException, an IOException, so it
                    // lands in the outer catch and falls back to the cache as well.
                    URL url = new URL(siteURL);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // Only the connect step has a timeout; reading the line has none.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setRequestProperty("http.keepAlive", "false");

                    try { urlConnection.connect(); } catch (IOException e) {
                        urlConnection.disconnect();
                        loadList(); return; }
                    InputStream is;
                    // Failures to connect or to open the stream disconnect and fall back to the
                    // cached list from loadList.
                    try { is = urlConnection.getInputStream(); } catch (IOException e) { urlConnection.disconnect(); loadList(); return; }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    String line;
                    // Only the first line of the response is read; the whole list must arrive on
                    // one line.
                    try { line = reader.readLine(); } finally { reader.close(); is.close(); urlConnection.disconnect(); }

                    // A null or short line of at most 10 characters leaves myStations as it was,
                    // with no fallback to the cache.
                    if(line != null && line.length()>10) { myStations = line.replace(" ~ ", "sspprr"); }

                } catch (IOException localIOException) { Log.d("Test", "Request error...");
                    loadList();
                }

            }

        });
        // fetch.join makes the worker's writes to myStations, from the response or loadList,
        // visible here. This method runs on the handler's thread and waits the whole fetch.
        fetch.start();

        // Waits for the fetch to end, not for a list: with none fetched or cached, the two
        // handlers in onCreate retry later.
        try { fetch.join(); } catch (InterruptedException e) { Log.d("Test", "Fetch interrupted..."); }
        // A cache miss leaves "Nothing" (7 characters), so nothing is laid out and the pollers try
        // again.
        if(myStations.length() > 10) { setData(myStations); }

    }

    /**
     * Parses the list into rows: records split on "sspprr", fields on "~". Field 1 is the name, 2
     * the city ("None" or " " for none), 3 the stream URL and 4 "true" if the station is shown;
     * field 0 is not read.
     */
    public void setData(String list) {

        ImageButton btnPlay;
        int i = 0; int x = 0; TableRow tblR; String newList; TextView city; TextView radioText;

        // The list may start with a "<seconds>``" prefix that sets the interstitial interval. For
        // example, "120``..." makes interDelay 120, so CheckAd waits 120000 ms instead of the default;
        // the prefix must parse as an integer.
        if(list.contains("``")) {
            String[] temp = list.split("``"); Log.d("Test", "Interstitial delay: " + temp[0]);
            interDelay = Integer.parseInt(temp[0]); newList = temp[1].replace(" ~ ", "sspprr");
        } else { newList = list.replace(" ~ ", "sspprr"); }

        // String.split drops trailing empty strings, so a list ending in the separator adds no
        // empty record.
        String[] allStations = newList.split("sspprr"); Cnt = (allStations.length)-1; Log.d("Test", "Total stations: " + allStations.length);

        while (i<=Cnt) { tblR = (TableRow) findViewById(getResources().getIdentifier("radio" + x, "id",  getPackageName()));
            btnPlay = (ImageButton) findViewById(getResources().getIdentifier("btnPlay" + x, "id", getPackageName()));
            radioText = (TextView) findViewById(getResources().getIdentifier("radioText" + x, "id", getPackageName()));
            city = (TextView) findViewById(getResources().getIdentifier("radioCity" + x, "id", getPackageName()));
            ImageButton fav = (ImageButton) findViewById(getResources().getIdentifier("btnFav" + x, "id", getPackageName()));

            // Each record needs at least five "~" fields, or reading stationSpl[4] throws.
            String[] stationSpl = allStations[i].split("~");

            // Shown stations fill rows 0, 1, 2... in order, because x moves only here. For
            // example, records "a~Alpha~Cork~s~true" and "b~Beta~None~t~false" fill row 0 with
            // "Alpha", city "Cork" and play tag "Alpha~s", then skip Beta.
            if(stationSpl[4].equals("true")) {
                // The row and favorite button are tagged with the name, which Search and the
                // favorite lookups match on.
                radioText.setText(stationSpl[1]); tblR.setTag(stationSpl[1]); fav.setTag(stationSpl[1]);
                if(!stationSpl[2].equals("None")&&!stationSpl[2].equals(" ")) { city.setText(stationSpl[2]); }
                btnPlay.setTag(stationSpl[1] + "~" + stationSpl[3]); x++;
            } i++; }
        // Hide the rows that got no station
        for(i=x;i<1100;i++) { tblR = (TableRow) findViewById(getResources().getIdentifier("radio" + i, "id", getPackageName())); tblR.setVisibility(View.GONE); }

        // Cnt becomes the number of filled rows. The whole myStations string, prefix included, is
        // cached so loadList can reuse it; favorite icons are then set for the new rows.
        Cnt = x; savePrefs("LIST", myStations); loadPrefs("FAVORITE");

    }

    /**
     * Toggles the tapped station's name in Favorite and stores the result straight away.
     */
    public void Favorites(View sw) {

        // Names are matched with their trailing "|", so removal deletes exactly "name|" from the
        // list.
        if(Favorite.indexOf(sw.getTag().toString() + "|") >= 0) {
            Favorite = Favorite.replace(sw.getTag().toString() + "|", "");
            sw.setBackgroundResource(R.mipmap.ic_fav);
            showToast(getString(R.string.favs_removed), Toast.LENGTH_SHORT);
        }
        else {
            if(Favorite=="No") { Favorite = sw.getTag().toString() + "|"; }
            else { Favorite = Favorite + sw.getTag().toString() + "|"; }
            sw.setBackgroundResource(R.mipmap.ic_favved);
            showToast(getString(R.string.favs_added), Toast.LENGTH_SHORT);
        }

        savePrefs("FAVORITE", Favorite);

    }

    public void savePrefs(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public void loadList() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no cache the default "Nothing" is returned; at 7 characters it is too short for
        // GetList to pass to setData.
        myStations = prefs.getString("LIST", "Nothing").replace(" ~ ", "sspprr");
    }

    /**
     * Reads the stored favorites under "FAVORITE" and marks the first Cnt favorite buttons whose
     * tag appears with a trailing "|"; unmarked buttons keep their current icon.
     */
    public void loadPrefs(String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Favorite = prefs.getString("FAVORITE", "Nothing");

        int cc = 0;

        // Relies on setData having tagged each btnFavN below Cnt; an untagged button would make
        // getTag() null.
        while(cc<Cnt) {
            ImageButton fav = (ImageButton) findViewById(getResources().getIdentifier("btnFav" + cc, "id", getPackageName()));
            if(Favorite.indexOf(fav.getTag().toString() + "|") >= 0) {
                fav.setBackgroundResource(R.mipmap.ic_favved);
            } cc++;
        }

    }

    /**
     * Toggles the favorites filter. With no usable favorites, a value shorter than 3 characters or
     * "nothing" while the filter is off, it only shows a hint toast.
     */
    public void Stars(View sw) {

        if(Favorite.length()<3 || (Favorite.toLowerCase().trim().equals("nothing") && Starred==false)) { showToast(getString(R.string.favs), Toast.LENGTH_LONG); Log.d("Test", Favorite); }
        else {

            int cc = 0;

            while (cc < Cnt) {
                ImageButton fav = (ImageButton) findViewById(getResources().getIdentifier("btnFav" + cc, "id", getPackageName()));

                // Turning the filter on hides rows whose name is not a favorite; turning it off
                // shows every row and also clears the search state and label.
                if(!Starred) {
                    if(Favorite.indexOf(fav.getTag().toString() + "|") >= 0) {
                        TableRow newTR = (TableRow) findViewById(getResources().getIdentifier("radio" + cc, "id", getPackageName())); newTR.setVisibility(View.VISIBLE);
                    } else {
                        TableRow newTR = (TableRow) findViewById(getResources().getIdentifier("radio" + cc, "id", getPackageName())); newTR.setVisibility(View.GONE);
                    }
                } else {
                    TableRow newTR = (TableRow) findViewById(getResources().getIdentifier("radio" + cc, "id", getPackageName())); newTR.setVisibility(View.VISIBLE);
                    ((Button) findViewById(R.id.btnSearch)).setText(srchStr1); SearchState = false;

                }

                cc++;
            }

            // The header button icon mirrors Starred, which Forw, Bck and Search also clear.
            if(!Starred) {
                ((Button) findViewById(R.id.btnFav)).setBackgroundResource(R.mipmap.ic_favved);
                Starred = true;
            }
            else { ((Button) findViewById(R.id.btnFav)).setBackgroundResource(R.mipmap.ic_fav);
                Starred = false;
            }

        }

    }

    public boolean sleeping = false;
    /**
     * Holds only sleep-timer callbacks, so cancelling with removeCallbacksAndMessages(null) drops
     * just the pending timer.
     */
    private final Handler timerHandler = new Handler();

    public void Sleeps(View sw) {
        // A second tap while a timer is pending cancels it instead of opening the dialog.
        if(sleeping==true) {
            ((ImageView) findViewById(R.id.btnTimer)).setBackgroundResource(R.mipmap.ic_timer);
            sleeping = false; timerHandler.removeCallbacksAndMessages(null);
            showToast(getString(R.string.timerP), Toast.LENGTH_LONG);
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(slpTimer);

            final EditText input = new EditText(this);
            input.setGravity(Gravity.CENTER);
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            alert.setView(input);

            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    // An empty entry closes the dialog with no timer set.
                    if (value.length() == 0) { return; }
                    ((ImageView) findViewById(R.id.btnTimer)).setBackgroundResource(R.mipmap.ic_timed);
                    showToast(getString(R.string.timerS), Toast.LENGTH_LONG);
                    sleeping = true;
                    try {
                        int min = Integer.parseInt(value);
                        // Minutes are turned into a long delay so large values do not overflow
                        // int: for example 15 gives 15 * 60000 = 900000 ms.
                        long milli = min * 60000L;
                        timerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Playback is stopped only if it is still running; the
                                // notification call and finish() run when the timer fires either
                                // way.
                                if(playerControl.isPlaying() && sleeping == true && played == true) {
                                    player.stop(); played = false; sleeping = false; ((ImageView) findViewById(R.id.btnTimer)).setBackgroundResource(R.mipmap.ic_timer); ImageButton playPauseButton = (ImageButton) findViewById(R.id.btnPlays); playPauseButton.setBackgroundResource(R.mipmap.ic_play);
                                }
                                NotificationGenerator.openActivityNotification(getApplicationContext());
                                finish();
                            }
                        }, milli);
                    } catch (NumberFormatException e) {
                        // Input too large for an int lands here and clears the timer state and
                        // icon.
                        sleeping = false; ((ImageView) findViewById(R.id.btnTimer)).setBackgroundResource(R.mipmap.ic_timer);
                    }
                }
            });

            alert.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                             int whichButton) { dialog.cancel(); }
                    });
            alert.show();
        }
    }

    /**
     * Toggles a name filter: the first tap hides rows whose name does not contain the search text,
     * ignoring case; the second shows all rows again and also clears Starred.
     */
    public void Search(View sw) {

        if(SearchState == true) {
            int cc = 0;
            while (cc < Cnt) { TableRow newTR = (TableRow) findViewById(getResources().getIdentifier("radio" + cc, "id", getPackageName())); newTR.setVisibility(View.VISIBLE); cc++; }
            ((Button) findViewById(R.id.btnSearch)).setText(srchStr1); SearchState = false; Starred = false; }
        else {
            EditText sch = ((EditText) findViewById(R.id.txtSearch));
            // An empty search box leaves rows and state unchanged.
            if(sch.getText().toString().length()>0) { int cc = 0;
                while(cc<Cnt) { TableRow t = (TableRow) findViewById(getResources().getIdentifier("radio" + cc, "id", getPackageName()));
                    if((t.getTag().toString().toLowerCase()==sch.getText().toString().toLowerCase()) || t.getTag().toString().toLowerCase().indexOf(sch.getText().toString().toLowerCase()) >= 0) { t.setVisibility(View.VISIBLE); }
                    else { t.setVisibility(View.GONE); } cc++; } ((Button) findViewById(R.id.btnSearch)).setText(srchStr2); SearchState = true; } }
    }

    /**
     * Prepares a new stream; playback itself starts when a later READY report calls PlayIt.
     */
    public void ChangeStation(String u, String n) {
        rSet();
        curPlaying = u; curPlayingName = n;
        if (playerControl.isPlaying() || player.getPlaybackState() != ExoPlayer.STATE_READY || player.getPlaybackState() != ExoPlayer.STATE_IDLE) { player.stop(); }
        Uri mediaUri = Uri.parse(u);

        DefaultUriDataSource dataSource = new DefaultUriDataSource(this, USER_AGENT);

        // Buffer memory comes in 65536-byte segments, with up to 16777216 bytes (16 MiB) buffered
        // for the stream.
        DefaultAllocator allocator = new DefaultAllocator(65536);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(
                mediaUri, dataSource, allocator, 16777216);
        audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
        // Preparing replaces the renderer, so volume must be set again; the station handlers call
        // checkMute right after this.
        player.prepare(audioRenderer);

    }

    public void PlayPause(View sw) {
        // Play button tags are "name~url", so x[1] is the stream and x[0] the title.
        String[] x = sw.getTag().toString().split("~");
        // Passing false only warns about a missing connection; the app keeps running.
        isNetworkAvailable(this, false);
        ChangeStation(x[1], x[0]);
        checkMute();
    }

    public void Plays(View sw) {
        TextView RadioText = ((TextView) findViewById(R.id.txtStation));
        // Taps are ignored while the title shows the loading message.
        if (RadioText.getText().toString().equals(LoadMsg)) { } else {
        if (!playerControl.isPlaying()) {
            // After a pause, played is false and a READY player resumes through
            // playerControl.start(); a stopped player with played still true only gets its icon
            // reset.
            if (played == true) {
                if (!curPlaying.equals("Nothing")) { sw.setBackgroundResource(R.mipmap.ic_play); played = false; Log.d("Test", "Can't resume player..."); }
            } else {
                if (!curPlaying.equals("Nothing") && player.getPlaybackState() == ExoPlayer.STATE_READY) {
                    playerControl.start(); sw.setBackgroundResource(R.mipmap.ic_pause); played = true; Log.d("Test", "Resuming player...");
                }
            }
        } else { played = false; prev = true; playerControl.pause(); sw.setBackgroundResource(R.mipmap.ic_play); Log.d("Test", "Pausing player..."); }
    } }

    public boolean muted = false;

    public void Mutes(View sw) {

        // With no station started there is no renderer yet; checkMute sets the new one's volume.
        if(muted==false) {
            sw.setBackgroundResource(R.mipmap.ic_mute); muted=true;
            if (audioRenderer != null) { player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0.f); }
        }
        else {
            sw.setBackgroundResource(R.mipmap.ic_unmute); muted=false;
            if (audioRenderer != null) { player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 1.f); }
        }
    }

    /**
     * Applies the current mute state to the renderer just built by ChangeStation and syncs the
     * speaker icon; audioRenderer must be non-null, which holds after any ChangeStation.
     */
    public void checkMute() {
        ImageView audioBtn = (ImageView) findViewById(R.id.btnAudio);
        if(muted == true) {
            audioBtn.setBackgroundResource(R.mipmap.ic_mute); player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0.f); }
        else {
            audioBtn.setBackgroundResource(R.mipmap.ic_unmute); player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 1.f); }

    }

    public void Forw(View sw) {

        // Any filter is cleared first so navigation walks the full row list.
        if(Starred || SearchState) {
            int cc = 0; while(cc<Cnt) { TableRow newTR = (TableRow) findViewById(getResources().getIdentifier("radio" + cc, "id", getPackageName()));
                newTR.setVisibility(View.VISIBLE); cc++; } ((Button) findViewById(R.id.btnSearch)).setText(srchStr1); SearchState = false; Starred = false; }

        // With no station chosen yet, playback starts from row 0.
        if(curPlaying.equals("Nothing")||Starred) {
            ImageButton e = (ImageButton) findViewById(getResources().getIdentifier("btnPlay0", "id", getPackageName())); String[] x = e.getTag().toString().split("~"); ChangeStation(x[1], x[0]); }
        else { int cc = 0; int f = 1099; ImageButton fe;
        while(cc<Cnt) { fe = (ImageButton) findViewById(getResources().getIdentifier("btnPlay" + cc, "id", getPackageName()));
            String[] fix = fe.getTag().toString().split("~");
            if(fix[1].equals(curPlaying)) {
                Log.d("Test", curPlayingName + " - " + cc + " - T: " + Cnt);
                if(cc==(Cnt-1)||cc==1099) { ImageButton e = (ImageButton) findViewById(getResources().getIdentifier("btnPlay0", "id", getPackageName())); String[] x = e.getTag().toString().split("~");
                    ChangeStation(x[1], x[0]); break; } else { f = cc; } }
            else {
                if(cc>f) { ChangeStation(fix[1], fix[0]); break; } }
            cc++; } }
        checkMute();
    }

    public void Bck(View sw) {

        if(Starred || SearchState) {
            int cc = 0; while(cc<Cnt) { TableRow newTR = (TableRow) findViewById(getResources().getIdentifier("radio" + cc, "id", getPackageName()));
                newTR.setVisibility(View.VISIBLE); cc++; } ((Button) findViewById(R.id.btnSearch)).setText(srchStr1); SearchState = false; Starred = false; }

        if(!curPlaying.equals("Nothing")) {
            // Walks rows downward: the current row's index goes into b and the next lower row is
            // played; from row 0 it wraps to row Cnt-1. With Cnt 3, row 2 leads to row 1, and row
            // 0 leads to row 2.
            int cc = (Cnt-1); int b = -1; ImageButton fe;
            while(cc>=0) { fe = (ImageButton) findViewById(getResources().getIdentifier("btnPlay" + cc, "id", getPackageName()));
                String[] fix = fe.getTag().toString().split("~");
                if(fix[1].equals(curPlaying)) {
                    if(cc==0) { ImageButton e = (ImageButton) findViewById(getResources().getIdentifier("btnPlay" + (Cnt-1), "id", getPackageName())); String[] x = e.getTag().toString().split("~");
                        ChangeStation(x[1], x[0]); break; } else { b = cc; } }
                else {
                    if(cc<b) { ChangeStation(fix[1], fix[0]); break; }
                }
                cc--;
            }
        } else { ImageButton e = (ImageButton) findViewById(getResources().getIdentifier("btnPlay" + (Cnt-1), "id", getPackageName())); String[] x = e.getTag().toString().split("~"); ChangeStation(x[1], x[0]); }
        checkMute();
    }

    /**
     * Resets the play/pause control to "play" and marks playback as not started, so Plays will not
     * try to resume.
     */
    public void rSet() {
        ImageButton playPauseButton = ((ImageButton) findViewById(R.id.btnPlays));
        playPauseButton.setBackgroundResource(R.mipmap.ic_play);
        played = false;
    }

    /**
     * Toast.LENGTH_LONG gives a long toast; any other value gives a short one.
     */
    public void showToast(String mss, int t) { Toast.makeText(getApplicationContext(), mss, t==Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show(); }

    public void Priv() {
        // Opens the privacy policy address from the ppolicy string with whatever app handles
        // ACTION_VIEW for it.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ppolicy))); startActivity(browse);
    }

}
