/*
 * Performs the process's start-up work, whose single step creates the Analytics singleton.
 */
package setup;

import android.app.Application;

import app.ui2.Analytics;

/**
 * Start-up work of the application process, run from MainApplication.onCreate after the theme is
 * applied.
 */
public class AppInitializer {

    /**
     * Creates the process-wide analytics and crash reporting instance on the application context,
     * so it exists before the first screen logs to it.
     */
    public static void initialize(Application application) {
        // The returned instance is discarded; the call is made only for the side effect of
        // creating it.
        Analytics.getInstance(application);
    }
}
