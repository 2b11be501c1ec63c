/*
 * Holds an exercise's staff settings: a list of clefs, plus how many ledger lines may appear below
 * and above the staff. It converts them to and from JSON keys that share a prefix chosen by the
 * caller. clefCodes and clefTypes are parallel arrays, and the same index links a short code to
 * its Clef in both fromJson and toJson. The describe methods build localized text from these
 * values.
 */
package exercise;

import android.content.Context;

import app.theory.Clef;
import com.calrilia.musictheory.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffParams implements Serializable {
    // clefs with a, b (ledger lines) - ranges
    public final List<Clef> clefs;
    public final int upperLedgerLines;
    public final int lowerLedgerLines;

    /**
     * Must stay index-aligned with clefTypes; both arrays hold ten entries.
     */
    private static final String[] clefCodes         = {"T",  "B",  "A", "BC", "BF", "FV", "M", "S", "TN", "SB"};
    private static final Clef[] clefTypes           = {Clef.TREBLE, Clef.BASS, Clef.ALTO, Clef.BARITONE_C, Clef.BARITONE_F, Clef.FRENCH_VIOLIN, Clef.MEZZO_SOPRANO, Clef.SOPRANO, Clef.TENOR, Clef.SUBBASS};

    /**
     * The argument order is lower first, then upper, while the fields are declared upper first.
     */
    public StaffParams(int lowerLedgerLines, int upperLedgerLines, List<Clef> clefs) {
        this.upperLedgerLines = upperLedgerLines;
        this.lowerLedgerLines = lowerLedgerLines;
        this.clefs = clefs;
    }

    /**
     * Wraps the varargs array with Arrays.asList, so the resulting list is fixed-size and backed
     * by that array.
     */
    public StaffParams(int lowerLedgerLines, int upperLedgerLines, Clef... clefs) {
        this(lowerLedgerLines, upperLedgerLines, Arrays.asList(clefs));
    }

    public static StaffParams fromJson(JSONObject root, String baseName) throws JSONException {
        // Keys are baseName plus "a" (lower ledger lines), "b" (upper ledger lines) and "c" (clef
        // codes). Any missing key throws JSONException.
        int a = root.getInt(baseName + "a");
        int b = root.getInt(baseName + "b");

        List<Clef> clefs = new ArrayList<>();
        JSONArray clefsArr = root.getJSONArray(baseName + "c");
        // Each code is matched against the whole table: unknown codes add nothing, and a repeated
        // code adds its clef again.
        for (int i = 0; i < clefsArr.length(); i++) {
            String s = clefsArr.getString(i);
            for (int j = 0; j < clefCodes.length; j++) {
                if (clefCodes[j].equals(s)) {
                    clefs.add(clefTypes[j]);
                }
            }
        }
        return new StaffParams(a, b, clefs);
    }

    /**
     * Clefs are written in table order rather than list order, and each matched clef is written
     * once. The method returns the whole root as a string, including any keys the caller had
     * already put there.
     */
    public String toJson(JSONObject root, String baseName) throws JSONException {
        root.put(baseName + "a", lowerLedgerLines);
        root.put(baseName + "b", upperLedgerLines);

        JSONArray clefsArr = new JSONArray();
        for (int j = 0; j < clefTypes.length; j++) {
            if (clefs.contains(clefTypes[j])) {
                clefsArr.put(clefCodes[j]);
            }
        }
        root.put(baseName + "c", clefsArr);
        return root.toString();
    }


    public String describeClefs(Context context) {
        String s = context.getResources().getString(R.string.exercise_params_clefs) + ": ";
        s += clefNames(context);
        return s;
    }

    public String clefNames(Context context) {
        int clefCount = clefs.size();
        if (clefCount == 0) {
            return "";
        }
        String s = "";
        for (var clef : clefs) {
            s += clef.getName(context) + ", ";
        }
        // Drops the trailing ", " after the last name, so "X, Y, " becomes "X, Y"; the empty case
        // returns earlier, so substring never receives a negative end.
        s = s.substring(0, s.length() - 2);
        return s;
    }

    public String describeLedgerLines(Context context) {
        // Equal counts give one combined phrase, and zero on both sides maps to the
        // no-ledger-lines text.
        if (lowerLedgerLines == upperLedgerLines) {
            if (lowerLedgerLines == 0) {
                return context.getResources().getString(R.string.exercise_params_no_ledger_lines);
            }
            return context.getResources().getString(R.string.exercise_params_upper_lower_ledger_lines_same, lowerLedgerLines);
        } else {
            // The questions draw upperLedgerLines above the staff and lowerLedgerLines below it.
            return context.getResources().getString(R.string.exercise_params_upper_lower_ledger_lines, upperLedgerLines, lowerLedgerLines);
        }
    }
}
