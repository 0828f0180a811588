/*
 * Keeps the install date, a launch count and whether the user has chosen in the RateThisApp
 * preferences. showRateDialogIfNeeded shows the dialog only once both the days since install and
 * the launches reach the config values. Later restarts both counts from now.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Working replacement for the RateThisApp library: counts launches and days since install and,
 * once both pass the configured values, asks the user to rate the app.
 */
public class RateThisApp {

    private static final String PREFS = "RateThisApp";
    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCHES = "launches";
    private static final String CHOSEN = "chosen";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static Config config;

    public static class Config {
        private final int days;
        private final int launches;
        private int title;
        private int message;
        private int yes;
        private int no;
        private int cancel;

        public Config(int days, int launches) { this.days = days; this.launches = launches; }

        public void setTitle(int title) { this.title = title; }

        public void setMessage(int message) { this.message = message; }

        public void setYesButtonText(int yes) { this.yes = yes; }

        public void setNoButtonText(int no) { this.no = no; }

        public void setCancelButtonText(int cancel) { this.cancel = cancel; }
    }

    public static void init(Config config) { RateThisApp.config = config; }

    /**
     * Records the install date once and counts this launch
     */
    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(INSTALL_DATE)) { editor.putLong(INSTALL_DATE, System.currentTimeMillis()); }
        editor.putInt(LAUNCHES, prefs.getInt(LAUNCHES, 0) + 1).apply();
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long days = (System.currentTimeMillis() - prefs.getLong(INSTALL_DATE, System.currentTimeMillis())) / DAY;
        if (prefs.getBoolean(CHOSEN, false) || days < config.days || prefs.getInt(LAUNCHES, 0) < config.launches) { return; }

        new AlertDialog.Builder(context).setTitle(config.title).setMessage(config.message)
                .setPositiveButton(config.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        prefs.edit().putBoolean(CHOSEN, true).apply();
                    }
                })
                .setNegativeButton(config.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { prefs.edit().putBoolean(CHOSEN, true).apply(); }
                })
                .setNeutralButton(config.cancel, new DialogInterface.OnClickListener() {
                    // Later: the days and launches are counted again from now
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong(INSTALL_DATE, System.currentTimeMillis()).putInt(LAUNCHES, 0).apply();
                    }
                })
                .show();
    }
}
