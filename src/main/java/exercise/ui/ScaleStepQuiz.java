/*
 * Quizzes the user on the step sizes between consecutive notes of a scale, entered in order on a
 * four-key keypad. loadQuestion takes the expected sizes from the scale's getStepSizes, addAnswer
 * records each key press, and updateText shows the sequence so far padded with "?". checkAnswer
 * submits an empty AnswerList as soon as a size differs from the expected one at the same
 * position, or submits the question once all sizes are entered. buildView must run first, since
 * reset, updateText and showAnswer use the text view and keypad it creates.
 */
package exercise.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import question.AnswerList;
import question.ArpeggioQuestion;
import question.Question;

import com.calrilia.musictheory.R;

import app.ui.AppUtils;
import exercise2.ExerciseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
   keypad for entering the steps between the notes of a scale
*/
public class ScaleStepQuiz implements AnswerView {

    /**
     * The label for step size s is stepNames[s - 1], so sizes must lie between 1 and 4.
     */
    private static final String[] stepNames = { "1ST", "1WT", "1T1/2", "2WT" };
    private ArpeggioQuestion question;
    /**
     * Expected step sizes in scale order, compared position by position with answeredSteps.
     */
    private List<Integer> scaleIntervals = new ArrayList<Integer>();
    private List<Integer> answeredSteps = new ArrayList<Integer>();
    private ScaleAnswerListener listener;
    private ExerciseFragment fragment;
    private TextView intervalText;
    private StepKeypad keypad;

    public ScaleStepQuiz(ExerciseFragment fragment, ScaleAnswerListener listener)
    {
        this.fragment = fragment;
        this.listener = listener;
        this.keypad = new StepKeypad();
    }

    public class StepKeypad extends AnswerKeypad
    {
        private List<Button> keypadButtons;

        void hideButtons() {
            for (Button button : keypadButtons)
                button.setVisibility(android.view.View.GONE);
        }

        void showButtons() {
            for (Button button : keypadButtons)
                button.setVisibility(android.view.View.VISIBLE);
        }

        public void buildKeypad(LinearLayout midLayout)
        {
            super.resetButtons();

            keypadButtons = new ArrayList<Button>();
            int textSize = fragment.getResources().getDimensionPixelSize(R.dimen.exercise_fragment_keypad_text_size_long);
            Context context = fragment.getContext();
            addRow(midLayout, keypadButtons, context, new String[] { stepNames[0], stepNames[1], stepNames[2] }, textSize);
            addRow(midLayout, keypadButtons, context, new String[] { null, stepNames[3], null }, textSize);
        }

        @Override
        void onKeyPressed(int x)
        {
            addAnswer(x);
        }
    }

    public interface ScaleAnswerListener {
        public void onAnswer(Question q);
    }

    private boolean checkAnswer()
    {
        // if a wrong answer is already given, submit false
        // check current answers so far

        for (int i = 0; i < answeredSteps.size() && i < scaleIntervals.size(); i++) {
            // Only positions present in both lists are compared, so a correct prefix passes.
            // Example: expected [2, 2, 1, 2] and answers [2, 1] fail at position 1, which submits
            // the empty AnswerList.
            if (!answeredSteps.get(i).equals(scaleIntervals.get(i))) {
                AnswerList dummyAnswerList = new AnswerList(new ArrayList<>());
                listener.onAnswer(dummyAnswerList);
                return true;
            }
        }

        // Returns true when something was submitted; addAnswer ignores the result.
        if (answeredSteps.size() == scaleIntervals.size()) {
            listener.onAnswer(question);
            return true;
        } else {
            // some intervals not answered yet
            return false;
        }
    }

    /**
     * Joins names with " - " and pads with "?" to the expected count: [2, 1] with 4 gives "1WT -
     * 1ST - ? - ? " once the last two characters are cut.
     */
    private static String formatSteps(List<Integer> steps, int correctNumberOfSteps)
    {
        String prettyPrint = "";
        for (int x : steps)
            prettyPrint += stepNames[x - 1] + " - ";
        for (int x = 0; x < correctNumberOfSteps - steps.size(); x++) {
            prettyPrint += "? - ";
        }
        if (prettyPrint.length() > 0)
            return prettyPrint.substring(0, prettyPrint.length() - 2);   // strip trailing "- "
        else
            return prettyPrint;
    }

    private void addAnswer(int x)
    {
        // Key index 0 becomes a one-semitone step, matching the values from getStepSizes.
        answeredSteps.add(x + 1);
        updateText();
        checkAnswer();
    }

    private void loadQuestion(Question q) {

        question = (ArpeggioQuestion)q;
        // Every size returned here must fall between 1 and 4, or formatSteps indexes outside
        // stepNames.
        scaleIntervals = question.scale.getStepSizes(true);

        updateText();

    }

    private void updateText()
    {
        String stepsText;
        // Before any question is loaded, only "?" is shown, which is what buildView leaves on
        // screen.
        if (question == null)
            stepsText = "?";
        else
            stepsText = "" + formatSteps(answeredSteps, scaleIntervals.size());

        intervalText.setText(stepsText);
    }

    @Override
    public HashMap<String, Object> saveState()
    {
        HashMap<String, Object> savedState = new HashMap<String, Object>();
        savedState.put("SAVED_STATE_ANSWERED", answeredSteps);
        return savedState;
    }

    @Override
    public void reset() {
        // Loads the correct choice's scale, then drops earlier answers and shows the keys that
        // showAnswer hid.
        loadQuestion(fragment.question.getCorrectChoice());
        answeredSteps = new ArrayList<Integer>();
        keypad.showButtons();
        updateText();
    }

    @Override
    public void restoreState(Map<String, Object> state) {

        // The saved list replaces the answers without being re-checked. If the fragment already
        // records an answer, the summary is shown again and the keys are hidden.
        if (state.containsKey("SAVED_STATE_ANSWERED"))
            answeredSteps = (List<Integer>)state.get("SAVED_STATE_ANSWERED");
        if (fragment.question.answer != null) {
            showAnswer();
        } else {
            updateText();
        }
    }

    @Override
    public void showAnswer() {

        // Plain text with \n line breaks; the user's steps appear only when the result is
        // incorrect.
        String answer = AppUtils.capitalize(question.getDisplayName(fragment.getContext(), fragment.exercise), true) + " scale\n";
        answer +=  " has intervals:\n";
        answer += formatSteps(scaleIntervals, scaleIntervals.size());
        if (!fragment.question.isCorrect()) {
            answer += "\n\nYou answered:\n";
            answer += formatSteps(answeredSteps, scaleIntervals.size());
        }

        intervalText.setText(answer);
        keypad.hideButtons();
    }


    public void buildView(LinearLayout container, float textSize)
    {
        intervalText = new TextView(fragment.getContext());

        intervalText.setText(  "? - ? - ? - ?");
        intervalText.setGravity(Gravity.CENTER);
        // The step line is drawn at 80 percent of the given pixel size.
        intervalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize*0.8f);

        LinearLayout.LayoutParams caption = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to pixels for the device density.
        caption.topMargin = AppUtils.dpToPx(15, fragment.getContext());
        caption.bottomMargin = AppUtils.dpToPx(10, fragment.getContext());
        container.addView(intervalText, caption);

        // The keypad rows are added directly to container, below the text.
        keypad.buildKeypad(container);
        updateText();
    }
}
