/*
 * Shows the current question's choices as buttons in a grid of up to five rows of three, which
 * buildView inflates from one of three layouts chosen by text length. reset picks two or three
 * columns, hides unused cells and maps choice i to activeButtons[i]; clicking that button passes
 * choices.get(i) to the fragment's submitAnswer. showAnswer colours the correct button and any
 * wrongly picked one, and saveState/restoreState carry those two button positions across
 * recreation. exerciseFragment must be assigned before buildView, buildView must run before reset,
 * and reset must run before restoreState or showAnswer.
 */
package exercise.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrilia.musictheory.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import question.Question;
import exercise2.ExerciseFragment;

public class OptionsPanel implements AnswerView {

    public OptionsPanel()
    {
    }

    public enum TextLength {
        SHORT,
        MEDIUM,
        LONG
    }

    /**
     * Assigned from outside, since the constructor takes nothing; every other method reads the
     * question, context and exercise through it.
     */
    public ExerciseFragment exerciseFragment;


    private Button answer11, answer12, answer21, answer32;
    private Button answer13, answer23, answer31, answer42;
    private Button answer22, answer33, answer41, answer52;
    private Button answer43, answer53, answer51;

    /**
     * All 15 cells in row-major order; activeButtons is the subset, in display order, that reset
     * assigns choices to.
     */
    private Button[] allButtons;
    private Button[] activeButtons;

    /**
     * Positions in activeButtons of the buttons coloured correct and incorrect, or -1 when none is
     * coloured.
     */
    private int correctIndex = -1;
    private int incorrectIndex = -1;

    @Override
    public HashMap<String, Object> saveState()
    {
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("SAVED_STATE_HIGHLIGHTED_CORRECT_BUTTON_INDEX", correctIndex);
        hm.put("SAVED_STATE_HIGHLIGHTED_INCORRECT_BUTTON_INDEX", incorrectIndex);
        return hm;
    }

    @Override
    public void reset()
    {
        // Clearing both indices means a state saved after reset restores no colours.
        correctIndex = -1;
        incorrectIndex = -1;

        List<String> captions = new ArrayList<String>();
        for (Question choice : exerciseFragment.question.choices)
            captions.add(choice.getDisplayName(exerciseFragment.getContext(), exerciseFragment.exercise));

        // Two choices use two columns, as does any caption longer than 100 characters; otherwise
        // three are used. Example: seven short captions give three columns and ceil(7 / 3) = 3
        // rows.
        int numberOfColumns = captions.size() == 2 ? 2 : 3;
        for (String caption : captions)
            if (caption.length() > 100)
                numberOfColumns = 2;

        if (numberOfColumns == 2) {
            // Column 3 is made GONE rather than INVISIBLE, so the two remaining columns take its
            // space.
            answer13.setVisibility(android.view.View.GONE);
            answer23.setVisibility(android.view.View.GONE);
            answer33.setVisibility(android.view.View.GONE);
            answer43.setVisibility(android.view.View.GONE);

            activeButtons = new Button[] { answer11, answer12,
                    answer21, answer22,
                    answer31, answer32,
                    answer41, answer42,
                    answer51, answer52 };
        } else {
            activeButtons = new Button[] { answer11, answer12, answer13,
                    answer21, answer22, answer23,
                    answer31, answer32, answer33,
                    answer41, answer42, answer43,
                    answer51, answer52, answer53 };
        }

        int numberOfRows = (int)Math.ceil((double)captions.size() / (double)numberOfColumns);
        for (int index = numberOfRows * numberOfColumns; index < allButtons.length; index++)
            allButtons[index].setVisibility(android.view.View.GONE);

        if (captions.size() % numberOfColumns > 0) {

            // if the last row is not full,
            // hide the buttons that are not needed

            int lastRowCount = captions.size() % numberOfColumns;
            // Start of the last row within activeButtons; for seven choices in three columns it is
            // (3 - 1) × 3 = 6.
            int lastRowOffset = (numberOfRows - 1) * numberOfColumns;
            Button[] lastRowButtons = null;
            // Selects the three cells of the last used row.
            switch (numberOfRows) {
                case 2:
                    lastRowButtons = new Button[] { answer21, answer22, answer23 };
                    break;
                case 3:
                    lastRowButtons = new Button[] { answer31, answer32, answer33 };
                    break;
                case 4:
                    lastRowButtons = new Button[] { answer41, answer42, answer43 };
                    break;
                case 5:
                    lastRowButtons = new Button[] { answer51, answer52, answer53 };
                    break;
            }
            if (numberOfColumns == 3) {
                // A single leftover choice goes in the middle cell. The outer cells become
                // INVISIBLE, keeping their space so the middle one stays centred, and
                // activeButtons[lastRowOffset] is pointed at the middle button; for seven choices,
                // choice 6 lands on answer32.
                if (lastRowCount == 1) {
                    lastRowButtons[0].setVisibility(android.view.View.INVISIBLE);
                    lastRowButtons[2].setVisibility(android.view.View.INVISIBLE);
                    activeButtons[lastRowOffset] = lastRowButtons[1];
                } else if (lastRowCount == 2) {
                    // Two leftover choices fill the first two cells, and the third keeps its space
                    // empty.
                    lastRowButtons[2].setVisibility(android.view.View.INVISIBLE);
                }
            } else {
                if (lastRowCount == 2)
                    lastRowButtons[2].setVisibility(android.view.View.GONE);
            }
        };

        // Every used button is made VISIBLE again, undoing hiding from an earlier reset. Its
        // listener captures choiceIndex, so a click submits the choice at that same position.
        for (int index = 0; index < captions.size(); index++) {
            activeButtons[index].setVisibility(android.view.View.VISIBLE);
            activeButtons[index].setText(captions.get(index));
            activeButtons[index].setBackgroundResource(R.drawable.exercise_answer_button);
            final int choiceIndex = index;
            activeButtons[index].setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    OptionsPanel.this.onAnswerClicked(choiceIndex, v);
                }
            });
        }
    }

    @Override
    public void restoreState(Map<String, Object> state)
    {
        // The saved positions index activeButtons as the last reset built it, so reset must first
        // lay out the same question for the colours to land on the right buttons.
        if (state.containsKey("SAVED_STATE_HIGHLIGHTED_CORRECT_BUTTON_INDEX")) {
            correctIndex = (Integer)state.get("SAVED_STATE_HIGHLIGHTED_CORRECT_BUTTON_INDEX");
            if (correctIndex != -1)
                activeButtons[correctIndex].setBackgroundResource(R.drawable.exercise_answer_button_correct);
        }
        if (state.containsKey("SAVED_STATE_HIGHLIGHTED_INCORRECT_BUTTON_INDEX")) {
            incorrectIndex = (Integer)state.get("SAVED_STATE_HIGHLIGHTED_INCORRECT_BUTTON_INDEX");
            if (incorrectIndex != -1)
                activeButtons[incorrectIndex].setBackgroundResource(R.drawable.exercise_answer_button_incorrect);
        };
    }

    @Override
    public void showAnswer() {
        // Requires question.answer to be set, since equals is called on it. indexOf finds the
        // picked choice by equals, and its position is also its button position because reset
        // assigned the choices in order.
        correctIndex = exerciseFragment.question.correctIndex;
        activeButtons[correctIndex].setBackgroundResource(R.drawable.exercise_answer_button_correct);
        Question pickedChoice = exerciseFragment.question.answer;
        if (!pickedChoice.equals(exerciseFragment.question.getCorrectChoice())) {
            incorrectIndex = exerciseFragment.question.choices.indexOf(pickedChoice);
            activeButtons[incorrectIndex].setBackgroundResource(R.drawable.exercise_answer_button_incorrect);
        }
    }


    public void buildView(LinearLayout optionsLayout, TextLength textLength)
    {
        int resourceId;
        LayoutInflater inflater = LayoutInflater.from(exerciseFragment.getActivity());
        // Each text length has its own layout, and each is expected to contain the fifteen button
        // ids looked up below.
        switch (textLength) {
            case SHORT:
                resourceId = R.layout.answerview_buttons_short_texts;
                break;
            case MEDIUM:
                resourceId = R.layout.answerview_buttons_medium_texts;
                break;
            case LONG:
                resourceId = R.layout.answerview_buttons_long_texts;
                break;
            default:
                throw new RuntimeException();
        }
        // Inflated without attaching and then added, after which findViewById on optionsLayout
        // reaches the new buttons.
        optionsLayout.addView(inflater.inflate(resourceId, null, false));
        answer11 = optionsLayout.findViewById(R.id.button11);
        answer12 = optionsLayout.findViewById(R.id.button12);
        answer13 = optionsLayout.findViewById(R.id.button13);

        answer21 = optionsLayout.findViewById(R.id.button21);
        answer22 = optionsLayout.findViewById(R.id.button22);
        answer23 = optionsLayout.findViewById(R.id.button23);

        answer31 = optionsLayout.findViewById(R.id.button31);
        answer32 = optionsLayout.findViewById(R.id.button32);
        answer33 = optionsLayout.findViewById(R.id.button33);

        answer41 = optionsLayout.findViewById(R.id.button41);
        answer42 = optionsLayout.findViewById(R.id.button42);
        answer43 = optionsLayout.findViewById(R.id.button43);

        answer51 = optionsLayout.findViewById(R.id.button51);
        answer52 = optionsLayout.findViewById(R.id.button52);
        answer53 = optionsLayout.findViewById(R.id.button53);

        allButtons = new Button[] { answer11, answer12, answer13,
                                    answer21, answer22, answer23,
                                    answer31, answer32, answer33,
                                    answer41, answer42, answer43,
                                    answer51, answer52, answer53 };
    }

    private void onAnswerClicked(int index, View view)
    {
        // index is the choice position captured in reset, equal to the button's position in
        // activeButtons.
        Question choice = exerciseFragment.question.choices.get(index);
        exerciseFragment.submitAnswer(choice);
    }
}
