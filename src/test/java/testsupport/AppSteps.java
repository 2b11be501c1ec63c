/*
 * Drives a Robolectric MainActivity through the app's navigation for tests. Each step clicks a
 * view or selects a tab, then idles the main looper and lays the window out, so that posted
 * fragment transactions settle before the next findViewById. openExercise chains openPractice,
 * openType (which goes through typeList) and openExerciseRow on the same activity. The order is
 * required because each step finds views that only the step before it created. resetSingletons
 * belongs between tests, since static instances outlive each test's application.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.util.ReflectionHelpers;

/** Test helper (not a test): singleton resets, the main looper, layout, and Home > Practice > tab > type > exercise. */
public final class AppSteps {
    private AppSteps() {
    }

    /** Drops each class's static "instance": the app's singletons outlive the application Robolectric makes for each test. */
    public static void resetSingletons(Class<?>... classes) {
        // Sets the static field named exactly "instance" on each class. A class without such a
        // field makes ReflectionHelpers throw instead of being skipped.
        for (Class<?> c : classes) ReflectionHelpers.setStaticField(c, "instance", null);
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, which is where click handlers and tab
        // selection post their fragment work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the window out at width x height px, then runs the main looper. */
    public static void layout(Activity activity, int width, int height) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the given size whatever its content asks for; for
        // example, 1080 x 1920 gives a window 1080 px wide.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        idle();
    }

    /** Lays the window out at 1080 x 1920 px, then runs the main looper. */
    public static void layout(Activity activity) {
        layout(activity, 1080, 1920);
    }

    /** Runs the main looper, lays the window out at 1080 x 1920 px and runs the looper again. */
    public static void idleAndLayout(Activity activity) {
        // The first idle lets posted transactions attach their views before those views are
        // measured and laid out.
        idle();
        layout(activity);
    }

    /** Taps Practice on the home screen. */
    public static void openPractice(MainActivity activity) {
        activity.findViewById(R.id.buttonPractice).performClick();
        idleAndLayout(activity);
    }

    /** Selects a tab of Practice (0 Notes, 1 Scales, 2 Intervals, 3 Chords); returns its exercise type list. */
    public static ListView typeList(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.exerciseGroupTabLayout)).getTabAt(tab).select();
        idleAndLayout(activity);
        Fragment group = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which by
        // default equals its position, so tab 2 is "f2". A page that was never created leaves page
        // null, and the next line throws NullPointerException.
        Fragment page = group.getChildFragmentManager().findFragmentByTag("f" + tab);
        return page.getView().findViewById(R.id.exercise_type_list_view);
    }

    /** Taps a row of the tab's type list; returns the exercise list then shown. */
    public static ListView openType(MainActivity activity, int tab, int typeRow) {
        // Passing a null view still calls the list's OnItemClickListener, with typeRow as both
        // position and id.
        typeList(activity, tab).performItemClick(null, typeRow, typeRow);
        idleAndLayout(activity);
        return activity.findViewById(R.id.exercise_list_fragment_list);
    }

    /** Taps a row of the shown exercise list; returns the fragment then shown (the list still, if the exercise needs Premium). */
    public static Fragment openExerciseRow(MainActivity activity, int exerciseRow) {
        ((ListView) activity.findViewById(R.id.exercise_list_fragment_list)).performItemClick(null, exerciseRow, exerciseRow);
        idleAndLayout(activity);
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** From the home screen: Practice > tab > type row > exercise row; rows count from 0. Returns the fragment then shown. */
    public static Fragment openExercise(MainActivity activity, int tab, int typeRow, int exerciseRow) {
        openPractice(activity);
        openType(activity, tab, typeRow);
        return openExerciseRow(activity, exerciseRow);
    }
}
