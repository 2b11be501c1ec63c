/*
 * Shared base for the exercise editor screens. It inflates a common layout with a name field,
 * holds the edited DBExercise, and on Save runs the subclass's validateExercise, which writes the
 * editor's values into that exercise; it then stores the exercise through ExerciseRepository and
 * pops the back stack. The exercise comes from the fragment arguments on first creation and from
 * the saved state after recreation. When neither holds one, a new DBExercise gets the subclass's
 * default params. onCreate sets the exercise that onActivityCreated, onResume and saving all read.
 * openExerciseFragment picks the subclass for a training type, and isSupportedType accepts the
 * same twenty types, so the two must be changed together.
 */
package app.exercise2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.exercise.ExerciseRepository;
import app.ui.AppUtils;
import app.ui2.Analytics;
import exercise.Exercise;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import java.util.Locale;

public abstract class BaseExerciseEditFragment extends Fragment {

    /**
     * Key used both for the fragment arguments and for the saved instance state, so onCreate reads
     * the exercise the same way from either.
     */
    public static String SAVED_EXERCISE_KEY = "SAVED_INSTANCE_EXERCISE";
    /**
     * The exercise being edited; onCreate leaves it non-null. A null id means it has not been
     * stored yet, which makes saveExercise insert rather than update.
     */
    public DBExercise exercise = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses call this first and inflate their own option views into the returned layout.
        return inflater.inflate(R.layout.exercise_edit_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((EditText)getActivity().findViewById(R.id.exercise_edit_fragment_edit_name)).setText(exercise.getTitle());
        // Runs after onCreateView, so subclasses can show the option values they read from the
        // params there.
        refreshViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // On recreation the saved state wins over the arguments, because onSaveInstanceState has
        // copied the current edits into the saved exercise.
        if (savedInstanceState == null) {
            this.exercise = (DBExercise) getArguments().getSerializable(SAVED_EXERCISE_KEY);
        }
        else {
            this.exercise = (DBExercise) savedInstanceState.getSerializable(SAVED_EXERCISE_KEY);
        }

        // No exercise was passed, as when openExerciseFragment gets null, so the editor starts
        // from the subclass defaults.
        if (this.exercise == null) {
            this.exercise = new DBExercise();
            this.exercise.setParams(this.getDefaultParams());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from the activity out, so only Done and Cancel show.
        menu.clear();
        inflater.inflate(R.menu.done_cancel_menu, menu);
        MenuItem doneMenuItem = menu.findItem(R.id.menuitem_Done);
        doneMenuItem.setTitle(getActivity().getResources().getString(R.string.general_save));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.hideKeyboard(getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menuitem_Done) {
            // saveExercise leaves the screen only when validation passes; otherwise the editor
            // stays open with an alert.
            saveExercise();
            return true;
        }
        else if (item.getItemId() == R.id.menuitem_Cancel) {
            // Leaves without validating or writing anything to the repository.
            closeEditor();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The training type is stored as an enum ordinal and indexed back into values().
        // Subclasses set it in onCreateView, which runs before onResume. For
        // INTERVAL_NUMBERS_IDENT the screen is logged as
        // "ExerciseEditFragment_interval_numbers_ident"; Locale.ENGLISH keeps that lowercasing
        // independent of the device locale.
        Exercise.TrainingType tt = Exercise.TrainingType.values()[this.exercise.getTrainingType()];
        Analytics.getInstance(getContext()).logScreenView("ExerciseEditFragment_" + tt.name().toLowerCase(Locale.ENGLISH));
        getActivity().setTitle(getActivity().getResources().getString(R.string.exercise_edit_title));
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(tt.getTitle(getActivity()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Validation runs without error display only to copy the editor values into the exercise
        // before it is saved; its result and message are ignored, so whatever the subclass wrote
        // before returning is kept.
        StringBuffer msg = new StringBuffer();
        this.validateExercise(false, this.exercise, msg);
        outState.putSerializable(SAVED_EXERCISE_KEY, this.exercise);
    }

    /**
     * Validates the input of the editor and writes it into the given exercise.
         @return true if the exercise was accepted, false if there are errors (message inside sb)
     */
    protected abstract boolean validateExercise(boolean showError, DBExercise exercise, StringBuffer sb);
    
    /**
     * Returns the default parameters of a new exercise as a json string.
     */
    protected abstract String getDefaultParams();
    
    protected abstract void refreshViews();
    
    /**
     * Validates the editor, then inserts a new exercise, updates the stored one, or archives it
     * and inserts a copy, and finally returns to the previous screen.
     */
    private void saveExercise() {
        // The row as stored for this exercise, which becomes the archived row: onSaveInstanceState
        // may already have copied the editor contents into this.exercise.
        final DBExercise oldExercise = exercise.getId() == null ? null : ExerciseRepository.getInstance(getContext()).getStoredExercise(exercise.getId());
        StringBuffer msg = new StringBuffer();

        // The subclass writes its values into this.exercise here; on failure msg holds the text
        // shown in the alert.
        boolean valid = this.validateExercise(true,this.exercise, msg);
        if (!valid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setPositiveButton(getActivity().getResources().getString(R.string.general_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int which) {
                            ; // do nothing
                        }
                    });
            builder.setMessage(msg);
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        if (exercise.getId() == null) {
            ExerciseRepository.getInstance(getContext()).insertExercise(getActivity(), exercise);
            Toast.makeText(getActivity(), "Exercise created", Toast.LENGTH_LONG).show();
        } else {

            // Changed params on an exercise that already has results keep those results with the
            // old row: that row is archived and the edited exercise is inserted as a new one. For
            // example, changing the chosen intervals with three stored results gives one archived
            // row plus one new row, while a title-only change is a plain update.
            if (!this.exercise.getParams().equals(oldExercise.getParams())) {
                if(ExerciseRepository.getInstance(getContext()).getResultsForExercise(this.exercise.getId()).size() > 0) {
                    oldExercise.setArchived(1);
                    // The stored row keeps the id, so the update targets the existing row; the
                    // edited exercise's id is cleared, so the insert creates a new one.
                    exercise.setId(null);
                    ExerciseRepository.getInstance(getContext()).insertExercise(getActivity(), exercise);
                    ExerciseRepository.getInstance(getContext()).updateExercise(oldExercise);
                    Toast.makeText(getActivity(), "Exercise updated (results archived)", Toast.LENGTH_LONG).show();
                } else {
                    ExerciseRepository.getInstance(getContext()).updateExercise(exercise);
                    Toast.makeText(getActivity(), "Exercise updated", Toast.LENGTH_LONG).show();
                }
            } else {
                ExerciseRepository.getInstance(getContext()).updateExercise(exercise);
                Toast.makeText(getActivity(), "Exercise updated", Toast.LENGTH_LONG).show();
            }
        }
        // Reached only after a successful save; it returns to the screen that pushed this editor.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Subclasses call this from validateExercise. It reads the name field through getView(), so it
     * needs the fragment's view. It also marks the exercise as custom, in TRAIN play mode and not
     * archived.
     */
    protected void applyCommonFields(DBExercise exercise) {
        exercise.setTitle(((EditText)getView().findViewById(R.id.exercise_edit_fragment_edit_name)).getText().toString());
        exercise.setCustom(1);
        exercise.setPlayMode(Exercise.PlayMode.TRAIN.getValue());
        exercise.setArchived(0);
    }

    private void closeEditor() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Some editor classes serve two types and take the type in their constructor, for example
     * CustomChordIdentFragment for CHORDS_IDENT and CHORDS_PIANO.
     */
    public static void openExerciseFragment(FragmentActivity activity, DBExercise exercise, Exercise.TrainingType trainingType) {
        Fragment exerciseEditFragment;
        if (trainingType == Exercise.TrainingType.NOTES_IDENT) {
            exerciseEditFragment = new NoteIdentFragment();
        } else if (trainingType == Exercise.TrainingType.INTERVALS_IDENT) {
            exerciseEditFragment = new IntervalsIdentFragment();
        } else if (trainingType == Exercise.TrainingType.INTERVALS_CONSTRUCTION) {
            exerciseEditFragment = new IntervalsConstructionFragment();
        } else if (trainingType == Exercise.TrainingType.CHORDS_IDENT) {
            exerciseEditFragment = new CustomChordIdentFragment(trainingType);
        } else if (trainingType == Exercise.TrainingType.CHORDS_CONSTRUCTION) {
            exerciseEditFragment = new ChordsEditFragment(trainingType);
        } else if (trainingType == Exercise.TrainingType.SCALES_IDENT) {
            exerciseEditFragment = new ScalesIdentFragment(trainingType);
        } else if (trainingType == Exercise.TrainingType.NOTES_PIANO) {
            exerciseEditFragment = new NoteInstrumentIdentFragment();
        } else if (trainingType == Exercise.TrainingType.CHORDS_PIANO) {
            exerciseEditFragment = new CustomChordIdentFragment(trainingType);
        } else if (trainingType == Exercise.TrainingType.SCALES_PIANO) {
            exerciseEditFragment = new ScalesIdentFragment(trainingType);
        } else if (trainingType == Exercise.TrainingType.KEYSIG_IDENT) {
            exerciseEditFragment = new KeySigIdentFragment();
        } else if (trainingType == Exercise.TrainingType.INTERVAL_NUMBERS_IDENT) {
            exerciseEditFragment = new IntervalNumbersExerciseEditFragment();
        } else if (trainingType == Exercise.TrainingType.SEMITONES_AND_TONES) {
            exerciseEditFragment = new SemitonesAndTonesEditFragment();
        } else if (trainingType == Exercise.TrainingType.SCALE_INTERVALS) {
            exerciseEditFragment = new ScaleIntervalsFragment(trainingType);
        } else if (trainingType == Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC) {
            exerciseEditFragment = new ScaleIntervalsFragment(trainingType);
        } else if (trainingType == Exercise.TrainingType.CHORD_INTERVALS) {
            exerciseEditFragment = new CustomChordsFragment(trainingType);
        } else if (trainingType == Exercise.TrainingType.CHORD_INTERVALS_FROM_TONIC) {
            exerciseEditFragment = new CustomChordsFragment(trainingType);
        } else if (trainingType == Exercise.TrainingType.NOTE_LENGTHS_IDENT) {
            exerciseEditFragment = new NoteLengthIdentFragment(trainingType);
        } else if (trainingType == Exercise.TrainingType.COMPLETE_BAR) {
            exerciseEditFragment = new CompleteBarEditFragment();
        } else if (trainingType == Exercise.TrainingType.CHORD_DIATONIC_IDENT) {
            exerciseEditFragment = new DiatonicChordIdentFragment(trainingType);
        } else if (trainingType == Exercise.TrainingType.CHORD_DIATONIC_CONSTR) {
            exerciseEditFragment = new DiatonicChordIdentFragment(trainingType);
        } else {
            exerciseEditFragment = null;
        }

        // Fill the fragment with the exercise and open it
        Bundle args = new Bundle();
        // With no key in the arguments, onCreate creates a new exercise with default params.
        if (exercise != null) {
            args.putSerializable(SAVED_EXERCISE_KEY, exercise);
        }
        exerciseEditFragment.setArguments(args);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Replacing main_fragment and adding to the back stack lets both Back and the editor's
        // popBackStack return to the previous screen.
        transaction.replace(R.id.main_fragment, exerciseEditFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Returns true for the types that openExerciseFragment maps to an editor, and false for all
     * others.
     */
    public static boolean isSupportedType(Exercise.TrainingType trainingType) {
        switch(trainingType) {
            case NOTES_IDENT:
            case INTERVALS_IDENT:
            case CHORDS_IDENT:
            case SCALES_IDENT:
            case NOTES_PIANO:
            case CHORDS_PIANO:
            case SCALES_PIANO:
            case INTERVALS_CONSTRUCTION:
            case CHORDS_CONSTRUCTION:
            case KEYSIG_IDENT:
            case CHORD_DIATONIC_IDENT:
            case CHORD_DIATONIC_CONSTR:
            case SCALE_INTERVALS:
            case SCALE_INTERVALS_FROM_TONIC:
            case CHORD_INTERVALS:
            case CHORD_INTERVALS_FROM_TONIC:
            case INTERVAL_NUMBERS_IDENT:
            case NOTE_LENGTHS_IDENT:
            case COMPLETE_BAR:
            case SEMITONES_AND_TONES:
                return true;
            default:
                return false;
        }
    }
}
