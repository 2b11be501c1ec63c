/*
 * Builds "complete the bar" questions. It generates a random bar of G4 notes and rests whose
 * lengths add up exactly to the time signature, then hides one position whose duration belongs to
 * the allowed answers. The params hold the time signature under "t" and four duration lists:
 * answer notes "m", answer rests "n", and the filler notes "o" and rests "p" used to build the
 * bar. toJsonParams writes this format and the constructor reads it. generateQuestion stores the
 * bar and the hidden position in a single QuestionState, which buildNotationView reads to draw
 * either a "?" or the highlighted answer.
 */
package exercise;

import android.content.Context;

import app.notation.element.BarlineElement;
import app.notation.element.NotationElement;
import app.notation.element.TextElement;
import app.theory.Clef;
import app.theory.Duration;
import app.theory.Fraction;
import app.theory.Measure;
import app.theory.NoteEvent;
import app.theory.NoteLetter;
import app.theory.Pitch;
import app.theory.TiedDuration;
import app.ui.AppUtils;
import question.QuestionState;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;
import com.calrilia.notationlib.NotationStyle;
import app.notation.NotationBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteBarExercise extends Exercise {
    /**
     * The target total length of every generated bar; generateQuestion compares the running sum of
     * the bar against it.
     */
    public Fraction timeSignature;

    /**
     * Answer durations: a bar position can be hidden only when its note duration appears in
     * barNotes or its rest duration appears in barRests.
     */
    public List<Duration> barNotes;
    public List<Duration> barRests;

    /**
     * Durations the generator draws from; pieceNotes also supplies every first entry of a bar and
     * every entry that follows a rest.
     */
    public List<Duration> pieceNotes;
    public List<Duration> pieceRests;

    public static final NoteLetter defaultNoteType = NoteLetter.G;

    /**
     * All five keys must be present, or JSONException is thrown.
     */
    public CompleteBarExercise(DBExercise dbExercise) throws JSONException {
        super(dbExercise);

        JSONObject root = new JSONObject(dbExercise.getParams());
        timeSignature = Fraction.parse(root.getString("t"));
        barNotes = parseDurationList(root, "m");
        barRests = parseDurationList(root, "n");
        pieceNotes = parseDurationList(root, "o");
        pieceRests = parseDurationList(root, "p");
    }

    // ---------------

    private static List<Duration> parseDurationList (JSONObject root, String key) throws JSONException {
        List<Duration> ret = new ArrayList<>();
        JSONArray barsArr = root.getJSONArray(key);
        for (int i = 0; i < barsArr.length(); i++) {
            var v = barsArr.getString(i);
            Duration note = Duration.parse(v);
            ret.add(note);
        }
        return ret;
    }

    /**
     * Inverse of parseDurationList: it stores each duration's code so that Duration.parse can read
     * it back.
     */
    private static void putDurationList (JSONObject root, String key, List<Duration> durations)  throws JSONException {
        JSONArray barsArr = new JSONArray();
        for (var note : durations) {
            barsArr.put(note.getCode());
        }
        root.put(key, barsArr);
    }

    private static String joinDurationNames(Context context, List<Duration> durations) {
        List<String> names = new ArrayList<>();
        for (Duration p : durations) {
            names.add(p.getDisplayName(context));
        }
        // Passes ", " and the localized "or" as the separators, so a list of names reads as
        // alternatives.
        return AppUtils.joinWithConjunction(names, ", ", " " + context.getString(R.string.general_or) + " ");
    }

    public static String toJsonParams (Fraction timeSignature, Duration[] barNotes, Duration[] barRests, Duration [] pieceNotes, Duration[] pieceRests) throws JSONException {
        JSONObject root = new JSONObject();
        // Rejects the case where both answer lists are non-empty, because the prompt could then
        // not tell the learner whether to answer with a note or a rest.
        if (barNotes.length > 0 && barRests.length > 0) {
            throw new RuntimeException("either notes or rests - not both - user can not know what to choose (whole note or whole rest)");
        }

        root.put("t", timeSignature.format());
        putDurationList (root, "m", Arrays.asList(barNotes));
        putDurationList (root, "n", Arrays.asList(barRests));
        putDurationList (root, "o", Arrays.asList(pieceNotes));
        putDurationList (root, "p", Arrays.asList(pieceRests));

        return root.toString();
    }

    // ---------------

    public List<NoteEvent> getNotes() {
        // Answer notes come first, then answer rests: each note duration becomes a G4 pitch, and
        // each rest becomes a TiedDuration.
        List<NoteEvent> barNotePitches = new ArrayList<>();
        for (var n : barNotes) {
            barNotePitches.add(new Pitch(defaultNoteType, 4, null, n, false));
        }
        List<NoteEvent> barRestNotes = new ArrayList<>();
        for (var n : barRests) {
            barRestNotes.add(new TiedDuration(n, false));
        }
        List<NoteEvent> ret = new ArrayList<>();
        ret.addAll(barNotePitches);
        ret.addAll(barRestNotes);
        return ret;
    }


    @Override
    public boolean isAnswerable() {
        return false;
    }

    /**
     * Returns true as soon as any duration in the four lists has at least one dot, and false when
     * none do or all lists are empty.
     */
    public boolean hasAlterations() {
        for (var n : barNotes) {
            if (n.dots > 0) {
                return true;
            }
        }
        for (var n : barRests) {
            if (n.dots > 0) {
                return true;
            }
        }
        for (var n : pieceNotes) {
            if (n.dots > 0) {
                return true;
            }
        }
        for (var n : pieceRests) {
            if (n.dots > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getHint(Context context, boolean includeKeySig) {
        String s = context.getString(R.string.exercise_params_piece_can_include) + " ";
        // The notes part and the rests part are each added only when present and are joined by the
        // localized "and"; if both lists are empty, only the leading phrase and a space remain.
        if (pieceNotes.size() > 0) {
            s += joinDurationNames(context, pieceNotes);
            s += " " + context.getString(R.string.exercise_params_notes);
        }
        if (pieceRests.size() > 0) {
            if (pieceNotes.size() > 0) {
                s += " " + context.getString(R.string.general_and) + " ";
            }
            s += joinDurationNames(context, pieceRests);
            s += " " + context.getString(R.string.exercise_params_rests);
        }
        return s;
    }

    @Override
    public String getPrompt(Context context, boolean includeKeySig) {
        String s = context.getString (R.string.exercise_params_complete_bar_with, timeSignature.numerator + "/" + timeSignature.denominator) + " ";
        // Notes take precedence: rests are described only when barNotes is empty, which matches
        // the one-list rule of toJsonParams.
        if (barNotes.size() > 0) {
            s += joinDurationNames(context, barNotes);
            s += " " + context.getString(R.string.exercise_params_note);
        } else if (barRests.size() > 0) {
            s += joinDurationNames(context, barRests);
            s += " " + context.getString(R.string.exercise_params_rest);
        }
        return s;
    }

    @Override
    public ExerciseAnswer generateQuestion(Context context, int tries) {
        Clef clef = Clef.TREBLE;

        // Up to this many whole bars are generated, and each bar gets up to tryCount random draws.
        int attemptCount = 1000;
        org.apache.commons.math3.fraction.Fraction timeSignatureFr = timeSignature.toLibraryFraction();

        List<NoteEvent> pieceNotePitches = new ArrayList<>();
        for (var n : pieceNotes) {
            pieceNotePitches.add(new Pitch(NoteLetter.G, 4, null, n, false));
        }
        List<NoteEvent> pieceRestNotes = new ArrayList<>();
        for (var n : pieceRests) {
            pieceRestNotes.add(new TiedDuration(n, false));
        }
        // Pitches come before rests in allPieceNotes, so any index below pieceNotePitches.size()
        // selects a note.
        List<NoteEvent> allPieceNotes = new ArrayList<>();
        allPieceNotes.addAll(pieceNotePitches);
        allPieceNotes.addAll(pieceRestNotes);

        List<NoteEvent> bar = null;
        List<Integer> unknownNoteIndices = new ArrayList<>();
        for (int j = 1; j <= attemptCount; j++) {
            bar = new ArrayList<>();
            int tryCount = 1000;
            for (int i = 0; i < tryCount; i++) {
                // Tied duration can not follow tied duration
                int randomNoteIndex = (bar.size() == 0 || (bar.get(bar.size()-1) instanceof TiedDuration)) ? random.nextInt(pieceNotePitches.size()) : random.nextInt(pieceNotePitches.size() + pieceRestNotes.size());

                // Entries are the shared objects from allPieceNotes, so the same instance can sit
                // at several positions in the bar.
                NoteEvent nextPitch = allPieceNotes.get(randomNoteIndex);
                bar.add(nextPitch);

                // check if sum of note durations is correct
                org.apache.commons.math3.fraction.Fraction durationFr = org.apache.commons.math3.fraction.Fraction.ZERO;
                // The sum is recomputed over the whole bar after each draw. For example, in 3/4 a
                // quarter (1/4) followed by a half reaches 3/4 exactly, while a half followed by
                // another half (4/4) overshoots and the bar is discarded.
                for (var n : bar) {
                    durationFr = durationFr.add(n.getLength());
                }
                int result = durationFr.compareTo(timeSignatureFr);
                if (result < 0) {
                    continue;
                }
                if (result > 0) {
                    // An overshoot cannot be repaired by adding more notes, so the whole bar is
                    // dropped and the outer loop starts a new one.
                    bar = null; // try again
                    break;
                }
                // result == 0
                // found a bar that matches time signature

                // check if we found an answer for incomplete note, that exercise consists of complete barNotes
                unknownNoteIndices.clear();
                // Collects every position whose duration matches the answer list of the same kind,
                // pitches against barNotes and rests against barRests; for example, a bar of a
                // quarter then a half with barNotes [half] gives index 1.
                for (int k = 0; k < bar.size(); k++) {
                    NoteEvent barNote = bar.get(k);
                    if (barNote instanceof Pitch) {
                        Pitch p = (Pitch) barNote;
                        boolean found = false;
                        for (var n : barNotes) {
                            if (p.duration.equals(n)) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            // found our answer
                            unknownNoteIndices.add(k);
                        }
                    } else if (barNote instanceof TiedDuration) {
                        TiedDuration tiedDuration = (TiedDuration) barNote;
                        boolean found = false;
                        for (var n : barRests) {
                            if (tiedDuration.duration.equals(n)) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            // found our answer
                            unknownNoteIndices.add(k);
                        }
                    }
                }
                if (unknownNoteIndices.size() <= 0) {
                    // answer does not exist
                    bar = null; // wrong bar, try again
                }
                // Leaves the draw loop after an exact fit whether or not a position matched; bar
                // is null here only when no position matched.
                break;
            }
            // A null bar, from an overshoot or from no matching position, starts another attempt;
            // a non-null bar ends the search.
            if (bar == null) {
                continue;
            }
            break;
        }

        Measure measure = new Measure(timeSignature);
        measure.addAll(bar);

        List<QuestionState> choices = new ArrayList<>();
        // One matching position is picked at random to hide. The single QuestionState holds the
        // whole measure plus that index, so the question has exactly one choice, at index 0.
        int index = unknownNoteIndices.get(random.nextInt(unknownNoteIndices.size()));
        choices.add(new QuestionState(measure, index));

        String prompt = context.getString(R.string.exercise_activity_caption_complete_bar) + "\n";

        return new ExerciseAnswer(this, 0, clef, choices, prompt, "Complete bar");
    }

    @Override
    public NotationRow buildNotationView(Context context, ExerciseAnswer question) {
        QuestionState st = (QuestionState) question.getCorrectChoice();

        // Bars with more than five events use tighter spacing, 1.0 instead of 1.2.
        float spaceFactor = st.measure.notes.size() > 5 ? 1.0f : 1.2f;

        NotationBuilder notationBuilder = new NotationBuilder();
        notationBuilder.init(context, 1);
        {
            NotationStyle style = notationBuilder.row.config;
            style.showBounds = true;
            style.setLineSpacingFactor(spaceFactor);
        }

        notationBuilder.addClef(question.clef, 0);
        notationBuilder.addTimeSignature(st.measure.timeSignature, 0);

        int unknownNoteIndex = st.index;
        // Before an answer, the hidden position is drawn as a "?" text element; once answered, it
        // is drawn as a normal event in the accent color. Every other position is always drawn
        // normally.
        for (int i = 0; i < st.measure.notes.size(); i++) {
            boolean isHidden = i == unknownNoteIndex;
            if (question.answer == null && isHidden) {
                TextElement e = new TextElement(1.5f, "?");
                notationBuilder.row.addElement(e);
            } else {
                NotationElement notationElement = notationBuilder.addEvent(st.measure.notes.get(i), false, true);
                if (question.answer != null && isHidden) {
                    notationElement.setColorOverride(AppUtils.accentColor);
                }
            }
        }

        // A closing barline after the last event ends the single measure.
        BarlineElement barlineElement = new BarlineElement();
        notationBuilder.row.addElement(barlineElement);

        return notationBuilder.row;
    }

    @Override
    public AnswerMode getAnswerMode() {
        return AnswerMode.NOTATION_TO_BUTTONS;
    }
}
