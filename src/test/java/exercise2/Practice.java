package exercise2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExerciseResultDetail;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.exercise.ExerciseRepository;
import app.theory.Pitch;
import piano.PianoView;
import piano.SoundPlayer;
import question.Question;
import sound.QuestionTracker;

/** Test-side steps of a user: home, Practice, a tab, a type row, an exercise row; then answers. */
final class Practice {
    static ActivityController<MainActivity> controller;

    static MainActivity home() {
        // the singletons keep the app context (and database) of an earlier test
        for (Class<?> c : new Class<?>[]{ExerciseRepository.class, QuestionTracker.class, SoundPlayer.class}) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        idle();
    }

    /** Practice -> tab (0 Notes, 1 Scales ...) -> type row -> exercise row; returns the session. */
    static ExerciseFragment open(MainActivity activity, int tab, int typeRow, int exerciseRow) {
        activity.findViewById(R.id.buttonPractice).performClick();
        idle();
        ((ViewPager2) activity.findViewById(R.id.exerciseGroupPager)).setCurrentItem(tab, false);
        layout(activity);
        Fragment group = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        Fragment types = group.getChildFragmentManager().findFragmentByTag("f" + tab);
        ((ListView) types.getView().findViewById(R.id.exercise_type_list_view)).performItemClick(null, typeRow, typeRow);
        idle();
        return row(activity, exerciseRow);
    }

    /** Taps a row of the shown exercise list; returns the session. */
    static ExerciseFragment row(MainActivity activity, int exerciseRow) {
        ((ListView) activity.findViewById(R.id.exercise_list_fragment_list)).performItemClick(null, exerciseRow, exerciseRow);
        idle();
        layout(activity);
        return (ExerciseFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
    }

    /** Recreates the activity (as on rotation); returns the restored session. */
    static ExerciseFragment recreate() {
        MainActivity activity = controller.recreate().get();
        idle();
        layout(activity);
        return (ExerciseFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
    }

    static PianoView piano(ExerciseFragment f) {
        return (PianoView) ((ViewGroup) f.getView().findViewById(R.id.answerInputViewContainer)).getChildAt(0);
    }

    /** The visible button showing text under root, or null. */
    static Button button(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    static void click(ExerciseFragment f, String text) {
        Button b = button(f.getView(), text);
        if (b == null || !b.isEnabled()) throw new AssertionError("no enabled button " + text);
        b.performClick();
        idle();
    }

    static String text(ExerciseFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** {correct, incorrect} summed over the saved result details. */
    static int[] saved(MainActivity activity) {
        int[] sum = new int[2];
        for (DBExerciseResultDetail d : ExerciseRepository.getInstance(activity).getAllResultDetails()) {
            sum[0] += d.getCorrect();
            sum[1] += d.getIncorrect();
        }
        return sum;
    }

    /** Taps the button of the shown question's right choice, or of its first wrong one. */
    static void answer(ExerciseFragment f, boolean right) {
        Question pick = f.question.getCorrectChoice();
        if (!right)
            for (Question q : f.question.choices)
                if (!q.equals(pick)) {
                    pick = q;
                    break;
                }
        click(f, pick.getDisplayName(f.getContext(), f.exercise));
    }

    /** Touches the key of pitch p on the piano (one octave wide on screen, the default width). */
    static void press(PianoView piano, Pitch p) {
        int code = p.getSemitones() - Pitch.C1.getSemitones(), w = piano.getWidth(), s = code % 12;
        piano.scrollTo(code / 12 * w, 0);
        int black = java.util.Arrays.asList(1, 3, 6, 8, 10).indexOf(s), white = java.util.Arrays.asList(0, 2, 4, 5, 7, 9, 11).indexOf(s);
        float x = black >= 0 ? (PianoView.BLACK_KEY_X[2 * black] + PianoView.BLACK_KEY_X[2 * black + 1]) / 2
                : ((white == 0 ? 0 : PianoView.WHITE_KEY_X[white - 1]) + (white == 6 ? 1000 : PianoView.WHITE_KEY_X[white])) / 2f;
        float y = black >= 0 ? 1 : piano.getHeight() - 1;
        piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * w / 1000, y, 0));
        piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * w / 1000, y, 0));
        idle();
    }

    /** The score reads 1/2 after one right and one wrong answer, and the result row holds both. */
    static void assertOneRightOneWrong(MainActivity activity, ExerciseFragment f) {
        org.junit.Assert.assertEquals("1/2 (50%)", text(f, R.id.textViewScore));
        org.junit.Assert.assertArrayEquals(new int[]{1, 1}, saved(activity));
        org.junit.Assert.assertEquals(1, ExerciseRepository.getInstance(activity).getAllResults().size());
    }
}
