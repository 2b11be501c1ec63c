/*
 * Turns a maximum-accidental setting into a localized label for exercise descriptions, reached
 * through a single companion instance as AccidentalLabels.Companion.getAccidentalText.
 */
package exercise;

import android.content.Context;

import com.calrilia.musictheory.R;

public final class AccidentalLabels {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Accepts only 0 to 3: 0 gives the no-accidentals string, 1 simple, 2 double and 3 triple.
         * Any other value, such as 4 or -1, throws a RuntimeException naming the value.
         */
        public final String getAccidentalText(Context context, int maxAccid) {
            if (maxAccid != 0) {
                if (maxAccid != 1) {
                    if (maxAccid == 2) {
                        return context.getString(R.string.exercise_params_double_accidentals);
                    } else if (maxAccid == 3) {
                        return context.getString(R.string.exercise_params_tripple_accidentals);
                    } else {
                        throw new RuntimeException("maxAccidental=" + maxAccid);
                    }
                } else {
                    return context.getString(R.string.exercise_params_simple_accidentals);
                }
            } else {
                return context.getString(R.string.exercise_params_no_accidentals);
            }
        }
    }
}
