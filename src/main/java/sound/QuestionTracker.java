/*
 * Turns answer elements into pitch lists and plays them. addQuestion appends a question's pitches
 * to a numbered queue, and flush removes that queue, hands all its pitches to SoundPlayer in one
 * call and then registers the finish callback. One instance per process holds the queues, and its
 * methods synchronize on it, so adds and flushes from different threads do not interleave. A queue
 * grows until it is flushed, so two adds before one flush play both questions in turn.
 */
package sound;

import android.content.Context;

import app.settings.SettingsFragment;
import app.theory.Pitch;

import piano.SoundPlayer;

import question.AnswerList;
import question.ArpeggioQuestion;
import question.ChordCandidate;
import question.ChordDescriptor;
import question.ChordItem;
import question.ChordQuestion;
import question.IntervalElement;
import question.IntervalQuestion;
import question.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues the sound of questions and plays it through piano.SoundPlayer. The int given to
 * addQuestion and flush names a queue: ExerciseFragment uses -1 for the sound of a new question
 * and 0 for the sound of an answer the user gave. flush plays what that queue holds, one note
 * after another, and empties it; the listener, when not null, runs once the notes are through.
 * Questions without pitches (and an empty answer list) queue nothing.
 */
public class QuestionTracker {
    /**
     * Note length passed to playNotes for every note of a flush.
     */
    private static final int NOTE_MS = 300;
    /**
     * Created lazily in getInstance and never reset, so it lives for the rest of the process.
     */
    private static QuestionTracker instance;

    private final Context context;
    /**
     * Maps a queue number to its pending pitches; an entry exists only from its first addQuestion
     * until the next flush of that number.
     */
    private final Map<Integer, List<Pitch>> queues = new HashMap<>();

    private QuestionTracker(Context context) {
        this.context = context;
    }

    public static synchronized QuestionTracker getInstance(Context context) {
        if (instance == null)
            instance = new QuestionTracker(context.getApplicationContext());
        return instance;
    }

    public synchronized void addQuestion(int queue, Question question) {
        List<Pitch> pitches = queues.get(queue);
        if (pitches == null) {
            pitches = new ArrayList<>();
            queues.put(queue, pitches);
        }
        // A question without pitches still creates an empty queue, which flush then discards.
        pitches.addAll(pitchesOf(question));
    }

    public synchronized void flush(Runnable onFinished, int queue) {
        // The queue is removed before the checks, so with sounds off or nothing queued its pitches
        // are dropped rather than kept for later. In those cases onFinished never runs, so callers
        // cannot rely on it to continue.
        List<Pitch> pitches = queues.remove(queue);
        if (pitches == null || pitches.isEmpty() || !SettingsFragment.isSoundsEnabled(context))
            return;
        SoundPlayer player = SoundPlayer.getInstance(context);
        player.playNotes(0, pitches, NOTE_MS);
        player.setOnFinished(onFinished, 0);
    }

    /**
     * Chord types without a root of their own (ChordDescriptor) sound from C4, as the library's
     * scale playback does.
     */
    private static List<Pitch> pitchesOf(Question question) {
        // Order within a question is kept: a ChordQuestion gives rootPitch first and then the
        // other note, whatever the interval's direction. Types with no branch below, such as
        // KeySigChoice, NoteLengthChoice and QuestionState, yield an empty list.
        List<Pitch> pitches = new ArrayList<>();
        if (question instanceof IntervalElement) {
            pitches.add(((IntervalElement) question).pitch);
        } else if (question instanceof ChordQuestion) {
            pitches.add(((ChordQuestion) question).rootPitch);
            pitches.add(((ChordQuestion) question).getOtherPitch());
        } else if (question instanceof IntervalQuestion) {
            pitches.add(((IntervalQuestion) question).base);
            pitches.add(((IntervalQuestion) question).target);
        } else if (question instanceof ChordItem) {
            pitches.addAll(((ChordItem) question).getNotes());
        } else if (question instanceof ChordCandidate) {
            pitches.addAll(((ChordCandidate) question).getNotes());
        } else if (question instanceof ChordDescriptor) {
            pitches.addAll(((ChordDescriptor) question).chord.getNotes(Pitch.C4));
        } else if (question instanceof ArpeggioQuestion) {
            pitches.addAll(((ArpeggioQuestion) question).getPitches());
        } else if (question instanceof AnswerList) {
            pitches.addAll(((AnswerList) question).pitches);
        }
        return pitches;
    }
}
