/*
 * Checks the home screen: its main buttons, the stats start date and the banner for a free user,
 * and how it hides upgrade and ads once premium is stored. It also checks the rating prompt that
 * follows leaving a results screen. The prompt shows once, its time is kept in
 * KEY_RATE_US_LAST_SHOWED, and a second try within ten days stays quiet. A toast replaces a crash
 * when the store cannot open. showResults creates a saved result for the first stored exercise and
 * shows it through ExerciseTracking.
 */
package com.calrilia.musictheory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.dao.DBExerciseResult;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.exercise.ExerciseRepository;
import app.settings.GeneralPrefs;
import app.settings.PurchasePrefs;
import exercise.Exercise;
import exercise2.ExerciseTracking;
import question.IntervalElement;
import statistics.MusicElementStats;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeScreenShowsItsButtonsAndHidesUpgradeForPremium() {
        // The controller is kept so the test can later run pause and resume on the same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.buttonLearn, R.id.buttonPractice, R.id.buttonLibrary, R.id.buttonStatistics,
                R.id.followUsButton, R.id.upgradeBtn})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        // A stats start date must already exist after the first launch.
        assertNotNull(GeneralPrefs.getStatsStartDate(activity));
        // A child in the ad container shows a banner was added for the non-premium user.
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildCount() > 0);

        PurchasePrefs.putBooleanPreference(activity, "KEY_PREMIUM_UPGRADE_STATUS", true);
        // The flag written straight into preferences is picked up on resume, so the test runs a
        // pause and resume cycle rather than rebuilding the activity.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view_container).getVisibility());
    }

    @Test
    public void backFromResultsPopsItAndAsksForARatingOncePerTenDays() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Round 0 shows the prompt and stores its time; round 1 runs milliseconds later, well
        // inside ten days, so no prompt may appear.
        for (int round = 0; round < 2; round++) {
            showResults(activity);
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TrainingResultFragment"));
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("TrainingResultFragment"));
            // The latest dialog can still be round 0's dismissed one, which is why round 1 accepts
            // either null or not showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (round == 0) {
                assertTrue(dialog.isShowing());
                dialog.dismiss();
            } else {
                assertTrue("no second prompt within ten days", dialog == null || !dialog.isShowing());
            }
        }
        // A positive stored time proves the first prompt recorded when it was shown.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("KEY_RATE_US_LAST_SHOWED", 0) > 0);
    }

    @Test
    public void rateWithoutAStoreAppSaysSoInsteadOfCrashing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // From here no store activity resolves, so the rating button's store intent fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        showResults(activity);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed to open Google Play Store", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Saves one correct count for a C4 interval element so the result has a detail row. The
     * duration is set after saving and written back with updateResult. The results are then shown
     * from the fragment currently in main_fragment, as after a finished exercise.
     */
    private static void showResults(MainActivity activity) {
        ExerciseRepository repository = ExerciseRepository.getInstance(activity);
        DBExercise dbExercise = repository.getAllExercises().get(0);
        Exercise exercise = Exercise.create(activity, dbExercise);
        MusicElementStats stats = new MusicElementStats();
        stats.addCount(new IntervalElement(app.theory.Pitch.C4), true, 1);
        DBExerciseResult result = repository.saveResult(activity, dbExercise, new Date(), stats, null);
        result.setDuration(30);
        repository.updateResult(result);
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        ExerciseTracking.showResults(home, exercise, result, 5);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
