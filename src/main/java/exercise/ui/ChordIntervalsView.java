/*
 * Asks the user to name the intervals of a chord on a keypad of interval buttons and reports the
 * outcome through an AnswerListener. Each interval is handled as an index shared by the parallel
 * INTERVAL_NAMES and INTERVAL_TYPES tables, and that index also picks the keypad button.
 * createView builds the keypad inside a scroll view plus a hidden result text, and reset loads the
 * current question's correct intervals and re-enables the keypad. Each key press goes through
 * recordAnswer, which disables the pressed button and calls checkAnswer; that reports an empty
 * AnswerList on the first wrong interval, or the chord itself once all are found. showAnswer then
 * swaps the keypad for a text summary.
 */
package exercise.ui;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import question.AnswerList;
import question.ChordDescriptor;
import question.Question;

import com.calrilia.musictheory.R;

import app.theory.Chord;
import app.theory.Interval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import exercise.ChordIntervalsFromTonicExercise;
import exercise2.ExerciseFragment;

public class ChordIntervalsView implements AnswerView {

    /**
     * Table indices of the current chord's intervals, in the order the chord lists them; filled by
     * setElement.
     */
    private List<Integer> correctIntervals;
    /**
     * Table indices the user has pressed, kept in ascending order by recordAnswer; saveState
     * stores this list object itself.
     */
    private List<Integer> answeredIntervals;

    /**
     * Display names, one for the INTERVAL_TYPES entry at the same index; 33 entries, indices 0 to
     * 32.
     */
    private static final String INTERVAL_NAMES[] = {
            "d2",
            "m2",
            "M2",
            "A2",
            "d3",
            "m3",
            "M3",
            "A3",
            "d4",
            "P4",
            "A4",
            "d5",
            "P5",
            "A5",
            "d6",
            "m6",
            "M6",
            "A6",
            "d7",
            "m7",
            "M7",
            "A7",
            "d9",
            "m9",
            "M9",
            "A9",
            "d11",
            "P11",
            "A11",
            "d13",
            "m13",
            "M13",
            "A13"
    };

    /**
     * Interval values matched by equals in intervalsOf; the index of a match is the interval's id
     * everywhere in this class.
     */
    private static final Interval INTERVAL_TYPES[] = {
            Interval.DIMINISHED_SECOND,
            Interval.MINOR_SECOND,
            Interval.MAJOR_SECOND,
            Interval.AUGMENTED_SECOND,
            Interval.DIMINISHED_THIRD,
            Interval.MINOR_THIRD,
            Interval.MAJOR_THIRD,
            Interval.AUGMENTED_THIRD,
            Interval.DIMINISHED_FOURTH,
            Interval.PERFECT_FOURTH,
            Interval.AUGMENTED_FOURTH,
            Interval.DIMINISHED_FIFTH,
            Interval.PERFECT_FIFTH,
            Interval.AUGMENTED_FIFTH,
            Interval.DIMINISHED_SIXTH,
            Interval.MINOR_SIXTH,
            Interval.MAJOR_SIXTH,
            Interval.AUGMENTED_SIXTH,
            Interval.DIMINISHED_SEVENTH,
            Interval.MINOR_SEVENTH,
            Interval.MAJOR_SEVENTH,
            Interval.AUGMENTED_SEVENTH,
            Interval.DIMINISHED_NINTH,
            Interval.MINOR_NINTH,
            Interval.MAJOR_NINTH,
            Interval.AUGMENTED_NINTH,
            Interval.DIMINISHED_ELEVENTH,
            Interval.PERFECT_ELEVENTH,
            Interval.AUGMENTED_ELEVENTH,
            Interval.DIMINISHED_THIRTEENTH,
            Interval.MINOR_THIRTEENTH,
            Interval.MAJOR_THIRTEENTH,
            Interval.AUGMENTED_THIRTEENTH
    };

    /**
     * Receives the outcome: the chord descriptor when every interval was found, or an empty
     * AnswerList on the first wrong one.
     */
    private AnswerListener listener;
    private ChordDescriptor chordElement;
    private ExerciseFragment fragment;
    private ScrollView _scrollView;
    private TextView _textView;
    /**
     * Built in the constructor, but it has no buttons until createView calls createButtons.
     */
    private IntervalKeypad keypad;

    public ChordIntervalsView(ExerciseFragment fragment, AnswerListener listener) {
        correctIntervals = new ArrayList<>();
        answeredIntervals = new ArrayList<>();
        this.fragment = fragment;
        this.listener = listener;
        this.keypad = new IntervalKeypad();
    }

    /**
     * checks if the intervals the user answered represent a mistake
     * returns true if user entered answer is complete (either completely correct or a mistake)
     */
    private boolean checkAnswer() {
        // check if anything answered is wrong
        for (int a : answeredIntervals) {
            // Linear membership test of the answered index against the correct ones; a single miss
            // ends the answer as a mistake at once.
            boolean isCorrect = false;
            for (int i : correctIntervals) {
                if (i==a) {
                    isCorrect = true;
                }
            }
            if (!isCorrect) {
                // user made one mistake -> answer is complete
                AnswerList emptyAnswer = new AnswerList(new ArrayList<>());
                // A mistake is reported as an empty AnswerList, not as the user's partial list.
                listener.onElementReady(emptyAnswer);
                return true;
            }
        }
        // do all intervals fit?
        if (answeredIntervals.size() == correctIntervals.size()) {
            // answer is complete
            listener.onElementReady(chordElement);
            return true;
        }
        // Reached when every answer so far is correct but some remain, e.g. correct [6, 12] with
        // only [6] answered; equal sizes mean all were found, since answered buttons are disabled
        // and cannot repeat.
        return false;
    }

    /**
     * Each interval is rebuilt with UNDEFINED direction before the equals comparison, so its own
     * direction plays no part in the match. An interval with no table entry is dropped, so the
     * result can be shorter than chord.intervals. Example: a chord holding a major third and a
     * perfect fifth gives [6, 12].
     */
    private static List<Integer> intervalsOf(Chord chord) {
        List<Integer> contained = new ArrayList<>();
        for (Interval interval : chord.intervals) {
            Interval undirected = new Interval(interval.number, interval.quality, Interval.Direction.UNDEFINED);
            for (int i=0; i<INTERVAL_TYPES.length; i++) {
                if (INTERVAL_TYPES[i].equals(undirected)) {
                    contained.add(i);
                }
            }
        }
        return contained;
    }

    /**
     * Joins the names with " - ", pads with "?" until expectedIntervals entries are shown, then
     * cuts the last two characters. Example: [5, 12] with 3 expected builds "m3 - P5 - ? - " and
     * returns "m3 - P5 - ? ". If the list already has expectedIntervals entries or more, nothing
     * is padded; an empty list with 0 expected returns "".
     */
    private static String formatIntervals(List<Integer> intervals, int expectedIntervals) {
        String s = "";
        for (int i : intervals) {
            s += INTERVAL_NAMES[i];
            s += " - ";
        }
        for (int i=0; i<expectedIntervals-intervals.size(); i++) {
            s += "? - ";
        }
        if (s.length() > 0) {
            s = s.substring(0, s.length()-2);
        }
        return s;
    }

    /**
     * Sorting keeps the answered indices in table order, so the highlighting, the "You answered"
     * text and the saved state all list them from the smallest index up.
     */
    private void recordAnswer(int position) {
        answeredIntervals.add(position);
        Collections.sort(answeredIntervals);
        // Highlighting comes before checking, so the pressed button is disabled even when
        // checkAnswer ends the answer.
        highlightAnswered();
        checkAnswer();
    }

    /**
     * The element must be a ChordDescriptor; the cast throws otherwise.
     */
    private void setElement(Question element) {
        this.chordElement = (ChordDescriptor) element;
        this.correctIntervals = intervalsOf(this.chordElement.chord);
    }

    /**
     * highlights the Buttons corresponding with answered intervals in green, disables them.
     */
    private void highlightAnswered() {
        // Disabling each answered button keeps the same interval from being recorded twice.
        for (int i : answeredIntervals) {
            Button button = keypad.intervalButtons.get(i);
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.exercise_answer_button_always_green);
        }
    }

    @Override
    public HashMap<String, Object> saveState() {
        HashMap<String, Object> state = new HashMap<>();
        // restoreState reads this same key back.
        state.put("SAVED_STATE_ANSWERED", answeredIntervals);
        return state;
    }

    @Override
    public void reset() {
        // The new question is loaded first so correctIntervals matches it before any key press,
        // then the answers are cleared and every keypad button is re-enabled. createView must have
        // run, since the keypad buttons and both views come from it.
        setElement(fragment.question.getCorrectChoice());
        answeredIntervals = new ArrayList<>();
        keypad.enableButtons();
        _scrollView.setVisibility(View.VISIBLE);
        _textView.setVisibility(View.GONE);
    }

    @Override
    public void restoreState(Map<String, Object> state) {
        // A missing key leaves answeredIntervals as reset left it.
        if (state.containsKey("SAVED_STATE_ANSWERED")) {
            answeredIntervals = (List<Integer>) state.get("SAVED_STATE_ANSWERED");
        }
        // showAnswer reads chordElement and correctIntervals, which only setElement fills, so
        // reset must run before restoreState.
        if (fragment.question.answer != null) {
            // question already answered (incompletely or correctly)
            showAnswer();
        } else {
            // question not yet answered, just highlight already answered intervals
            highlightAnswered();
        }
    }

    @Override
    public void showAnswer() {

        String desc = "Chord<br>";
        // The HTML tags are turned into styled text by Html.fromHtml below.
        desc += "<b>" + this.chordElement.getDisplayName(fragment.getContext(), fragment.exercise) + "</b><br>";
        desc += " has intervals:<br>";
        desc += formatIntervals(correctIntervals, correctIntervals.size());

        // Only a wrong answer adds the user's intervals, padded with "?" to the correct count.
        if (!fragment.question.isCorrect()) {
            desc += "<br><br>You answered:<br>";
            desc += formatIntervals(answeredIntervals, correctIntervals.size());
        }

        _textView.setText(Html.fromHtml(desc));

        // The summary replaces the keypad; reset swaps them back.
        _textView.setVisibility(View.VISIBLE);
        _scrollView.setVisibility(View.GONE);
    }

    /**
     * Stacks a padded scroll view holding the keypad above a centred text view, both added to
     * view; the text stays hidden until showAnswer. answerTextSize is applied in pixels.
     */
    public void createView(LinearLayout view, float answerTextSize) {
        _scrollView = new ScrollView(fragment.getContext());

        LinearLayout.LayoutParams verticalLayoutParamsFillWidth = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Side padding and top margin come from dimension resources, in pixels.
        int padding = fragment.getResources().getDimensionPixelSize(R.dimen.exercise_fragment_keypad_side_margin);
        int topMargin = fragment.getResources().getDimensionPixelSize(R.dimen.exercise_fragment_caption_top_margin);
        _scrollView.setPadding(padding, 0, padding, 0);
        verticalLayoutParamsFillWidth.setMargins(0, topMargin, 0, 0);

        view.addView(_scrollView, verticalLayoutParamsFillWidth);

        LinearLayout innerLayout = new LinearLayout(fragment.getContext());
        innerLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams fillScrollLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        _scrollView.addView(innerLayout, fillScrollLayout);

        _textView = new TextView(fragment.getContext());
        _textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        _textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, answerTextSize);

        LinearLayout.LayoutParams centeredParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        view.addView(_textView, centeredParams);

        // Buttons go into innerLayout so that a tall keypad can scroll.
        keypad.createButtons(innerLayout);
        _textView.setVisibility(View.GONE);
    }


    /**
     * Keypad whose button rows are given names in table order, 0 to 21 and then 22 to 32, in
     * groups of four or three.
     */
    public class IntervalKeypad extends AnswerKeypad {

        private List<Button> intervalButtons;

        public void createButtons(LinearLayout viewGroup) {
            super.resetButtons();
            intervalButtons = new ArrayList<>();
            // One text size, in pixels, for every row.
            int keypadTextSize = fragment.getResources().getDimensionPixelSize(R.dimen.exercise_fragment_keypad_text_size_long);

            Context c = fragment.getContext();
            addRow(viewGroup, intervalButtons, c, new String[]{INTERVAL_NAMES[0], INTERVAL_NAMES[1], INTERVAL_NAMES[2], INTERVAL_NAMES[3]}, keypadTextSize);
            addRow(viewGroup, intervalButtons, c, new String[]{INTERVAL_NAMES[4], INTERVAL_NAMES[5], INTERVAL_NAMES[6], INTERVAL_NAMES[7]}, keypadTextSize);
            addRow(viewGroup, intervalButtons, c, new String[]{INTERVAL_NAMES[8], INTERVAL_NAMES[9], INTERVAL_NAMES[10]}, keypadTextSize);
            addRow(viewGroup, intervalButtons, c, new String[]{INTERVAL_NAMES[11], INTERVAL_NAMES[12], INTERVAL_NAMES[13]}, keypadTextSize);
            addRow(viewGroup, intervalButtons, c, new String[]{INTERVAL_NAMES[14], INTERVAL_NAMES[15], INTERVAL_NAMES[16], INTERVAL_NAMES[17]}, keypadTextSize);
            addRow(viewGroup, intervalButtons, c, new String[]{INTERVAL_NAMES[18], INTERVAL_NAMES[19], INTERVAL_NAMES[20], INTERVAL_NAMES[21]}, keypadTextSize);
            // Ninths, elevenths and thirteenths (indices 22 to 32) appear only when the exercise
            // has accidentals; otherwise intervalButtons holds 22 buttons.
            if (((ChordIntervalsFromTonicExercise)fragment.exercise).hasAccidentals()) {
                addRow(viewGroup, intervalButtons, c, new String[]{INTERVAL_NAMES[22], INTERVAL_NAMES[23], INTERVAL_NAMES[24], INTERVAL_NAMES[25]}, keypadTextSize);
                addRow(viewGroup, intervalButtons, c, new String[]{INTERVAL_NAMES[26], INTERVAL_NAMES[27], INTERVAL_NAMES[28]}, keypadTextSize);
                addRow(viewGroup, intervalButtons, c, new String[]{INTERVAL_NAMES[29], INTERVAL_NAMES[30], INTERVAL_NAMES[31], INTERVAL_NAMES[32]}, keypadTextSize);
            }

        }

        /**
         * Gives every button its default look and enabled state again, undoing highlightAnswered.
         */
        public void enableButtons() {
            for (Button b : intervalButtons) {
                b.setEnabled(true);
                b.setBackgroundResource(R.drawable.exercise_answer_button);
            }
        }

        /**
         * The pressed position is passed straight to recordAnswer, which uses it as a table index.
         */
        @Override
        void onKeyPressed(int position) {
            recordAnswer(position);
        }
    }

    /**
     * Callback for the finished answer; see the listener field for the two kinds of element it
     * gets.
     */
    public interface AnswerListener {
        void onElementReady(Question element);
    }
}
