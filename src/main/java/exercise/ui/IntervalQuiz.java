/*
 * Runs an interval-spelling quiz for a scale. loadQuestion turns the intervals of an
 * ArpeggioQuestion's scale into positions in the shared intervalNames/intervalTypes tables, and
 * the 22-key keypad lets the user pick intervals by those same positions. Each key press goes
 * through addAnswer, which records the position, disables the key and paints it green, then checks
 * the picks. The check calls the listener with an empty AnswerList on the first pick outside the
 * scale, or with the question once as many picks as scale intervals have been made. buildView must
 * run before reset, restoreState or showAnswer, since those use the views and keypad buttons it
 * creates. showAnswer replaces the keypad with an HTML summary of the correct and given intervals.
 */
package exercise.ui;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import question.AnswerList;
import question.ArpeggioQuestion;
import question.Question;

import com.calrilia.musictheory.R;

import app.theory.Interval;
import app.theory.Scale;
import app.ui.AppUtils;
import exercise2.ExerciseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntervalQuiz implements AnswerView {

    /**
     * Names and intervals are paired by position: index i in intervalNames labels
     * intervalTypes[i]. The same i is also the keypad button order and the value stored in
     * scaleIntervals and answeredIntervals.
     */
    private static final String[] intervalNames = new String[] { "d2", "m2", "M2", "A2", "d3", "m3", "M3",
                                                                  "A3", "d4", "P4", "A4", "d5", "P5", "A5",
                                                                  "d6", "m6", "M6", "A6", "d7", "m7", "M7", "A7"  };
    private static final Interval[] intervalTypes = new Interval[] {
            Interval.DIMINISHED_SECOND, Interval.MINOR_SECOND, Interval.MAJOR_SECOND, Interval.AUGMENTED_SECOND,
            Interval.DIMINISHED_THIRD, Interval.MINOR_THIRD, Interval.MAJOR_THIRD, Interval.AUGMENTED_THIRD,
            Interval.DIMINISHED_FOURTH, Interval.PERFECT_FOURTH, Interval.AUGMENTED_FOURTH,
            Interval.DIMINISHED_FIFTH, Interval.PERFECT_FIFTH, Interval.AUGMENTED_FIFTH,
            Interval.DIMINISHED_SIXTH, Interval.MINOR_SIXTH, Interval.MAJOR_SIXTH, Interval.AUGMENTED_SIXTH,
            Interval.DIMINISHED_SEVENTH, Interval.MINOR_SEVENTH, Interval.MAJOR_SEVENTH, Interval.AUGMENTED_SEVENTH
    };
    private ArpeggioQuestion question;
    /**
     * Table positions of the current scale's intervals, in the order getIntervals returns them;
     * replaced on every loadQuestion.
     */
    private List<Integer> scaleIntervals = new ArrayList<>();
    /**
     * Table positions the user has picked, kept sorted ascending by addAnswer; saveState stores
     * this list object itself.
     */
    private List<Integer> answeredIntervals = new ArrayList<>();
    private IntervalAnswerListener listener;
    private ExerciseFragment fragment;
    private ScrollView scrollView;
    private TextView answerText;
    private IntervalKeypad keypad;

    public IntervalQuiz(ExerciseFragment fragment, IntervalAnswerListener listener)
    {
        this.fragment = fragment;
        this.listener = listener;
        this.keypad = new IntervalKeypad();
    }

    /**
     * Builds its buttons in table order, so the button at list index i is the one highlightAnswers
     * fetches for answered position i.
     */
    public class IntervalKeypad extends AnswerKeypad
    {
        private List<android.widget.Button> keypadButtons;

        @Override
        void onKeyPressed(int x)
        {
            addAnswer(x);
        }

        public void buildKeypad(LinearLayout midLayout)
        {
            super.resetButtons();

            keypadButtons = new ArrayList<android.widget.Button>();
            int textSize = fragment.getResources().getDimensionPixelSize(R.dimen.exercise_fragment_keypad_text_size_long);
            Context context = fragment.getContext();
            // Six rows of 4, 4, 3, 3, 4 and 4 keys cover all 22 table entries in order. Indices
            // stay aligned with the tables only while the concatenated row order runs from 0 to
            // 21.
            addRow(midLayout, keypadButtons, context, new String[] { intervalNames[0], intervalNames[1], intervalNames[2], intervalNames[3] }, textSize);
            addRow(midLayout, keypadButtons, context, new String[] { intervalNames[4], intervalNames[5], intervalNames[6], intervalNames[7] }, textSize);
            addRow(midLayout, keypadButtons, context, new String[] { intervalNames[8], intervalNames[9], intervalNames[10] }, textSize);
            addRow(midLayout, keypadButtons, context, new String[] { intervalNames[11], intervalNames[12], intervalNames[13]  }, textSize);
            addRow(midLayout, keypadButtons, context, new String[] { intervalNames[14], intervalNames[15], intervalNames[16], intervalNames[17]  }, textSize);
            addRow(midLayout, keypadButtons, context, new String[] { intervalNames[18], intervalNames[19], intervalNames[20], intervalNames[21]  }, textSize);
        }

        /**
         * Undoes highlightAnswers for every key; reset calls it before a new question.
         */
        public void enableButtons() {

            for (Button b : keypadButtons) {
                b.setEnabled(true);
                b.setBackgroundResource(R.drawable.exercise_answer_button);
            }
        }
    }

    public interface IntervalAnswerListener {
        public void onAnswer(Question q);
    }

    /**
     * Only membership is checked, so the order of picks does not matter. A pick absent from
     * scaleIntervals ends the question at once, with an empty AnswerList as the wrong answer;
     * otherwise the question itself is submitted when the pick count equals the scale's interval
     * count. Returns true when something was submitted. Example: for scale positions [2, 6, 9],
     * the picks [2, 5] fail on 5 (m3) before the count is reached.
     */
    private boolean checkAnswer()
    {
        for (int x : answeredIntervals) {
            boolean isCorrect = false;
            for (int y : this.scaleIntervals)
                if (y == x)
                    isCorrect = true;
            if (!isCorrect) {
                AnswerList dummyAnswerList = new AnswerList(new ArrayList<>());
                listener.onAnswer(dummyAnswerList);
                return true;
            }
        }
        if (answeredIntervals.size() == scaleIntervals.size()) {
            listener.onAnswer(question);
            return true;
        } else {
            // not all answers given yet
            return false;
        }
    }

    /**
     * Joins the names at the given positions with " - " and pads with "?" up to
     * correctNumberOfIntervals; cutting the last two characters drops the final dash. Example: [1,
     * 5] with 3 gives "m2 - m3 - ? " with its trailing space kept. An empty list with 0 returns an
     * empty string.
     */
    private static String formatIntervals(List<Integer> intervals, int correctNumberOfIntervals)
    {
        String prettyPrint = "";
        for (int x : intervals)
            prettyPrint += IntervalQuiz.intervalNames[x] + " - ";
        for (int x = 0; x < correctNumberOfIntervals - intervals.size(); x++) {
            prettyPrint += "? - ";
        }
        if (prettyPrint.length() > 0)
            return prettyPrint.substring(0, prettyPrint.length() - 2);   // strip trailing "- "
        else
            return prettyPrint;
    }

    private static List<Integer> toIndices(Scale scale)
    {
        List<Interval> intervals = scale.getIntervals(false);

        List<Integer> indices = new ArrayList<>();
        for (Interval interval: intervals) {
            // Each interval is rebuilt with an undefined direction before being compared, so only
            // number and quality are matched against the table entries. An interval equal to no
            // entry contributes no index.
            Interval shortForm = new Interval(interval.number, interval.quality, Interval.Direction.UNDEFINED);
            for (int x = 0; x < intervalTypes.length; x++)
                if (intervalTypes[x].equals(shortForm))
                    indices.add(x);
        }
        return indices;
    }


    public void addAnswer(int x)
    {
        answeredIntervals.add(x);
        // Sorting puts the picks in table order for display; checkAnswer does not depend on this
        // order.
        Collections.sort(answeredIntervals);
        // Highlighting disables the pressed key, so the same position cannot be entered twice from
        // the keypad.
        highlightAnswers();
        checkAnswer();
    }

    public void loadQuestion(Question q) {

        // The cast requires the question to be an ArpeggioQuestion; any other type throws
        // ClassCastException.
        question = (ArpeggioQuestion)q;

        scaleIntervals = toIndices(question.scale);
    }

    private void highlightAnswers()
    {
        for (int x : answeredIntervals) {
            Button b = keypad.keypadButtons.get(x);
            b.setEnabled(false);
            b.setBackgroundResource(R.drawable.exercise_answer_button_always_green);
        }
    }

    @Override
    public HashMap<String, Object> saveState()
    {
        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("SAVED_STATE_ANSWERED", answeredIntervals);
        return hm;
    }

    @Override
    public void reset() {

        // Loads the fragment's correct choice, whose scale supplies the intervals to find, then
        // drops the previous picks and re-enables every key.
        loadQuestion(fragment.question.getCorrectChoice());
        answeredIntervals = new ArrayList<Integer>();
        keypad.enableButtons();
        scrollView.setVisibility(android.view.View.VISIBLE);
        answerText.setVisibility(android.view.View.GONE);
    }

    @Override
    public void restoreState(Map<String, Object> state) {

        // The saved list replaces the current picks without being re-sorted or re-checked. If the
        // fragment already holds an answer, the summary is shown, which needs question to be
        // loaded; otherwise only the picked keys are re-highlighted.
        if (state.containsKey("SAVED_STATE_ANSWERED"))
            answeredIntervals = (List<Integer>) state.get("SAVED_STATE_ANSWERED");
        if (fragment.question.answer != null) {
            showAnswer();
        } else {
            highlightAnswers();
        }
    }

    @Override
    public void showAnswer()
    {
        // The text is HTML with <br> breaks and is rendered through Html.fromHtml. The user's
        // picks are listed only for an incorrect result, padded with "?" up to the scale's
        // interval count.
        String answer = AppUtils.capitalize(question.getDisplayName(fragment.getContext(), fragment.exercise), true) + " scale<br>";
        answer +=  " has intervals:<br>";
        answer += formatIntervals(scaleIntervals, scaleIntervals.size());
        if (!fragment.question.isCorrect()) {
            answer += "<br><br>You answered:<br>";
            answer += formatIntervals(answeredIntervals, scaleIntervals.size());
        }

        answerText.setText(Html.fromHtml(answer));
        answerText.setVisibility(android.view.View.VISIBLE);
        // Hiding the scroll view removes the whole keypad while the summary is shown; reset
        // reverses both visibilities.
        scrollView.setVisibility(android.view.View.GONE);
    }

    public void buildView(LinearLayout container, float textSize)
    {
        // The scroll view holding the keypad is added to container before answerText, so the
        // keypad sits above the summary. textSize is in pixels.
        scrollView = new ScrollView(fragment.getContext());
        LinearLayout.LayoutParams scroll = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        int keypadSideMargin = fragment.getResources().getDimensionPixelSize(R.dimen.exercise_fragment_keypad_side_margin);
        int captionTopMargin = fragment.getResources().getDimensionPixelSize(R.dimen.exercise_fragment_caption_top_margin);
        scrollView.setPadding(keypadSideMargin, 0, keypadSideMargin, 0);
        scroll.setMargins(0, captionTopMargin, 0, 0);
        container.addView(scrollView, scroll);

        // create layout in scroll view
        LinearLayout keypadLayout = new LinearLayout(fragment.getContext());
        keypadLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(keypadLayout, lay);



        answerText = new TextView(fragment.getContext());
        answerText.setGravity(Gravity.CENTER);
        answerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams caption = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(answerText, caption);

        keypad.buildKeypad(keypadLayout);

        // The summary stays hidden until showAnswer.
        answerText.setVisibility(android.view.View.GONE);
    }
}
