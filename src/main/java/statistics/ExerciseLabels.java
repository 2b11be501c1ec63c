/*
 * Builds a one-line label for an exercise loaded by id: its title and question text when a title
 * exists, otherwise its prompt and hint, joined by the given separator.
 */
package statistics;

import android.content.Context;

import app.exercise.ExerciseRepository;

import exercise.Exercise;

public class ExerciseLabels {

    public static String buildTitle(Context context, long exerciseId, String separator) {
        ExerciseRepository repository = ExerciseRepository.getInstance(context);
        Exercise exercise = Exercise.create(context, repository.getExercise(exerciseId));
        String title = exercise.getTitle(context);
        String text;
        // A null title and an empty title both fall back to prompt plus hint.
        if (title != null && title.length() != 0) {
            text = title + separator + exercise.getQuestionText(context, false);
        } else {
            text = exercise.getPrompt(context, true) + separator + exercise.getHint(context, false);
        }
        return text;
    }

}
