/*
 * Runs one practice session on screen: it shows each question of an exercise, takes the user's
 * answer, scores it and keeps the running result in the database. loadQuestion asks the exercise
 * for its next question, then refreshView redraws the notation, builds or reuses an answer view
 * suited to the answer mode and training type, and updates the caption and the Next button. Each
 * answer view calls back into submitAnswer, either directly or through a small forwarding method.
 * submitAnswer stores the answer on the current question, updates the counts and statistics, saves
 * the result and, if auto-advance is on, schedules the next question. The question number, score,
 * statistics, result id and answer-view state go into the saved Bundle, so a recreated fragment
 * resumes on the same question. onPause adds the seconds since onResume to the stored duration.
 */
package exercise2;

import app.settings.SettingsFragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.exercise.ExerciseRepository;
import app.theory.Interval;
import app.theory.Pitch;
import app.ui2.Analytics;

import question.ChordCandidate;
import question.ChordItem;
import question.ChordQuestion;
import question.Question;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExerciseResult;
import com.calrilia.musictheory.exerciseactivity.pianoview.SmallScrollPianoView;
import com.calrilia.notationlib.NotationRow;
import com.calrilia.notationlib.NotationView;

import exercise.ChordConstructionExercise;
import exercise.DiatonicChordIdentExercise;
import exercise.DiatonicChordInputExercise;
import exercise.Exercise;
import exercise.ExerciseAnswer;
import exercise.IntervalIdentExercise;
import exercise.IntervalNoteExercise;
import exercise.NoteStepExercise;

import exercise.ui.OptionsPanel;
import exercise.ui.AnswerView;
import exercise.ui.ChordAnswerButtons;
import exercise.ui.ChordIntervalsView;
import exercise.ui.IntervalAnswerView;
import exercise.ui.IntervalQuiz;
import exercise.ui.IntervalView;
import exercise.ui.NoteAnswerView;
import exercise.ui.ProgressAnswerView;
import exercise.ui.RhythmInputView;
import exercise.ui.ScaleStepQuiz;
import exercise.ui.TrainingAnswerTracker;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.library.LibraryFragment;

import sound.QuestionTracker;

import piano.PianoView;

import statistics.MusicElementStats;

import app.ui.AppUtils;

public class ExerciseFragment extends Fragment {
    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate. The
     * answer-tracker state is stored under a string literal repeated in both methods, so a rename
     * must change both places.
     */
    private final static String SAVED_INSTANCE_STATE_CORRECT_COUNT = "SAVED_INSTANCE_STATE_CORRECT_COUNT";
    private final static String SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED = "SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED";
    private final static String SAVED_INSTANCE_DB_CURR_RESULT = "SAVED_INSTANCE_DB_CURR_RESULT";
    private final static String SAVED_INSTANCE_STATE_RESULT_REPORT = "SAVED_INSTANCE_STATE_RESULT_REPORT";
    private final static String SAVED_INSTANCE_STATE_ANSWER_VIEW = "SAVED_INSTANCE_STATE_ANSWER_VIEW";
    private final static String SAVED_INSTANCE_STATE_EXERCISE_DATE = "SAVED_INSTANCE_STATE_EXERCISE_DATE";

    /**
     * EXERCISE names the key holding the serialized exercise, both in the fragment arguments and
     * in saved state. QUESTION_NO names the key holding the question counter in saved state.
     */
    public enum ExtraKey {
        EXERCISE, QUESTION_NO, SESSION_ID, GAME_START_TIME;
    }

    private Button nextButton;
    private SmallScrollPianoView smallScrollPianoView;
    private TextView scoreView;
    private LinearLayout answerInputContainer;
    private NotationView notationView;
    private TextView captionView;
    private AnswerView answerView;
    private TrainingAnswerTracker answerHelper; // helps to track answer when it happens on a keyboard
    /**
     * submitAnswer sets triedState to CORRECT or WRONG, overwriting it on every scored answer, and
     * the value survives recreation through the saved Bundle.
     */
    private enum AnswerState { CORRECT, WRONG, TIME_PASSED };
    protected AnswerState triedState = null;
    private Date resumeTime; // Time when the quiz is resumed. Just to calculate duration in DB
    /**
     * Set once for a fresh session and restored afterwards. It is passed to every saveResult call,
     * so each save in the session carries the same start date.
     */
    protected Date exerciseDate; // resumable
    /**
     * Stays null until the first answer is scored. Each saveResult call receives the current value
     * and its return value replaces it. Only the id is kept in saved state, and onCreate reloads
     * the record from that id. ExerciseTracking treats null as "nothing to show".
     */
    private DBExerciseResult dbResult;
    public Exercise exercise;
    /**
     * A null answer on this object means the current question is still open. The Next button, the
     * caption text and the guard in submitAnswer all depend on this.
     */
    public ExerciseAnswer question;

    //-----SAVED INSTANCE STATE VARIABLES-----
    private int correctCount;
    private int questionNo; // qNo -> 0 no question, 1 first question
    /**
     * onCreate always creates a fresh instance first, then replaces it with the saved one when
     * restoring. It collects one count per scored answer, keyed by the correct choice.
     */
    private MusicElementStats resultReport;
    /**
     * Answer-view state captured in onDestroyView or read from the Bundle. onCreateView applies it
     * again after the answer view is rebuilt.
     */
    HashMap<String, Object> savedAnswers;
    /**
     * Comma-separated semitone numbers taken from the tracker's answerString. onCreateView parses
     * them back into the tracker.
     */
    String savedState;


    /**
     * Rebuilding is needed when there is no view yet, when the container is empty (a freshly
     * inflated layout after the view was recreated), or when the current view's exact class
     * differs. Because the check uses equals on the class, a subclass does not count as a match.
     * For example, an IntervalAnswerView left from an earlier exercise gives true when a
     * NoteAnswerView is requested.
     */
    private boolean needsNewAnswerView(Class viewClass) {
        if (answerView == null)
            return true;
        if (answerInputContainer.getChildCount() == 0)
            return true;
        else {
            if (answerView.getClass().equals(viewClass))
                return false;
            return true;
        }

    }

    /**
     * Both callers pass true, so each load advances questionNo: from 0 to 1 for the first
     * question. refreshView has to run after currentQuestion is read, because every view update
     * reads the question field.
     */
    private void loadQuestion(boolean nextQuestion) {
        if (nextQuestion)
            questionNo++;
        exercise.nextQuestion(getContext(), 100);
        question = exercise.currentQuestion();
        refreshView();
        // When sounds are on and the exercise is answerable, the correct choice is handed to the
        // shared QuestionTracker and flushed at once, as the question appears.
        if (exercise.isAnswerable() && SettingsFragment.isSoundsEnabled(getActivity())) {
            QuestionTracker.getInstance(getContext()).addQuestion(-1, question.getCorrectChoice());
            QuestionTracker.getInstance(getContext()).flush(null, -1);
        }
    }



    private void buildAnswerView() {
        // Every branch rebuilds only when needsNewAnswerView says so, and sets notation
        // visibility itself. Construction and interval-list views hide the notation;
        // identification views show it.
        if(exercise.getAnswerMode() == Exercise.AnswerMode.NOTATION_TO_BUTTONS) {
            // The small scroll piano is only used together with a PianoView, so every button-based
            // mode hides it.
            smallScrollPianoView.setVisibility(View.GONE);
            if(exercise.getTrainingType() == Exercise.TrainingType.INTERVALS_IDENT) {
                if(needsNewAnswerView(IntervalAnswerView.class)) {
                    notationView.setVisibility(View.VISIBLE);
                    answerInputContainer.removeAllViews();
                    IntervalAnswerView intervalAnswerView = new IntervalAnswerView();
                    intervalAnswerView.fragment = this;
                    IntervalIdentExercise e = (IntervalIdentExercise) exercise;
                    // The layout depends on whether the exercise has distinct intervals, so this
                    // flag is fixed when the view is built. A later exercise of the same type
                    // reuses the view as it is.
                    intervalAnswerView.addToLayout(answerInputContainer, e.hasDistinctIntervals());
                    answerView = intervalAnswerView;
                }
            } else if (exercise.getTrainingType() == Exercise.TrainingType.INTERVALS_CONSTRUCTION) {
                if(needsNewAnswerView(NoteAnswerView.class)) {
                    notationView.setVisibility(View.VISIBLE);
                    IntervalNoteExercise e = (IntervalNoteExercise) exercise;
                    answerInputContainer.removeAllViews();
                    NoteAnswerView noteAnswerView = new NoteAnswerView(getActivity(), answer -> onIntervalAnswer(answer));
                    // The wider accidental choice is offered only when maxAccidental is above 1.
                    // For example, 2 gives true and 1 gives false.
                    noteAnswerView.addToLayout(answerInputContainer, e.maxAccidental > 1, true);
                    answerView = noteAnswerView;
                }
            } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORDS_CONSTRUCTION
                    || exercise.getTrainingType() == Exercise.TrainingType.CHORD_DIATONIC_CONSTR) {
                if(needsNewAnswerView(ProgressAnswerView.class)) {
                    boolean manyAccidentals = false;
                    // Diatonic construction always gets the wider accidental set. Plain
                    // construction gets it only when maxAccidental exceeds 1.
                    if (exercise.getTrainingType() == Exercise.TrainingType.CHORDS_CONSTRUCTION) {
                        ChordConstructionExercise constructionExercise = (ChordConstructionExercise) this.exercise;
                        manyAccidentals = constructionExercise.maxAccidental > 1;
                    } else {
                        manyAccidentals = true;
                    }
                    answerInputContainer.removeAllViews();
                    notationView.setVisibility(View.GONE);
                    ProgressAnswerView progressAnswerView = new ProgressAnswerView(getActivity(), answer -> onChordsAnswer(answer));
                    // The caption's current text size is passed in so the answer buttons scale
                    // with the caption text.
                    progressAnswerView.addToLayout(answerInputContainer, manyAccidentals, captionView.getTextSize());
                    answerView = progressAnswerView;
                }
            } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORD_DIATONIC_IDENT) {
                if(needsNewAnswerView(ChordAnswerButtons.class)) {
                    notationView.setVisibility(View.VISIBLE);
                    answerInputContainer.removeAllViews();
                    ChordAnswerButtons ansView = new ChordAnswerButtons();
                    ansView.fragment = this;
                    DiatonicChordIdentExercise ex = (DiatonicChordIdentExercise) exercise;
                    ansView.createView(answerInputContainer, ex.withInversions);
                    answerView = ansView;
                }
            } else if (exercise.getTrainingType() == Exercise.TrainingType.SCALE_INTERVALS) {
                if(needsNewAnswerView(ScaleStepQuiz.class)) {
                    answerInputContainer.removeAllViews();
                    notationView.setVisibility(View.GONE);
                    ScaleStepQuiz scaleQuiz = new ScaleStepQuiz(this, answer -> onScaleIntervalsAnswer(answer));
                    scaleQuiz.buildView(answerInputContainer, captionView.getTextSize());
                    answerView = scaleQuiz;
                }
            } else if (exercise.getTrainingType() == Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC) {
                if(needsNewAnswerView(IntervalQuiz.class)) {
                    answerInputContainer.removeAllViews();
                    notationView.setVisibility(View.GONE);
                    IntervalQuiz answers = new IntervalQuiz(this, answer -> onScaleFromTonicAnswer(answer));
                    // These views receive 80% of the caption text size. With a 20 px caption, they
                    // get 16 px.
                    answers.buildView(answerInputContainer, captionView.getTextSize()*0.8f);
                    answerView = answers;
                }
            } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORD_INTERVALS) {
                if(needsNewAnswerView(IntervalView.class)) {
                    answerInputContainer.removeAllViews();
                    notationView.setVisibility(View.GONE);
                    IntervalView chordIntervalsAnsView = new IntervalView(this, answer -> onChordIntervalsAnswer(answer));
                    chordIntervalsAnsView.inflateView(answerInputContainer, captionView.getTextSize());
                    answerView = chordIntervalsAnsView;
                }
            } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORD_INTERVALS_FROM_TONIC) {
                if(needsNewAnswerView(ChordIntervalsView.class)) {
                    answerInputContainer.removeAllViews();
                    notationView.setVisibility(View.GONE);
                    ChordIntervalsView chordAnswerView = new ChordIntervalsView(this, answer -> onChordFromTonicAnswer(answer));
                    chordAnswerView.createView(answerInputContainer, captionView.getTextSize()*0.8f);
                    answerView = chordAnswerView;
                }
            } else if (exercise.getTrainingType() == Exercise.TrainingType.COMPLETE_BAR) {
                if(needsNewAnswerView(RhythmInputView.class)) {
                    answerInputContainer.removeAllViews();
                    notationView.setVisibility(View.VISIBLE);
                    RhythmInputView rhythmIn = new RhythmInputView(this);
                    rhythmIn.attachLayout(answerInputContainer);
                    answerView = rhythmIn;
                }
            } else {
                // Types not handled above fall through here. getAnswerTextLength throws for any
                // type it does not list, so each such type must have a case there.
                if(needsNewAnswerView(OptionsPanel.class)) {
                    notationView.setVisibility(View.VISIBLE);
                    answerInputContainer.removeAllViews();
                    OptionsPanel answerButtonsView = new OptionsPanel();
                    answerButtonsView.exerciseFragment = this;
                    answerButtonsView.buildView(answerInputContainer, getAnswerTextLength());
                    answerView = answerButtonsView;
                }
            }
        } else  { // OTHER MODES SHOW PIANO
            // This branch is taken for every mode other than NOTATION_TO_BUTTONS. onCreate creates
            // answerHelper for exactly those modes, so the tracker handed to the piano here is
            // never null.
            if(needsNewAnswerView(PianoView.class)) {
                notationView.setVisibility(View.VISIBLE);
                PianoView pianoView = new PianoView((getActivity()));
                pianoView.setAnswerHelper(answerHelper);
                pianoView.setSmallScrollPiano(smallScrollPianoView);
                pianoView.exercise = this;
                // The piano and the scroll strip are linked both ways, so each can reach the
                // other.
                smallScrollPianoView.setPianoView(pianoView);
                // The piano has no height of its own: it shares the space with the notation.
                answerInputContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                answerInputContainer.addView(pianoView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                answerView = pianoView;
            }

        }
    }

    /**
     * Next is enabled only once the current question has an answer.
     */
    private void updateNextButton() {
        if(question.answer != null) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }
    
    /**
     * Order matters here. reset and the setup calls after it must follow buildAnswerView, because
     * answerView may have just been replaced. The caption and the Next button come last, so they
     * reflect the newly reset question.
     */
    private void refreshView()  {
        updateNotation();
        buildAnswerView();
        // The tracker is told the correct element of the new question before any key is pressed.
        if(answerHelper != null)
            answerHelper.setElement(question.getCorrectChoice());
        answerView.reset();
        if (exercise.getTrainingType() == Exercise.TrainingType.CHORD_DIATONIC_CONSTR) {
            // The construction views are given the expected chord so they can check it step by
            // step. The two construction types use different item classes, so each has its own
            // cast and setter.
            ChordCandidate chord = (ChordCandidate) question.getCorrectChoice();
            ((ProgressAnswerView)answerView).setChordQuestion(chord);
        } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORDS_CONSTRUCTION) {
            ChordItem chord = (ChordItem) question.getCorrectChoice();
            ((ProgressAnswerView)answerView).setChordItemQuestion(chord);
        } else if (answerView instanceof RhythmInputView) {
            ((RhythmInputView) answerView).bindExercise(exercise, question);
        }
        updateCaption();
        updateNextButton();
    }

    /**
     * In TEXT_TO_INSTRUMENT mode the notation is left untouched. Otherwise the exercise builds a
     * row for the current question, and a null row hides the notation view. submitAnswer calls
     * this again after question.answer is set, so the row is rebuilt in its answered state.
     */
    private void updateNotation() {
        if(exercise.getAnswerMode() == Exercise.AnswerMode.TEXT_TO_INSTRUMENT)
            return;
        NotationRow notation = exercise.buildNotationView(getContext(), question);
        if (notation != null) {
            notationView.notation = notation;
            notationView.setVisibility(View.VISIBLE);
        }
        else {
            notationView.notation = null;
            notationView.setVisibility(View.GONE);
        }
        notationView.invalidate();
    }

    /**
     * While the question is unanswered it is left out of the total. For example, with questionNo
     * 5, correctCount 3 and no answer yet, the score reads "3/4" plus the percentage from
     * AppUtils. Once the question is answered it reads "3/5", or "4/5" if that answer was correct.
     */
    private void updateCaption() {
        int n = questionNo;
        if(question.answer == null)
            n = questionNo - 1;
        String text;
        int p = AppUtils.percentage(n, correctCount);
        text = correctCount + "/" + n + " (" + p + "%)";
        scoreView.setText(text);
        if (question.answer == null) {
            captionView.setText(question.prompt);
        } else {
            String newText;
            if(question.answer.equals(question.getCorrectChoice())) {
                newText = getString(R.string.exercise_activity_caption_correct) + "\n";
            } else {
                newText = getString(R.string.exercise_activity_caption_wrong) + "\n";
            }

            if (exercise.getTrainingType() == Exercise.TrainingType.INTERVALS_CONSTRUCTION) {
                ChordQuestion correctInterval = (ChordQuestion) question.getCorrectChoice();
                // Names the pitch the user should have entered, using the note-name style chosen
                // in settings.
                newText += " " + getString(R.string.exercise_activity_caption_its) + " " + correctInterval.getOtherPitch().getNameWithAccidental(SettingsFragment.getNoteNames(getContext())) + ".";
            } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORDS_CONSTRUCTION) {
                // The newline after the verdict becomes a space, so the verdict and the chord name
                // share the first line, and the tones go on the next line.
                newText = newText.replace('\n', ' ');
                ChordItem chord = (ChordItem) question.getCorrectChoice();
                List<Pitch> tones = chord.getNotes();
                String toneNames = "";
                for(Pitch tone : tones) {
                    toneNames += tone.getNameWithAccidental(SettingsFragment.getNoteNames(getContext())) + " - ";
                }
                // Each tone is followed by " - ", and cutting two characters leaves a trailing
                // space. For C, E and G, "C - E - G - " becomes "C - E - G ".
                toneNames = toneNames.substring(0, toneNames.length()-2);
                String chordName = chord.describe(getContext(), exercise);
                if(chord.chord.inversion != 0)
                    chordName += " " + chord.chord.getInversionName();
                newText += chordName + " is\n" + toneNames;
            } else if (exercise.getTrainingType() == Exercise.TrainingType.SEMITONES_AND_TONES) {
                newText += ((NoteStepExercise)exercise).describeAnswer(getContext(), question);
            } else if (exercise.getTrainingType() == Exercise.TrainingType.CHORD_DIATONIC_CONSTR) {
                // This type replaces the whole caption, verdict included, with the exercise's own
                // description.
                newText = ((DiatonicChordInputExercise)exercise).describeAnswer(getContext(), question);
            } else if(exercise.getTrainingType() == Exercise.TrainingType.SCALE_INTERVALS
                        || exercise.getTrainingType() == Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC
                        || exercise.getTrainingType() == Exercise.TrainingType.CHORD_INTERVALS
                        || exercise.getTrainingType() == Exercise.TrainingType.CHORD_INTERVALS_FROM_TONIC
                        || exercise.getTrainingType() == Exercise.TrainingType.COMPLETE_BAR
                        || answerView instanceof PianoView) {
                // no extra explanation for these answer types
            } else {
                // The default case appends a one-line description of the correct choice.
                String correctAnswerText = question.getCorrectChoice().describe(getContext(), exercise).replace('\n', ' ');
                newText += " " + getString(R.string.exercise_activity_caption_its) + " " + correctAnswerText + ".";
            }
            captionView.setText(newText);
       }
    }

    /**
     * The submitted pitch is compared with a Pitch built from the expected pitch's letter and
     * accidental, with 0 as its middle argument. A match submits the correct ChordQuestion itself.
     * Any other pitch submits an augmented fourteenth on the same root, which is then scored
     * against the correct choice like any other answer.
     */
    private synchronized void checkIntervalAnswer(Pitch answer) {
        if(exercise.getTrainingType() == Exercise.TrainingType.INTERVALS_CONSTRUCTION) {
            ChordQuestion correctInterval = (ChordQuestion) question.getCorrectChoice();
            ChordQuestion submittedAnswer;
            Pitch correctKey = correctInterval.getOtherPitch();
            Pitch tone0 = new Pitch(correctKey.letter, 0, correctKey.accidental);
            if (answer.accidental == app.theory.Accidental.NATURAL) // natural is stored as no accidental
                answer = answer.withAccidental(null);
            if(tone0.equals(answer))
                submittedAnswer = correctInterval;
            else
                submittedAnswer = new ChordQuestion(new Interval(Interval.IntervalNumber.FOURTEENTH, Interval.IntervalQuality.AUGMENTED), correctInterval.rootPitch);
            submitAnswer(submittedAnswer);
        } else {
            // Called for any other training type, this only reports an exception to analytics;
            // nothing is submitted and the question stays open.
            Analytics.getInstance(getContext()).recordException(new Exception());
        }
    }

    /**
     * Sets the button text size for the OptionsPanel fallback: NOTES_IDENT is short,
     * SEMITONES_AND_TONES is medium, and the other listed types are long. Any type not listed
     * reaches the throw.
     */
    private OptionsPanel.TextLength getAnswerTextLength() {
        Exercise.TrainingType type = exercise.getTrainingType();
        switch (type) {
            case NOTES_IDENT:
                return OptionsPanel.TextLength.SHORT;
            case CHORDS_IDENT:
                return OptionsPanel.TextLength.LONG;
            case SCALES_IDENT:
                return OptionsPanel.TextLength.LONG;
            case KEYSIG_IDENT:
                return OptionsPanel.TextLength.LONG;
            case INTERVAL_NUMBERS_IDENT:
                return OptionsPanel.TextLength.LONG;
            case NOTE_LENGTHS_IDENT:
                return OptionsPanel.TextLength.LONG;
            case SEMITONES_AND_TONES:
                return OptionsPanel.TextLength.MEDIUM;
        }
        throw new RuntimeException();
    }

    /**
     * Runs after the 700 ms delay that submitAnswer sets up. By then the fragment may be detached,
     * in which case getActivity is null and no question loads. Otherwise the next question is
     * loaded on the UI thread.
     */
    private void scheduleNextQuestion() {
        Activity activity = getActivity();
        if (activity == null)
            return;
        activity.runOnUiThread(() -> onDelayedNext());
    }

    //---------------------------------------------------------------------------------
    //----------------------------OVERRIDDEN METHODS-----------------------------------
    //---------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fresh start needs the EXERCISE argument. On a restore, the current question comes from
        // the serialized exercise itself, and the counters, statistics, result record and
        // answer-view state are read back from the Bundle.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        resultReport = new MusicElementStats();
        if(savedInstanceState == null) {
            exercise = (Exercise) getArguments().getSerializable(ExtraKey.EXERCISE.name());
            exerciseDate = new Date();
        } else { // restoring saved state
            exercise = (Exercise) savedInstanceState.getSerializable(ExtraKey.EXERCISE.name());
            correctCount = savedInstanceState.getInt(SAVED_INSTANCE_STATE_CORRECT_COUNT);
            question = exercise.currentQuestion();
            questionNo = savedInstanceState.getInt(ExtraKey.QUESTION_NO.name());
            savedAnswers = (HashMap<String, Object>) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_ANSWER_VIEW);
            if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED))
                triedState = (AnswerState) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED);
            resultReport = (MusicElementStats) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_RESULT_REPORT);
            if(savedInstanceState.containsKey(SAVED_INSTANCE_DB_CURR_RESULT)) {
                // Only the id was saved, so the record is fetched from the repository again.
                Long resId = savedInstanceState.getLong(SAVED_INSTANCE_DB_CURR_RESULT);
                dbResult = ExerciseRepository.getInstance(getContext()).getResult(resId);
            }
            exerciseDate = (Date) savedInstanceState.getSerializable(SAVED_INSTANCE_STATE_EXERCISE_DATE);
            savedState = savedInstanceState.getString("SAVED_INSTANCE_STATE_ANSWER_HELPER");
        }
        // Only keyboard modes get a tracker; in button modes answerHelper stays null, and every
        // use of it is null-checked.
        if(exercise.getAnswerMode() != Exercise.AnswerMode.NOTATION_TO_BUTTONS)
            answerHelper = new TrainingAnswerTracker(this, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.practice_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_fragment, container, false);

        // These views must be looked up before the first question is loaded below, because
        // refreshView writes to all of them.
        nextButton = view.findViewById(R.id.buttonNext);
        scoreView = view.findViewById(R.id.textViewScore);
        captionView = view.findViewById(R.id.textViewCaption);
        notationView = view.findViewById(R.id.notationView);
        answerInputContainer = view.findViewById(R.id.answerInputViewContainer);
        smallScrollPianoView = view.findViewById(R.id.smallScrollPianoView);

        nextButton.setOnClickListener(v -> onNextClicked(v));

        // The notation scrolls between the preferred and minimum font sizes and is fitted to the
        // view width.
        notationView.scrollStart = getResources().getDimensionPixelSize(R.dimen.exercise_fragment_notation_font_size_preferred);
        notationView.scrollEnd = getResources().getDimensionPixelSize(R.dimen.exercise_fragment_notation_font_size_minimum);
        notationView.fitToWidth = true;

        // questionNo is 0 only before any question has loaded, so a fresh session starts here.
        // Otherwise the restored question is redrawn without advancing.
        if(questionNo == 0)
            startFirstQuestion();
        else // saved instance state
            refreshView();
        // The saved state is applied after refreshView, because refreshView called reset on the
        // answer view. The notation is then redrawn with the restored input in place.
        if (savedAnswers != null) {
            answerView.restoreState(savedAnswers);
            // The keys pressed before go back into the tracker, which refreshView emptied.
            if (answerHelper != null && savedState != null && savedState.length() > 0)
                for (String semitones : savedState.split(","))
                    answerHelper.answered.add(Pitch.fromSharpSemitone(Integer.parseInt(semitones)));
            updateNotation();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The answer view and the tracker outlive the layout. Their state is captured here so that
        // onCreateView can restore it when the view is recreated, such as on return from the
        // library.
        super.onDestroyView();
        if(answerHelper != null)
            savedState = answerHelper.answerString();
        // answerView is expected to exist at this point, since onCreateView always loads or
        // refreshes a question.
        savedAnswers = answerView.saveState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The library replaces this fragment and goes on the back stack, so pressing back returns
        // here with the state kept by onDestroyView.
        if (id == R.id.menuitem_library) {
            LibraryFragment libraryFragment = new LibraryFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_fragment, libraryFragment);
            ft.addToBackStack(null);
            ft.commit();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save exercise result to DB
        Date date = new Date();
        // resumeTime must have been set in onResume. Whole seconds are added, so a 95.6-second
        // visit adds 95. With no saved result yet, the elapsed time is not recorded.
        long millis = date.getTime() - resumeTime.getTime();
        int newTime = (int) (millis / 1000);
        if(dbResult != null) {
            if (dbResult.getDuration() != null)
                newTime += dbResult.getDuration();
            dbResult.setDuration(newTime);
            ExerciseRepository.getInstance(getContext()).updateResult(dbResult);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreenView("ExerciseFragment");
        getActivity().setTitle(R.string.exercise_activity_title);
        // resumeTime is set only when an exercise is loaded.
        if (exercise != null)
            resumeTime = new Date();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ExtraKey.EXERCISE.name(), exercise);
        outState.putInt(SAVED_INSTANCE_STATE_CORRECT_COUNT, correctCount);
        outState.putInt(ExtraKey.QUESTION_NO.name(), questionNo);
        outState.putSerializable(SAVED_INSTANCE_STATE_RESULT_REPORT, resultReport);
        if(dbResult != null)
            outState.putLong(SAVED_INSTANCE_DB_CURR_RESULT, dbResult.getId());
        outState.putSerializable(SAVED_INSTANCE_STATE_CURRECT_ROUND_TRIED, triedState);
        // State from the live answer view is preferred, and the copy taken in onDestroyView is the
        // fallback.
        if(answerView != null)
            outState.putSerializable(SAVED_INSTANCE_STATE_ANSWER_VIEW, answerView.saveState());
        else if(savedAnswers != null)
            outState.putSerializable(SAVED_INSTANCE_STATE_ANSWER_VIEW, savedAnswers);
        outState.putSerializable(SAVED_INSTANCE_STATE_EXERCISE_DATE, exerciseDate);
        if(answerHelper != null)
            outState.putString("SAVED_INSTANCE_STATE_ANSWER_HELPER", answerHelper.answerString());
    }

    /**
     * Synchronized with checkIntervalAnswer, so concurrent taps are scored one at a time. Only the
     * first answer to a question is scored. Later inputs can only replay their sound: they need
     * sounds enabled and an answerable exercise, and interval construction is excluded. For
     * example, a wrong tap followed by the right one leaves the question wrong.
     */
    public synchronized void submitAnswer(Question answer) {
        if(question.answer != null) {
            if (!SettingsFragment.isSoundsEnabled(getActivity()))
                return;
            if (exercise.isAnswerable()
                        && exercise.getTrainingType() != Exercise.TrainingType.INTERVALS_CONSTRUCTION) {
                QuestionTracker.getInstance(getContext()).addQuestion(0, answer);
                QuestionTracker.getInstance(getContext()).flush(null, 0);
            }
            return; // if question was answered in the meantime
        }

        // The answer is stored before showAnswer and before the notation is redrawn, since both
        // depend on the answered state.
        question.answer = answer;
        answerView.showAnswer();
        if(answer.equals(question.getCorrectChoice())) {
            triedState = AnswerState.CORRECT;
            correctCount++;
            // After a correct answer, only these types redraw the notation. A wrong answer always
            // redraws it, just below.
            if(exercise.getTrainingType() == Exercise.TrainingType.COMPLETE_BAR) {
                updateNotation();
            } else if (exercise.getTrainingType() == Exercise.TrainingType.SEMITONES_AND_TONES
                        || exercise.getTrainingType() == Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC
                        || exercise.getTrainingType() == Exercise.TrainingType.SCALE_INTERVALS
                        || exercise.getTrainingType() == Exercise.TrainingType.CHORD_INTERVALS_FROM_TONIC
                        || exercise.getTrainingType() == Exercise.TrainingType.CHORD_INTERVALS) {
                updateNotation();
            }

            if(SettingsFragment.isAutoAdvance(getActivity())) {
                // After a correct answer with auto-advance on, the next question is requested 700
                // ms later and the Next button is not touched here.
                new Handler().postDelayed(() -> scheduleNextQuestion(), 700);
            }
        } else {
            triedState = AnswerState.WRONG;
            updateNotation();
            // After a wrong answer, the sound plays under the same rules as the repeat-input
            // branch above.
            if (SettingsFragment.isSoundsEnabled(getActivity())) {
                if(exercise.isAnswerable()
                        && exercise.getTrainingType() != Exercise.TrainingType.INTERVALS_CONSTRUCTION) {
                    QuestionTracker.getInstance(getContext()).addQuestion(0, answer);
                    QuestionTracker.getInstance(getContext()).flush(null, 0);
                }
            }
        }
        // Next is enabled after a wrong answer, or after any answer when auto-advance is off.
        if(triedState == AnswerState.WRONG || !SettingsFragment.isAutoAdvance(getActivity())) {
            updateNextButton();
        }
        resultReport.addCount(question.getCorrectChoice(), triedState == AnswerState.CORRECT, 1);
        // Every scored answer saves the result at once. The returned record is kept and handed
        // back on the next save.
        dbResult = ExerciseRepository.getInstance(getContext()).saveResult(getActivity(), exercise.getExercise(),
                exerciseDate, resultReport, dbResult);

        updateCaption();
    }

    /**
     * Each answer view gets its own callback; these forward straight to submitAnswer.
     */
    private void onScaleIntervalsAnswer(Question answer) {
        submitAnswer(answer);
    }

    private void onScaleFromTonicAnswer(Question answer) {
        submitAnswer(answer);
    }

    private void onChordIntervalsAnswer(Question answer) {
        submitAnswer(answer);
    }

    private void onChordFromTonicAnswer(Question answer) {
        submitAnswer(answer);
    }

    /**
     * Both paths load with the counter advancing. The first load takes questionNo from 0 to 1.
     */
    private void nextQuestion() {
        loadQuestion(true);
    }

    private void startFirstQuestion() {
        loadQuestion(true);
    }

    private void onDelayedNext() {
        nextQuestion();
    }

    private void onNextClicked(View buttonView) {
        nextQuestion();
    }

    /**
     * Note-input views send a pitch, which checkIntervalAnswer turns into a question before
     * scoring.
     */
    private void onIntervalAnswer(Pitch pitch) {
        checkIntervalAnswer(pitch);
    }

    private void onChordsAnswer(Question answer) {
        submitAnswer(answer);
    }

    /**
     * Called at the end of a session; ExerciseTracking then either returns to the previous screen
     * or opens the result screen.
     */
    public void finishExercise() {
        // An unanswered current question is left out of the count, as in updateCaption.
        ExerciseTracking.showResults(this, exercise, dbResult,
                question.answer == null ? questionNo - 1 : questionNo);
    }

}
