/*
 * Drives the app's Practice section under Robolectric, from the home screen through the
 * exercise-group tabs and the exercise lists. It covers starting exercises, sending gated
 * exercises to UpgradeActivity, and creating, editing and deleting custom exercises. Most tests
 * call start(), which builds MainActivity, takes the repository singleton the UI itself writes to,
 * and opens Practice. Tests seed rows through that repository and then read the list's item maps.
 * Rows are found by title, and context menus are driven through the latest dialog. setUp and
 * tearDown reset the static purchase state and the singletons, so every test begins as a free user
 * with a fresh database.
 */
package app.exercise3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppSteps.idleAndLayout;
import static testsupport.AppSteps.openPractice;
import static testsupport.AppSteps.openType;
import static testsupport.AppSteps.resetSingletons;
import static testsupport.AppSteps.typeList;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.exercise.ExerciseRepository;
import app.exercise2.IntervalsIdentFragment;
import app.settings.GeneralPrefs;

import com.android.billingclient.api.BillingClient;
import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.inappbilling.BillingClientLifecycle;
import com.calrilia.musictheory.inappbilling.UpgradeActivity;
import com.calrilia.musictheory.settings.SettingsActivity;
import com.google.android.material.tabs.TabLayout;

import exercise.Exercise;
import exercise2.ExerciseFragment;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import statistics.MusicElementStats;

/** Practice from the home screen, through the exercise types and lists. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    /**
     * Pager positions passed to typeList and openType; the tab-title check in the first test ties
     * INTERVALS to the "Intervals" tab.
     */
    private static final int NOTES = 0, INTERVALS = 2, CHORDS = 3;
    /**
     * Both fields are set by start(); tests that skip start() leave repo null.
     */
    private MainActivity a;
    private ExerciseRepository repo;

    @Before
    public void setUp() {
        // With no products passed, each test starts as a free user; premiumStartsAGatedExercise
        // passes "pro" before start() instead.
        BillingClient.setTestPurchases();
        // The repository singleton outlives Robolectric's per-test app and data dir.
        resetSingletons(ExerciseRepository.class, BillingClientLifecycle.class);
    }

    @After
    public void tearDown() {
        // Purchase state is set through a static call, so a "pro" left by one test would otherwise
        // make the next test's gated rows open.
        BillingClient.setTestPurchases();
    }

    /**
     * The activity must exist before getInstance(a) can be given it, and openPractice needs the
     * set-up activity, so the order is fixed.
     */
    private void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        repo = ExerciseRepository.getInstance(a);
        openPractice(a);
    }

    /**
     * Only the fragment in the main container is returned; a started exercise is looked up by its
     * "FRAGMENT_TAG" tag instead.
     */
    private Fragment current() {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * Adapter items are maps whose "DATA_KEY_TITLE" values may be Spanned, so they are compared
     * through toString(). The result is an adapter position, not a child index. A missing title
     * throws AssertionError, so the failure names the row.
     */
    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++)
            if (((Map<?, ?>) list.getItemAtPosition(i)).get("DATA_KEY_TITLE").toString().equals(title)) return i;
        throw new AssertionError("no row " + title);
    }

    /**
     * Each item map also carries its Exercise under "EXERCISE"; the returned entity lets tests
     * compare ids with what the repository holds.
     */
    private static DBExercise dbExercise(ListView list, int row) {
        return ((Exercise) ((Map<?, ?>) list.getItemAtPosition(row)).get("EXERCISE")).getExercise();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call sees only
     * activities started since the previous call. null means nothing was started.
     */
    private String startedActivity() {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Long-presses a row and picks an item of the context menu the window shows. */
    private void contextItem(ListView list, int row, String item) {
        // getChildAt takes a child index among the visible views, so the first visible position is
        // subtracted; the row must be on screen.
        list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
        idleAndLayout(a);
        // The context menu appears as a framework AlertDialog whose list items are MenuItems.
        // Every item with a matching title is clicked; if none matches, nothing happens and later
        // assertions fail.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItem) items.getItemAtPosition(i)).getTitle().toString().equals(item))
                items.performItemClick(items.getChildAt(i), i, i);
        idleAndLayout(a);
    }

    /** A custom copy of the built-in "Small intervals", stored before the list is opened. */
    private DBExercise customCopy(String title, boolean withResult) {
        // The first interval-identification exercise the repository returns is the template, and
        // its training type and params are copied.
        DBExercise b = repo.findExercises(Exercise.TrainingType.INTERVALS_IDENT, false, false, null).get(0);
        DBExercise c = new DBExercise(null, title, b.getTrainingType(), 1, b.getParams(), 0, 0, null, null, null, 0, null);
        // Callers read c.getId() afterwards, so they rely on insertExercise filling in the id of
        // this entity.
        repo.insertExercise(a, c);
        // One saved result is what makes edit and delete archive this exercise rather than replace
        // or remove it, as the later tests check.
        if (withResult) repo.saveResult(a, c, new Date(), new MusicElementStats(), null);
        return c;
    }

    @Test
    public void groupTabsAreShownAndTheLastTabIsRemembered() {
        start();
        assertTrue(current() instanceof ExerciseGroupFragment);
        assertEquals("Practice", a.getTitle().toString());
        TabLayout tabs = a.findViewById(R.id.exerciseGroupTabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Intervals", tabs.getTabAt(INTERVALS).getText().toString());
        ListView notes = typeList(a, NOTES);
        assertEquals(5, notes.getCount());
        assertEquals("Note identification", ((TextView) notes.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(7, typeList(a, CHORDS).getCount());
        assertEquals(CHORDS, GeneralPrefs.getExerciseGroupActiveTab(a, 0));

        // Leave for home and come back: the Chords tab is shown again.
        a.getOnBackPressedDispatcher().onBackPressed();
        idleAndLayout(a);
        openPractice(a);
        assertEquals(CHORDS, ((ViewPager2) a.findViewById(R.id.exerciseGroupPager)).getCurrentItem());

        // clickMenuItem returns true only when the activity handled the item, and the Settings
        // screen must then be the started activity.
        assertTrue(shadowOf(a).clickMenuItem(R.id.menuitem_Settings));
        assertEquals(SettingsActivity.class.getName(), startedActivity());
    }

    @Test
    public void listsExercisesStartsOneAndSendsGatedOnesToUpgrade() {
        start();
        ListView list = openType(a, INTERVALS, 1);
        assertTrue(current() instanceof ExerciseListFragment);
        assertEquals("Exercises", a.getTitle().toString());
        assertEquals("Interval identification", a.getSupportActionBar().getSubtitle().toString());
        assertEquals(5, list.getCount());
        assertEquals("Intervals: m2, M2, m3, M3, P4, P5. No accidentals. Clefs: Treble",
                ((Map<?, ?>) list.getItemAtPosition(row(list, "Small intervals"))).get("DATA_KEY_SUBTITLE").toString());

        // performItemClick with a null view still runs the list's click listener for that
        // position. A gated row starts UpgradeActivity and leaves the list in place.
        list.performItemClick(null, row(list, "Intervals up to two octaves"), 0);
        idleAndLayout(a);
        assertEquals(UpgradeActivity.class.getName(), startedActivity());
        assertTrue(current() instanceof ExerciseListFragment);

        list.performItemClick(null, row(list, "Small intervals"), 0);
        idleAndLayout(a);
        // A started exercise is added under the tag "FRAGMENT_TAG", and no activity is started for
        // it.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG") instanceof ExerciseFragment);
        assertNull(startedActivity());

        // Two pops remove the exercise and then the list, so openType can start again from the
        // group tabs.
        a.getSupportFragmentManager().popBackStack();
        a.getSupportFragmentManager().popBackStack();
        idleAndLayout(a);
        list = openType(a, NOTES, 3);
        list.performItemClick(null, row(list, "Dotted notes"), 0);
        idleAndLayout(a);
        assertEquals(UpgradeActivity.class.getName(), startedActivity());
        // The gated Notes row pushed nothing, so a single pop returns from the Notes list to the
        // tabs.
        a.getSupportFragmentManager().popBackStack();
        idleAndLayout(a);
        list = openType(a, CHORDS, 1);
        list.performItemClick(null, row(list, "Extended chords"), 0);
        idleAndLayout(a);
        assertEquals(UpgradeActivity.class.getName(), startedActivity());
        // "Seventh chords" is not gated: null shows that no UpgradeActivity followed the click.
        list.performItemClick(null, row(list, "Seventh chords"), 0);
        idleAndLayout(a);
        assertNull(startedActivity());
    }

    @Test
    public void aRecycledRowShowsTheSubtitleOfItsNewItem() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row A has an empty subtitle and row B a non-empty one, and the adapter is built with the
        // NOTHING display mode.
        ExerciseListAdapter adapter = new ExerciseListAdapter(a, List.of(
                Map.<String, Object>of("DATA_KEY_TITLE", Html.fromHtml("A"), "DATA_KEY_SUBTITLE", Html.fromHtml("")),
                Map.<String, Object>of("DATA_KEY_TITLE", Html.fromHtml("B"), "DATA_KEY_SUBTITLE", Html.fromHtml("b"))),
                ExerciseListAdapter.ItemDisplayMode.NOTHING);
        // A's view is passed as convertView for B. Whatever A's empty subtitle set must not stick:
        // B's subtitle is visible and the title's top margin is 0.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.subtitle).getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.title).getLayoutParams()).topMargin);
    }

    @Test
    public void premiumStartsAGatedExercise() {
        // Set before start() so that billing reports the purchase when the activity is built.
        BillingClient.setTestPurchases("pro");
        start();
        ListView list = openType(a, INTERVALS, 1);
        list.performItemClick(null, row(list, "Intervals up to two octaves"), 0);
        idleAndLayout(a);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG") instanceof ExerciseFragment);
        assertNull(startedActivity());
    }

    @Test
    public void createsOneCustomExerciseAndRefusesASecondForFreeUsers() {
        start();
        ListView list = openType(a, INTERVALS, 1);
        a.findViewById(R.id.exercise_list_fragment_add_button).performClick();
        idleAndLayout(a);
        assertTrue(current() instanceof IntervalsIdentFragment);
        assertTrue(shadowOf(a).clickMenuItem(R.id.menuitem_Done));
        idleAndLayout(a);
        assertEquals("Exercise created", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof ExerciseListFragment);
        // The list is looked up again after the editor returns, rather than reusing the reference
        // held before.
        list = a.findViewById(R.id.exercise_list_fragment_list);
        assertEquals(6, list.getCount());
        List<DBExercise> rows = repo.findExercises(Exercise.TrainingType.INTERVALS_IDENT, false, false, null);
        // Exactly one stored row must be custom, which shows that Done inserted a single exercise.
        long custom = rows.stream().filter(e -> e.getCustom() == 1).count();
        assertEquals(1, custom);

        a.findViewById(R.id.exercise_list_fragment_add_button).performClick();
        idleAndLayout(a);
        assertEquals(UpgradeActivity.class.getName(), startedActivity());
        assertTrue(current() instanceof ExerciseListFragment);
    }

    @Test
    public void editArchivesAnExerciseWithResultsAndGatesBuiltIns() {
        // After the edit, the old row keeps its id, params and one result, and is archived. A new
        // row under the same title holds the changed params and no results, and the count stays at
        // 5 + 1 = 6.
        start();
        DBExercise old = customCopy("Mine", true);
        // The editor gets the list's own entity and moves its id to the new row.
        long oldId = old.getId();
        String oldParams = old.getParams();
        ListView list = openType(a, INTERVALS, 1);

        // A free user may not edit a built-in exercise.
        contextItem(list, row(list, "Small intervals"), "Edit");
        assertEquals(UpgradeActivity.class.getName(), startedActivity());
        assertTrue(current() instanceof ExerciseListFragment);

        contextItem(list, row(list, "Mine"), "Edit");
        assertTrue(current() instanceof IntervalsIdentFragment);
        ((Spinner) a.findViewById(R.id.spinnerMaxAccidental)).setSelection(2);
        idleAndLayout(a);
        assertTrue(shadowOf(a).clickMenuItem(R.id.menuitem_Done));
        idleAndLayout(a);
        assertEquals("Exercise updated (results archived)", ShadowToast.getTextOfLatestToast());

        DBExercise archived = repo.getExercise(oldId);
        assertEquals(1, (int) archived.getArchived());
        assertEquals(oldParams, archived.getParams());
        assertEquals(1, repo.getResultsForExercise(oldId).size());
        list = a.findViewById(R.id.exercise_list_fragment_list);
        DBExercise edited = dbExercise(list, row(list, "Mine"));
        assertTrue(edited.getId() != oldId);
        assertTrue(!edited.getParams().equals(oldParams));
        assertEquals(0, repo.getResultsForExercise(edited.getId()).size());
        assertEquals(6, list.getCount());
    }

    @Test
    public void deleteRemovesOrArchivesAfterYes() {
        start();
        DBExercise plain = customCopy("Plain", false);
        DBExercise played = customCopy("Played", true);
        ListView list = openType(a, INTERVALS, 1);
        assertEquals(7, list.getCount());

        contextItem(list, row(list, "Plain"), "Delete");
        // The confirmation is an appcompat AlertDialog, unlike the framework dialog the context
        // menu uses, so the cast differs from contextItem's.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleAndLayout(a);
        assertNull(repo.getExercise(plain.getId()));

        list = a.findViewById(R.id.exercise_list_fragment_list);
        contextItem(list, row(list, "Played"), "Delete");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleAndLayout(a);
        assertNotNull(repo.getExercise(played.getId()));
        assertEquals(1, (int) repo.getExercise(played.getId()).getArchived());
        assertEquals(1, repo.getResultsForExercise(played.getId()).size());
        assertEquals(5, ((ListView) a.findViewById(R.id.exercise_list_fragment_list)).getCount());
    }
}
