package exercise;

import android.content.Context;

import com.calrilia.musictheory.R;

/**
 * Static holder for the label helper, reached through the Companion instance.
 */
public final class AccidentalLabels {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Maps maxAccid 0, 1, 2 or 3 to its label. Any other value throws, so callers must keep
         * the setting in that range.
         */
        public final String getAccidentalText(Context context, int maxAccid) {
            String res;
            if (maxAccid != 0) {
                if (maxAccid != 1) {
                    if (maxAccid == 2) {
                        res = context.getString(R.string.exercise_params_double_accidentals);
                        return res;
                    } else if (maxAccid == 3) {
                        res = context.getString(R.string.exercise_params_tripple_accidentals);
                        return res;
                    } else {
                        throw new RuntimeException("maxAccidental=" + maxAccid);
                    }
                } else {
                    res = context.getString(R.string.exercise_params_simple_accidentals);
                    return res;
                }
            } else {
                res = context.getString(R.string.exercise_params_no_accidentals);
                return res;
            }
        }
    }
}
