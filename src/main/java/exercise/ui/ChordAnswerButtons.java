/*
 * Shows seven chord-number buttons and, when inversions are asked for, an inversion row of three
 * buttons for triads or four otherwise, then submits one ChordCandidate to the fragment once the
 * selection is complete. The public fragment field must be set before createView, which inflates
 * the layout and fills the button arrays. reset must follow to clear the selection, label the
 * number buttons and attach click listeners. Clicks go through onNumberSelected and
 * onInversionSelected, which record the choice, restyle the buttons and call sendAnswer when both
 * needed parts are chosen. After that, further clicks are ignored until the next reset.
 */
package exercise.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrilia.musictheory.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import question.ChordCandidate;
import exercise.DiatonicChordIdentExercise;
import exercise2.ExerciseFragment;

/**
 * displays 7 buttons representing diatonic chords, optionally followed by buttons for
 * root position and inversions (3 for triads, 4 otherwise).
 * can only be used with matching Exercises.
 */
public class ChordAnswerButtons implements AnswerView {

    /**
     * Supplies the activity, question and exercise; it must be assigned before createView or
     * reset, because both read it.
     */
    public ExerciseFragment fragment;
    /**
     * 1-based chord number chosen by the user, -1 while none is chosen; the button at index 0
     * gives 1.
     */
    private int selectedNumber;
    /**
     * 0-based index into inversionButtons, used as the inversion; -1 while none is chosen.
     */
    private int selectedInversion;
    /**
     * Seven buttons in order; the button at index i shows the i-th root-position chord and selects
     * number i + 1.
     */
    private Button[] numberButtons;
    private Button[] inversionButtons;
    /**
     * Every button that reset makes visible and enabled; it leaves out the buttons createView hid,
     * so reset doesn't bring them back.
     */
    private Button[] allButtons;

    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;

    private Button rootPositionButton;
    private Button inversion1Button;
    private Button inversion2Button;
    private Button inversion3Button;

    /**
     * Whether the inversion row is used; set by createView and read by isComplete and sendAnswer.
     */
    boolean inversions;

    public ChordAnswerButtons() {
    }

    /**
     * Scale, root and seventh are copied from the correct chord, so only number and inversion come
     * from the user; without inversions the correct inversion is copied too, so only the number
     * can differ. Example: the number button at index 4 and the inversion button at index 1 give
     * number 5 and inversion 1.
     */
    private void sendAnswer() {
        ChordCandidate input = currentElement();
        ChordCandidate answer;
        if (inversions) {
            // answer contains chord number and inversion
            answer = new ChordCandidate(input.scale, input.root, selectedNumber, selectedInversion, input.seventh);
        } else {
            // answer only contains chord number
            answer = new ChordCandidate(input.scale, input.root, selectedNumber, input.inversion, input.seventh);
        }
        fragment.submitAnswer(answer);
    }

    /**
     * Ignored once complete, so a click after submitting cannot send a second answer; with
     * inversions on and no inversion chosen yet, the number is only recorded and the method waits.
     */
    private void onNumberSelected(int which) {
        if (isComplete()) {
            // already answered
            return;
        }
        selectedNumber = which + 1;

        // Every number button is restyled first, so only the chosen one keeps the selected look.
        for (Button b : numberButtons) {
            setQualityState(b, false);
        }
        setQualityState(numberButtons[which], true);

        if (inversions && selectedInversion == -1) {
            return;
        }

        sendAnswer();
    }

    /**
     * Counterpart of onNumberSelected for the inversion row; which is stored as-is, 0 meaning root
     * position. It is reached only when inversions is on, since otherwise inversionButtons is
     * empty and no listener is attached.
     */
    private void onInversionSelected(int which) {
        if (isComplete()) {
            // already answered
            return;
        }
        selectedInversion = which;
        for (Button b : inversionButtons) {
            setNumberState(b, false);
        }
        setNumberState(inversionButtons[which], true);

        // Submits only when a number was already picked; otherwise the pair is completed later by
        // onNumberSelected.
        if (selectedNumber != -1) {
            sendAnswer();
        }
    }

    private void setQualityState(Button b, boolean active) {
        if (active) {
            b.setBackgroundResource(R.drawable.exercise_answer_button_intervals_quality);
        } else {
            b.setBackgroundResource(R.drawable.exercise_answer_button_inactive);
        }
    }

    private void setNumberState(Button b, boolean active) {
        if (active) {
            b.setBackgroundResource(R.drawable.exercise_answer_button_intervals_number);
        } else {
            b.setBackgroundResource(R.drawable.exercise_answer_button_inactive);
        }
    }

    @Override
    public HashMap<String, Object> saveState() {
        return null;
    }

    @Override
    public void reset() {
        // -1 marks both selections as empty, which isComplete and onNumberSelected rely on.
        selectedNumber = -1;
        selectedInversion = -1;
        for (View v : allButtons) {
            v.setVisibility(View.VISIBLE);
            v.setEnabled(true);
        }
        // Labels come from the first seven entries of that list, so it must hold at least
        // seven.
        List<ChordCandidate> chords = DiatonicChordIdentExercise.rootPositionChords(currentElement());
        for (int i=0; i<numberButtons.length; i++) {
            numberButtons[i].setText(chords.get(i).getLabel(false));
            numberButtons[i].setBackgroundResource(R.drawable.exercise_answer_button_intervals_number);
            int iFinal = i;
            // iFinal copies i because a lambda may only capture effectively final locals; each
            // listener keeps its own index.
            numberButtons[i].setOnClickListener((v) -> onNumberClick(iFinal, v));
        }

        for (int i=0; i<inversionButtons.length; i++) {
            inversionButtons[i].setBackgroundResource(R.drawable.exercise_answer_button_intervals_quality);
            int iFinal = i;
            inversionButtons[i].setOnClickListener((v) -> onInversionClick(iFinal, v));
        }

    }

    @Override
    public void restoreState(Map<String, Object> state) {
    }

    @Override
    public void showAnswer() {
    }

    /**
     * The layout is inflated without attaching and then added to layout. inversions is stored
     * first because the branches below and later calls depend on it.
     */
    public void createView(LinearLayout layout, boolean inversions) {
        this.inversions = inversions;
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View entireView = inflater.inflate(R.layout.answerview_diatonic_chords_buttons, layout, false);
        layout.addView(entireView);

        button1 = entireView.findViewById(R.id.button1);
        button2 = entireView.findViewById(R.id.button2);
        button3 = entireView.findViewById(R.id.button3);
        button4 = entireView.findViewById(R.id.button4);
        button5 = entireView.findViewById(R.id.button5);
        button6 = entireView.findViewById(R.id.button6);
        button7 = entireView.findViewById(R.id.button7);

        rootPositionButton = entireView.findViewById(R.id.buttonRootPos);
        inversion1Button = entireView.findViewById(R.id.buttonInv1);
        inversion2Button = entireView.findViewById(R.id.buttonInv2);
        inversion3Button = entireView.findViewById(R.id.buttonInv3);

        if (!inversions) {
            rootPositionButton.setVisibility(View.GONE);
            inversion1Button.setVisibility(View.GONE);
            inversion2Button.setVisibility(View.GONE);
            inversion3Button.setVisibility(View.GONE);
        }

        numberButtons = new Button[]{button1, button2, button3, button4, button5, button6, button7};
        if (inversions) {
            // Triads have root position and two inversions, so the third inversion button is
            // hidden and left out of both arrays; other chord types use all four.
            if (this.trainingSettings().chordType == DiatonicChordIdentExercise.ChordType.TRIADS) {
                inversionButtons = new Button[]{rootPositionButton, inversion1Button, inversion2Button};
                inversion3Button.setVisibility(View.GONE);
                allButtons = new Button[]{button1, button2, button3, button4, button5, button6, button7, rootPositionButton, inversion1Button, inversion2Button};
            } else {
                inversionButtons = new Button[]{rootPositionButton, inversion1Button, inversion2Button, inversion3Button};
                allButtons = new Button[]{button1, button2, button3, button4, button5, button6, button7, rootPositionButton, inversion1Button, inversion2Button, inversion3Button};
            }
        } else {
            // Empty, so reset's inversion loop does nothing and onInversionSelected is never reached.
            inversionButtons = new Button[]{};
            allButtons = new Button[]{button1, button2, button3, button4, button5, button6, button7};
        }
    }

    /**
     * The question's correct choice is cast to ChordCandidate; any other type throws
     * ClassCastException.
     */
    private ChordCandidate currentElement() {
        return (ChordCandidate) fragment.question.getCorrectChoice();
    }

    /**
     * The fragment's exercise must be a DiatonicChordIdentExercise; the cast throws otherwise.
     */
    private DiatonicChordIdentExercise trainingSettings() {
        return (DiatonicChordIdentExercise) fragment.exercise;
    }

    /**
     * With inversions both selections must be set; without them the number alone completes the
     * answer.
     */
    private boolean isComplete() {
        if (inversions) {
            return selectedInversion != -1 && selectedNumber != -1;
        } else {
            if (selectedNumber != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The clicked view is not used; only the captured index matters.
     */
    private void onNumberClick(int index, View v) {
        this.onNumberSelected(index);
    }

    private void onInversionClick(int index, View v) {
        this.onInversionSelected(index);
    }
}
