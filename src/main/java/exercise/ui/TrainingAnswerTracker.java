package exercise.ui;

import question.AnswerList;
import question.ArpeggioQuestion;
import question.ChordItem;
import question.ChordQuestion;
import question.IntervalElement;
import question.Question;

import app.theory.Pitch;

import exercise2.ExerciseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of answered elements, eg. intervals in a Chord.
 * Has further information about what still has to be answered.
 * Every time user enters something, it needs to be submitted here.
 * When everything has been answered, a callback is invoked.
 */
public class TrainingAnswerTracker {

    private Question element;
    private final ExerciseFragment callback;
    private List<Pitch> elementsList;
    public List<Pitch> answered;
    private final boolean ordered;

    public TrainingAnswerTracker(ExerciseFragment callback, boolean ordered) {
        this.callback = callback;
        this.ordered = ordered;
    }

    /**
     * add new answer element. Invoke callback if the answer makes a complete answer, or contains a mistake.
     * @param answer element of an answer.
     * @return true if answer is complete, and the callback has been sent
     */
    public boolean addAnswer(Pitch answer) {
        // setElement must have been called first; answered is null until then.
        this.answered.add(answer);
        if ( ordered) {
            // answers have to be in correct order
            for (int i=0; i<this.answered.size() && i<this.elementsList.size(); i++) {
                // Positions are compared by getSemitones only. The first mismatch submits what was
                // entered so far as a mistake.
                if (this.answered.get(i).getSemitones() != this.elementsList.get(i).getSemitones()) {
                    this.callback.submitAnswer(new AnswerList(this.answered));
                    return true;
                }
            }
        } else {
            // Order is free: each entry only has to match the semitones of some expected pitch.
            for (int i=0; i<this.answered.size(); i++) {
                boolean inList = false;
                for (int j=0; j<this.elementsList.size(); j++) {
                    if (this.answered.get(i).getSemitones() == this.elementsList.get(j).getSemitones()) {
                        inList = true;
                        break;
                    }
                }
                if (!inList) {
                    this.callback.submitAnswer(new AnswerList(this.answered));
                    return true;
                }
            }
        }
        if ( this.answered.size() == this.elementsList.size() ) {
            // A complete answer with no mistake submits the question itself rather than the
            // entered list.
            this.callback.submitAnswer(this.element);
            return true;
        }
        return false;
    }

    /**
     * Semitone values joined by commas: 0, 4, 7 gives "0,4,7". An empty or unset list gives "".
     */
    public String answerString() {
        StringBuilder sa = new StringBuilder();
        if (this.answered != null) {
            for (Pitch p : answered) {
                sa.append(p.getSemitones());
                sa.append(',');
            }
        }
        if (sa.length()>0 && sa.toString().charAt(sa.length()-1)==',') {
            sa.deleteCharAt(sa.length() - 1);
        }
        return sa.toString();
    }

    /**
     * Clears the entered pitches; must run before addAnswer for each new question.
     */
    public void setElement(Question element) {
        this.element = element;
        this.answered = new ArrayList<>();
        this.elementsList = new ArrayList<>();
        if (element instanceof IntervalElement) {
            this.elementsList.add(((IntervalElement) element).pitch);
        } else if (element instanceof ChordQuestion){
            ChordQuestion chord = (ChordQuestion) element;
            // A ChordQuestion is checked as two pitches, its first and its second.
            this.elementsList.add(chord.rootPitch);
            this.elementsList.add(chord.getOtherPitch());
        } else if (element instanceof ChordItem){
            this.elementsList.addAll(((ChordItem)element).getNotes());
        } else if (element instanceof ArpeggioQuestion) {
            this.elementsList.addAll(((ArpeggioQuestion)element).getPitches());
        } else {
            // Only these four Question types are supported.
            throw new RuntimeException("unknown training element");
        }
    }

    public int answeredCount() {
        return this.answered.size();
    }

    public boolean isOrdered() {
        return ordered;
    }
}
