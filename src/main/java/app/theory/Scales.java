/*
 * Builds the catalogue of scales when the class initialises: each parent scale is declared as
 * intervals above its root, and the static block derives every mode from a parent and registers
 * it. Registration fills the name maps with Android string resource ids, the key map, the all list
 * and one list per family, and modesByScale then maps nine parents to their mode lists. Scale
 * reads these maps for names and keys, so they must be complete before any lookup, which class
 * initialisation ensures.
 */
package app.theory;

import static app.theory.Interval.*;

import com.calrilia.musictheory.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Scales
{
    /**
     * Semitones above the root are 2, 4, 5, 7, 9 and 11, which getStepSizes(true) turns into the
     * steps 2,2,1,2,2,2,1.
     */
    public static final Scale major =  new Scale(intervalsOf(MAJOR_SECOND, MAJOR_THIRD, PERFECT_FOURTH, PERFECT_FIFTH, MAJOR_SIXTH, MAJOR_SEVENTH));
    public static final Scale melodicMinor = new Scale(intervalsOf(MAJOR_SECOND, MINOR_THIRD, PERFECT_FOURTH, PERFECT_FIFTH, MAJOR_SIXTH, MAJOR_SEVENTH));
    public static final Scale harmonicMinor = new Scale(intervalsOf(MAJOR_SECOND, MINOR_THIRD, PERFECT_FOURTH, PERFECT_FIFTH, MINOR_SIXTH, MAJOR_SEVENTH));
    public static final Scale harmonicMajor = new Scale(intervalsOf(MAJOR_SECOND, MAJOR_THIRD, PERFECT_FOURTH, PERFECT_FIFTH, MINOR_SIXTH, MAJOR_SEVENTH));
    public static final Scale neapolitan = new Scale(intervalsOf(MINOR_SECOND, MINOR_THIRD, PERFECT_FOURTH, PERFECT_FIFTH, MAJOR_SIXTH, MAJOR_SEVENTH));
    public static final Scale neapolitanMinor = new Scale(intervalsOf(MINOR_SECOND, MINOR_THIRD, PERFECT_FOURTH, PERFECT_FIFTH, MINOR_SIXTH, MAJOR_SEVENTH));
    public static final Scale doubleHarmonic = new Scale(intervalsOf(MINOR_SECOND, MAJOR_THIRD, PERFECT_FOURTH, PERFECT_FIFTH, MINOR_SIXTH, MAJOR_SEVENTH));
    public static final Scale hungarian = new Scale(intervalsOf(AUGMENTED_SECOND, MAJOR_THIRD, AUGMENTED_FOURTH, PERFECT_FIFTH, MAJOR_SIXTH, MINOR_SEVENTH));
    /**
     * Four intervals, so with the root it has five degrees and five modes are registered below.
     */
    public static final Scale majorPentatonic = new Scale(intervalsOf(MAJOR_SECOND, MAJOR_THIRD, PERFECT_FIFTH, MAJOR_SIXTH));
    /**
     * Semitones 2, 4, 6, 8, 10: every step is two semitones.
     */
    public static final Scale wholeTone = new Scale(intervalsOf(MAJOR_SECOND, MAJOR_THIRD, AUGMENTED_FOURTH, MINOR_SIXTH, MINOR_SEVENTH));
    /**
     * Semitones 2, 3, 5, 6, 8, 9, 11, giving alternating steps of 2 and 1.
     */
    public static final Scale wholeToneHalfTone = new Scale(intervalsOf(MAJOR_SECOND, MINOR_THIRD, PERFECT_FOURTH, AUGMENTED_FOURTH, MINOR_SIXTH, MAJOR_SIXTH, MAJOR_SEVENTH));


    /**
     * Maps each registered mode, by interval equality, to its short name resource id; public,
     * unlike the long-name map.
     */
    public static final HashMap<Scale, Integer> shortNames = new HashMap<>();
    static final HashMap<Scale, Integer> longNames = new HashMap<>();
    /**
     * Holds a key only for scales registered with a non-null key: the first mode of each family
     * and wholeToneHalfTone.
     */
    static final HashMap<Scale, String> keys = new HashMap<>();
    /**
     * Every registered mode in registration order, families following the order of the static
     * block.
     */
    public static final List<Scale> all = new ArrayList<>();

    /**
     * Each family list holds modes in call order, so index i is mode i + 1, which
     * Scale.getDisplayName relies on for index 5.
     */
    public static final List<Scale> majorModes = new ArrayList<>();
    public static final List<Scale> melodicMinorModes = new ArrayList<>();
    public static final List<Scale> harmonicMinorModes = new ArrayList<>();
    public static final List<Scale> harmonicMajorModes = new ArrayList<>();
    public static final List<Scale> neapolitanModes = new ArrayList<>();
    public static final List<Scale> neapolitanMinorModes = new ArrayList<>();
    public static final List<Scale> doubleHarmonicModes = new ArrayList<>();
    public static final List<Scale> hungarianModes = new ArrayList<>();
    public static final List<Scale> majorPentatonicModes = new ArrayList<>();
    public static final List<Scale> wholeToneModes = new ArrayList<>();

    /**
     * Only the nine parents put at the end of the static block have entries; wholeTone and
     * wholeToneHalfTone give null.
     */
    public static final Map<Scale, List<Scale>> modesByScale = new HashMap<>();


    /**
     * Runs after the field initialisers above because static initialisation follows source order;
     * the maps and lists must exist before registerMode writes to them.
     */
    static
    {
        // Mode 1 skips rotation, so the registered scale equals major itself.
        registerMode(majorModes, major, 1, R.string.scale_major_1, R.string.scale_major_1, "major");
        addMode(majorModes, major, 2, R.string.scale_major_2, R.string.scale_major_2);
        addMode(majorModes, major, 3, R.string.scale_major_3, R.string.scale_major_3);
        addMode(majorModes, major, 4, R.string.scale_major_4, R.string.scale_major_4);
        addMode(majorModes, major, 5, R.string.scale_major_5, R.string.scale_major_5);
        // Mode 6 has a separate long name; Scale.getDisplayName shows its own string for this mode
        // instead.
        addMode(majorModes, major, 6, R.string.scale_major_6_long, R.string.scale_major_6);
        addMode(majorModes, major, 7, R.string.scale_major_7, R.string.scale_major_7);

        registerMode(melodicMinorModes, melodicMinor, 1, R.string.scale_mel_minor_1_long, R.string.scale_mel_minor_1, "melodic_minor");
        addMode(melodicMinorModes, melodicMinor, 2, R.string.scale_mel_minor_2, R.string.scale_mel_minor_2);
        addMode(melodicMinorModes, melodicMinor, 3, R.string.scale_mel_minor_3, R.string.scale_mel_minor_3);
        addMode(melodicMinorModes, melodicMinor, 4, R.string.scale_mel_minor_4, R.string.scale_mel_minor_4);
        addMode(melodicMinorModes, melodicMinor, 5, R.string.scale_mel_minor_5, R.string.scale_mel_minor_5);
        addMode(melodicMinorModes, melodicMinor, 6, R.string.scale_mel_minor_6, R.string.scale_mel_minor_6);
        addMode(melodicMinorModes, melodicMinor, 7, R.string.scale_mel_minor_7, R.string.scale_mel_minor_7);

        registerMode(harmonicMinorModes, harmonicMinor, 1, R.string.scale_harm_minor_1_long, R.string.scale_harm_minor_1, "harmonic_minor");
        addMode(harmonicMinorModes, harmonicMinor, 2, R.string.scale_harm_minor_2, R.string.scale_harm_minor_2);
        addMode(harmonicMinorModes, harmonicMinor, 3, R.string.scale_harm_minor_3, R.string.scale_harm_minor_3);
        addMode(harmonicMinorModes, harmonicMinor, 4, R.string.scale_harm_minor_4, R.string.scale_harm_minor_4);
        addMode(harmonicMinorModes, harmonicMinor, 5, R.string.scale_harm_minor_5, R.string.scale_harm_minor_5);
        addMode(harmonicMinorModes, harmonicMinor, 6, R.string.scale_harm_minor_6, R.string.scale_harm_minor_6);
        addMode(harmonicMinorModes, harmonicMinor, 7, R.string.scale_harm_minor_7, R.string.scale_harm_minor_7);

        registerMode(harmonicMajorModes, harmonicMajor, 1, R.string.scale_harm_major_1_long, R.string.scale_harm_major_1, "harmonic_major");
        addMode(harmonicMajorModes, harmonicMajor, 2, R.string.scale_harm_major_2, R.string.scale_harm_major_2);
        addMode(harmonicMajorModes, harmonicMajor, 3, R.string.scale_harm_major_3, R.string.scale_harm_major_3);
        addMode(harmonicMajorModes, harmonicMajor, 4, R.string.scale_harm_major_4, R.string.scale_harm_major_4);
        addMode(harmonicMajorModes, harmonicMajor, 5, R.string.scale_harm_major_5, R.string.scale_harm_major_5);
        addMode(harmonicMajorModes, harmonicMajor, 6, R.string.scale_harm_major_6, R.string.scale_harm_major_6);
        addMode(harmonicMajorModes, harmonicMajor, 7, R.string.scale_harm_major_7, R.string.scale_harm_major_7);

        registerMode(neapolitanModes, neapolitan, 1, R.string.scale_neapolitan_1, R.string.scale_neapolitan_1, "neapolitan");
        addMode(neapolitanModes, neapolitan, 2, R.string.scale_neapolitan_2, R.string.scale_neapolitan_2);
        addMode(neapolitanModes, neapolitan, 3, R.string.scale_neapolitan_3_long, R.string.scale_neapolitan_3);
        addMode(neapolitanModes, neapolitan, 4, R.string.scale_neapolitan_4, R.string.scale_neapolitan_4);
        addMode(neapolitanModes, neapolitan, 5, R.string.scale_neapolitan_5, R.string.scale_neapolitan_5);
        addMode(neapolitanModes, neapolitan, 6, R.string.scale_neapolitan_6, R.string.scale_neapolitan_6);
        addMode(neapolitanModes, neapolitan, 7, R.string.scale_neapolitan_7, R.string.scale_neapolitan_7);

        registerMode(neapolitanMinorModes, neapolitanMinor, 1, R.string.scale_neapolitan_min_1_long, R.string.scale_neapolitan_min_1, "neapolitan_minor");
        addMode(neapolitanMinorModes, neapolitanMinor, 2, R.string.scale_neapolitan_min_2, R.string.scale_neapolitan_min_2);
        addMode(neapolitanMinorModes, neapolitanMinor, 3, R.string.scale_neapolitan_min_3_long, R.string.scale_neapolitan_min_3);
        addMode(neapolitanMinorModes, neapolitanMinor, 4, R.string.scale_neapolitan_min_4, R.string.scale_neapolitan_min_4);
        addMode(neapolitanMinorModes, neapolitanMinor, 5, R.string.scale_neapolitan_min_5_long, R.string.scale_neapolitan_min_5);
        addMode(neapolitanMinorModes, neapolitanMinor, 6, R.string.scale_neapolitan_min_6, R.string.scale_neapolitan_min_6);
        addMode(neapolitanMinorModes, neapolitanMinor, 7, R.string.scale_neapolitan_min_7, R.string.scale_neapolitan_min_7);

        registerMode(doubleHarmonicModes, doubleHarmonic, 1, R.string.scale_double_harm_1_long, R.string.scale_double_harm_1, "double_harmonic_major");
        addMode(doubleHarmonicModes, doubleHarmonic, 2, R.string.scale_double_harm_2, R.string.scale_double_harm_2);
        addMode(doubleHarmonicModes, doubleHarmonic, 3, R.string.scale_double_harm_3, R.string.scale_double_harm_3);
        addMode(doubleHarmonicModes, doubleHarmonic, 4, R.string.scale_double_harm_4_long, R.string.scale_double_harm_4);
        addMode(doubleHarmonicModes, doubleHarmonic, 5, R.string.scale_double_harm_5, R.string.scale_double_harm_5);
        addMode(doubleHarmonicModes, doubleHarmonic, 6, R.string.scale_double_harm_6_long, R.string.scale_double_harm_6);
        addMode(doubleHarmonicModes, doubleHarmonic, 7, R.string.scale_double_harm_7, R.string.scale_double_harm_7);

        registerMode(hungarianModes, hungarian, 1, R.string.scale_hungarian_1, R.string.scale_hungarian_1, "hungarian");
        addMode(hungarianModes, hungarian, 2, R.string.scale_hungarian_2, R.string.scale_hungarian_2);
        addMode(hungarianModes, hungarian, 3, R.string.scale_hungarian_3_long, R.string.scale_hungarian_3);
        addMode(hungarianModes, hungarian, 4, R.string.scale_hungarian_4, R.string.scale_hungarian_4);
        addMode(hungarianModes, hungarian, 5, R.string.scale_hungarian_5_long, R.string.scale_hungarian_5);
        addMode(hungarianModes, hungarian, 6, R.string.scale_hungarian_6, R.string.scale_hungarian_6);
        addMode(hungarianModes, hungarian, 7, R.string.scale_hungarian_7_long, R.string.scale_hungarian_7);

        registerMode(majorPentatonicModes, majorPentatonic, 1, R.string.scale_pentatonic_1_long, R.string.scale_pentatonic_1, "major_pentatonic");
        addMode(majorPentatonicModes, majorPentatonic, 2, R.string.scale_pentatonic_2_long, R.string.scale_pentatonic_2);
        addMode(majorPentatonicModes, majorPentatonic, 3, R.string.scale_pentatonic_3, R.string.scale_pentatonic_3);
        addMode(majorPentatonicModes, majorPentatonic, 4, R.string.scale_pentatonic_4, R.string.scale_pentatonic_4);
        addMode(majorPentatonicModes, majorPentatonic, 5, R.string.scale_pentatonic_5_long, R.string.scale_pentatonic_5);

        // The two symmetric scales share wholeToneModes; both are registered as mode 1 with their
        // own keys, and only wholeToneHalfTone adds a second mode.
        registerMode(wholeToneModes, wholeTone, 1, R.string.scale_whole_tone_1, R.string.scale_whole_tone_1, "wholetone");
        registerMode(wholeToneModes, wholeToneHalfTone, 1, R.string.scale_whole_tone_2, R.string.scale_whole_tone_2, "wholetone_halftone");
        addMode(wholeToneModes, wholeToneHalfTone, 2, R.string.scale_whole_tone_3, R.string.scale_whole_tone_3);

        modesByScale.put(major, majorModes);
        modesByScale.put(melodicMinor, melodicMinorModes);
        modesByScale.put(harmonicMinor, harmonicMinorModes);
        modesByScale.put(harmonicMajor, harmonicMajorModes);
        modesByScale.put(neapolitan, neapolitanModes);
        modesByScale.put(neapolitanMinor, neapolitanMinorModes);
        modesByScale.put(doubleHarmonic, doubleHarmonicModes);
        modesByScale.put(hungarian, hungarianModes);
        modesByScale.put(majorPentatonic, majorPentatonicModes);
    }

    private static void registerMode(List<Scale> modes, Scale scale, int mode, Integer longName, Integer name, String key)
    {
        // Unison is included at index 0 so the root is a degree that takes part in the rotation.
        List<Interval> pool = scale.getIntervals(true);
        // rotate the degrees so that the requested mode's degree becomes the root
        for(int i = 1; i < mode; i ++)
        {
            // Each pass moves the lowest degree to the end after moveSteps(1), so mode n takes n −
            // 1 passes and pool.get(0) becomes the new root.
            Interval take = pool.remove(0);
            pool.add(take.moveSteps(1));
        }
        List<Interval> intervals = new ArrayList<>();
        // Index 0 is the new root and is left out, matching Scale's implicit-root form.
        for(int i  = 1; i < pool.size(); i ++)
        {
            // Both differences are measured from the new root; for major mode 2 the third degree
            // gives semitonesDiff 4 − 2 = 2.
            int numberDiff = pool.get(i).number.ordinal() - pool.get(0).number.ordinal();
            int semitonesDiff = pool.get(i).getSemitones() - pool.get(0).getSemitones();
            // numberDiff is used directly as an index into IntervalNumber.values(), so a negative
            // or too large difference throws.
            intervals.add(Interval.fromSemitones(IntervalNumber.values()[numberDiff], semitonesDiff, Interval.Direction.ASCENDING));
        }
        Scale modeScale =  new Scale(intervals.toArray(new Interval[intervals.size()]));


        // Any duplicate here throws inside static initialisation, which surfaces as
        // ExceptionInInitializerError on first use of Scales.
        if( shortNames.containsKey(modeScale)) throw new RuntimeException("duplicat scale: "+modeScale);
        // Short and long ids are checked only against their own map, so one id may serve as both
        // names of a mode.
        for (Integer existing : shortNames.values()) if (existing.equals(name)) throw new RuntimeException("duplicat scale name: "+name);
        for (Integer existing : longNames.values()) if (existing.equals(longName)) throw new RuntimeException("duplicat scale longName: "+longName);
        shortNames.put(modeScale, name);
        longNames.put(modeScale, longName);
        // addMode passes null, leaving the mode without a key.
        if (key != null) keys.put(modeScale, key);
        all.add(modeScale);
        // Appending last keeps all and the family list aligned with call order.
        modes.add(modeScale);

    }
    private static void addMode(List<Scale> modes, Scale scale, int mode, Integer longName, Integer name)
    {
        // Same as registerMode with no key, so getKey returns null for these modes.
        registerMode(modes, scale, mode, longName, name, null);
    }

    private static Interval[] intervalsOf(Interval ... input)
    {
        // The varargs array is returned as built; Scale's constructor copies it into its own
        // array.
        return input;
    }
}
