/*
 * Sets up the app once per process: it applies the theme, stores a stats start date when none
 * exists, runs AppInitializer, and hands activities the shared BillingClientLifecycle.
 */
package com.calrilia.musictheory;

import app.settings.GeneralPrefs;

import androidx.multidex.MultiDexApplication;

import com.calrilia.musictheory.inappbilling.BillingClientLifecycle;

import java.util.Date;
import java.util.Random;

import setup.AppInitializer;

public class MainApplication extends MultiDexApplication {

    public static final Random random = new Random();

    public static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        GeneralPrefs.applyTheme(this);
        // Written only when nothing is stored, so the date stays fixed at the first launch.
        if (GeneralPrefs.getStatsStartDate(this) == null)
            GeneralPrefs.setStatsStartDate(this, new Date());

        AppInitializer.initialize(this);
    }

    public BillingClientLifecycle getBillingClientLifecycle(){
        return BillingClientLifecycle.getInstance(this);
    }
}
