/*
 * Reports training start and finish to analytics and, when a session finishes, leaves the exercise
 * screen. With no saved result the screen is simply popped. Otherwise it is replaced by a result
 * screen opened on the stored result's id.
 */
package exercise2;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui2.Analytics;

import exercise.Exercise;

import statistics.TrainingResultFragment;

import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExerciseResult;

import java.util.HashMap;
import java.util.Map;

public class ExerciseTracking {

    /**
     * The host activity must be an AppCompatActivity with an action bar and also a MainActivity,
     * because of the casts at the start and end. qNo up to 3 is logged as a short session: 3
     * answered questions gives the short event, and 4 gives the normal one. An exercise of the day
     * also logs the number of questions answered.
     */
    public static void showResults(Fragment fragment, Exercise exercise,
                                           DBExerciseResult dbResult, int qNo) {
        ((AppCompatActivity)fragment.getActivity()).getSupportActionBar().show();
        boolean noResults = false;
        if( dbResult == null)
            noResults = true;

        Exercise.TrainingType trainingType = exercise.getTrainingType();
        Map<String, String> typeProperties = new HashMap<>();
        typeProperties.put("Type", trainingType.name());
        if (qNo <= 3) {
            Analytics.getInstance(fragment.getContext()).logEventWithParams("Training finished (short)", typeProperties);
        } else {
            Analytics.getInstance(fragment.getContext()).logEventWithParams("Training finished", typeProperties);
        }
        if (exercise.getExercise().getExerciseOfTheDay() != null) {
            Map<String, String> answeredProperties = new HashMap<>();
            answeredProperties.put("Questions answered", "" + qNo);
            Analytics.getInstance(fragment.getContext()).logEventWithParams("Exercise of the day finished", answeredProperties);
        }

        // show results
        if(noResults) {
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        } else {
            Fragment resultFragment = new TrainingResultFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("PARAM_RESULT_ID", dbResult.getId());
            resultFragment.setArguments(bundle);
            // The exercise screen is popped first so that back from the results skips it.
            fragment.getActivity().getSupportFragmentManager().popBackStack(); // pop ExerciseFragment
            FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
            String fragmentName = "TrainingResultFragment";
            ft.replace(R.id.main_fragment, resultFragment, fragmentName);
            ft.addToBackStack(null);
            ft.commit();
        }
        ((MainActivity)fragment.getActivity()).refreshAdBanner();
        Analytics.getInstance(fragment.getContext()).updateUserProperties(fragment.getContext());
    }

    /**
     * Logs the training type alone and joined to the exercise parameters with "|". For example,
     * type INTERVALS_IDENT with params p gives "INTERVALS_IDENT|p".
     */
    public static void logTrainingStart(Context context, Exercise exercise) {
        String trType = exercise.getTrainingType().name();
        String paramsWithTrType = trType + "|" + exercise.getExercise().getParams();
        Bundle bundle = new Bundle();
        bundle.putString("training_type", trType);
        bundle.putString("params_with_tr_type", paramsWithTrType);
        Analytics.getInstance(context).logEvent("training_start", bundle);
    }


}
