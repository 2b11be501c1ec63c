/*
 * Wraps Firebase Analytics and Crashlytics behind one process-wide instance, built lazily from the
 * application context. Screen views, actions and free-form events pass straight to Firebase.
 * updateUserProperties reads the exercise repository and the purchase and rate-us preferences, and
 * reports them as coarse bucketed user properties whose names come from the UserProperty enum.
 */
package app.ui2;

import app.settings.PurchasePrefs;
import app.settings.RateUsHelper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.dao.DBExerciseResult;

import java.util.List;
import java.util.Map;

import app.exercise.ExerciseRepository;

public class Analytics {
    private static Analytics instance;
    FirebaseAnalytics firebase;

    private Analytics(Context context) {
        firebase = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the application context is
     * kept rather than the caller's, so no activity is held past its life.
     */
    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics(context.getApplicationContext());
        }
        return instance;
    }

    public void logScreenView(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName);
        firebase.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void updateUserProperties(Context context) {
        firebase.setUserProperty(UserProperty.PREMIUM.key, PurchasePrefs.isPremium(context) ? "true" : "false");

        List<DBExerciseResult> results = ExerciseRepository.getInstance(context).getAllResults();
        Map<Long, DBExercise> exercisesById = ExerciseRepository.exercisesById(ExerciseRepository.getInstance(context).getAllExercises());

        int resultsCount = 0;
        int customExercises = 0;

        // Results whose exercise is missing from the id map are skipped and count toward neither
        // total; a custom exercise is one whose custom flag equals 1.
        for (DBExerciseResult result : results){
            DBExercise exercise = exercisesById.get(result.getExerciseId());
            if (exercise == null) {
                continue;
            }

            resultsCount += 1;
            if (exercise.getCustom() == 1) {
                customExercises += 1;
            }
        }

        String resultsRange;
        // Counts are sent as ranges rather than exact values; for example, 15 counted results fall
        // into "<20" and exactly 100 into ">=100".
        if (resultsCount < 10) {
            resultsRange = "<10";
        } else if (resultsCount < 20) {
            resultsRange = "<20";
        } else if (resultsCount < 50) {
            resultsRange = "<50";
        } else if (resultsCount < 100) {
            resultsRange = "<100";
        } else {
            resultsRange = ">=100";
        }
        firebase.setUserProperty(UserProperty.RESULTS_COUNT.key, resultsRange);

        String customExercisesRange;
        // Zero gets its own "=0" bucket; 7 custom exercises report "<10".
        if (customExercises == 0) {
            customExercisesRange = "=0";
        } else if (customExercises < 5) {
            customExercisesRange = "<5";
        } else if (customExercises < 10) {
            customExercisesRange = "<10";
        } else if (customExercises < 20) {
            customExercisesRange = "<20";
        } else {
            customExercisesRange = ">=20";
        }
        firebase.setUserProperty(UserProperty.CUSTOM_EXERCISES_COUNT.key, customExercisesRange);

        firebase.setUserProperty(UserProperty.RATE_US_CLICKED.key,
                RateUsHelper.instance.isHomeRateUsClicked(context) ? "true" : "false");
    }

    /**
     * The action string becomes the Firebase event name, with category and label sent as
     * parameters.
     */
    public void logAction(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("label", label);
        logEvent(action, bundle);
    }

    /**
     * Every map entry becomes a string parameter of the event.
     */
    public void logEventWithParams(String eventName, Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        logEvent(eventName, bundle);
    }

    public void logEvent(String eventName, Bundle params) {
        firebase.logEvent(eventName, params);
    }

    /**
     * Goes to Crashlytics directly, not through the stored analytics object.
     */
    public void recordException(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    public enum UserProperty {
        PREMIUM("premium_upgrade"),
        RESULTS_COUNT("results_count"),
        QUESTIONS_COUNT("questions"),
        CUSTOM_EXERCISES_COUNT("custom_exercises"),
        FAVORITE_TRAINING_TYPE("favorite_training_type"),
        FAVORITE_EXERCISE("favorite_exercise"),
        RATE_US_CLICKED("rate_us_clicked");

        /**
         * Property name as sent to Firebase.
         */
        public final String key;

        UserProperty(String key) {
            this.key = key;
        }
    }
}
