/*
 * Maps music elements to glyphs of a bundled font. The get methods turn a clef letter and octave,
 * a duration or a single digit into a GlyphType. getCodepoint turns a GlyphType into the
 * one-character string drawn with the typeface. Two static tables give each clef, note head, rest,
 * accidental and the ledger line an extent and an anchor in font units. The typeface is loaded
 * lazily from the app assets and cached in a static field shared by every caller, and the tables
 * are filled once by the static initializer and read by NotationStyle.getGlyphBounds, which scales
 * them by a quarter of the staff space.
 */
package com.calrilia.notationlib;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import app.theory.DurationType;
import app.theory.Clef.ClefLetter;

public class NotationGlyphs implements Serializable {
    /**
     * Static and shared by all instances; null until getTypeface first runs, and public, so code
     * reading it directly can see null.
     */
    public static transient Typeface typeface;

    /**
     * Per-glyph sizes in font units; getGlyphBounds multiplies them by staffSpace / 4, using x as
     * the right edge and y, negated, as the top edge.
     */
    static transient Map<GlyphType, PointF> glyphExtents = new HashMap<>();
    /**
     * Per-glyph offsets in the same units; x becomes the left edge and y, negated, the bottom
     * edge, so CLEF_G's y of -2.632 puts its bottom 2.632 units below the drawing point.
     */
    static transient Map<GlyphType, PointF> glyphAnchors = new HashMap<>();

// -----------------------------------------------------------------------------
// region NotationGlyphs

    public static Typeface getTypeface(Context context) {
        // Loads the font only on first use; later calls ignore their context and return the cached
        // object, so the typeface comes from the assets of whichever context called first.
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Bravura.otf");

        return typeface;
    }
// endregion

// -----------------------------------------------------------------------------
// region NotationGlyph
    public enum GlyphType {
        /**
         * Clef glyphs; CLEF_G_SUB is what getClef returns for a G clef one octave down.
         */
        CLEF_G,
        CLEF_F,
        CLEF_C,
        CLEF_G_SUB,

        NOTE_HEAD,
        NOTE_HEAD_HALF,
        NOTE_HEAD_WHOLE,
        NOTE_HEAD_BREVE,

        REST_LARGE,
        REST_LONG,
        REST_BREVE,
        REST_WHOLE,
        REST_HALF,
        REST_QUARTER,
        REST_EIGHTH,
        REST_SIXTEENTH,
        REST_THIRTYSECOND,

        /**
         * Flags and the time signature digits appear only in getCodepoint; the static tables have
         * no extent or anchor entries for them.
         */
        FLAG_UP1,
        FLAG_UP2,
        FLAG_UP3,
        FLAG_DOWN1,
        FLAG_DOWN2,
        FLAG_DOWN3,

        LEDGER_LINE,

        ACCIDENTAL_NATURAL,
        ACCIDENTAL_SHARP,
        ACCIDENTAL_FLAT,
        ACCIDENTAL_DOUBLE_SHARP,
        ACCIDENTAL_DOUBLE_FLAT,
        ACCIDENTAL_TRIPPLE_SHARP,
        ACCIDENTAL_TRIPPLE_FLAT,

        /**
         * Single digits only; getTimeSignature maps the ints 1 to 9 onto these.
         */
        TIME_SIGNATURE_1,
        TIME_SIGNATURE_2,
        TIME_SIGNATURE_3,
        TIME_SIGNATURE_4,
        TIME_SIGNATURE_5,
        TIME_SIGNATURE_6,
        TIME_SIGNATURE_7,
        TIME_SIGNATURE_8,
        TIME_SIGNATURE_9,
    }

    /**
     * Only octave 0 with G, F or C and octave -1 with G have glyphs; any other pairing, such as an
     * F clef at -1 or any clef at octave 1, falls through to null, so callers must handle null.
     */
    public static GlyphType getClef(ClefLetter clef, int octave) {
        if (octave == 0)
            switch (clef) {
                case G:
                    return GlyphType.CLEF_G;
                case F:
                    return GlyphType.CLEF_F;
                case C:
                    return GlyphType.CLEF_C;

            }
        else if (octave == -1)
            switch (clef) {
                case G:
                    return GlyphType.CLEF_G_SUB;
            }

        return null;
    }

    /**
     * Returns the rest glyph for the duration; a DurationType not listed in the switch gets null,
     * while a null duration throws at the switch instead of returning null.
     */
    public static GlyphType getRest(DurationType duration) {

        switch (duration) {

            case LARGE:
                return GlyphType.REST_LARGE;
            case LONG:
                return GlyphType.REST_LONG;
            case BREVE:
                return GlyphType.REST_BREVE;
            case WHOLE:
                return GlyphType.REST_WHOLE;
            case HALF:
                return GlyphType.REST_HALF;
            case QUARTER:
                return GlyphType.REST_QUARTER;
            case EIGHTH:
                return GlyphType.REST_EIGHTH;
            case SIXTEENTH:
                return GlyphType.REST_SIXTEENTH;
            case THIRTYSECOND:
                return GlyphType.REST_THIRTYSECOND;
        }

        return null;
    }

    /**
     * Maps one digit to its glyph; 0, negatives and multi-digit values such as 12 get null, so a
     * two-digit number needs one call per digit.
     */
    public static GlyphType getTimeSignature(int time) {

        switch (time) {
            case 1:
                return GlyphType.TIME_SIGNATURE_1;
            case 2:
                return GlyphType.TIME_SIGNATURE_2;
            case 3:
                return GlyphType.TIME_SIGNATURE_3;
            case 4:
                return GlyphType.TIME_SIGNATURE_4;
            case 5:
                return GlyphType.TIME_SIGNATURE_5;
            case 6:
                return GlyphType.TIME_SIGNATURE_6;
            case 7:
                return GlyphType.TIME_SIGNATURE_7;
            case 8:
                return GlyphType.TIME_SIGNATURE_8;
            case 9:
                return GlyphType.TIME_SIGNATURE_9;
        }

        return null;
    }

    static {
        // Runs once when the class is initialized, so both tables are full before getGlyphBounds
        // can read them. With staffSpace 40 (multiplier 10) CLEF_G gives left 0, right 26.84, top
        // -43.92 and bottom 26.32.
        glyphExtents.put(GlyphType.CLEF_G, new PointF(2.684f, 4.392f));
        glyphAnchors.put(GlyphType.CLEF_G, new PointF(0, -2.632f));

        glyphExtents.put(GlyphType.CLEF_F, new PointF(2.736f, 1.048f));
        glyphAnchors.put(GlyphType.CLEF_F, new PointF(-0.02f, -2.54f));

        glyphExtents.put(GlyphType.CLEF_C, new PointF(2.796f, 2.024f));
        glyphAnchors.put(GlyphType.CLEF_C, new PointF(0f, -2.024f));

        // Same extent as CLEF_G but a larger negative anchor y, so the bounds reach 3.512 units
        // below the drawing point instead of 2.632.
        glyphExtents.put(GlyphType.CLEF_G_SUB, new PointF(2.684f, 4.392f));
        glyphAnchors.put(GlyphType.CLEF_G_SUB, new PointF(0f, -3.512f));

        glyphExtents.put(GlyphType.NOTE_HEAD, new PointF(1.180f, 0.5f));
        glyphAnchors.put(GlyphType.NOTE_HEAD, new PointF(0f, -0.5f));

        glyphExtents.put(GlyphType.NOTE_HEAD_HALF, new PointF(1.180f, 0.5f));
        glyphAnchors.put(GlyphType.NOTE_HEAD_HALF, new PointF(0f, -0.5f));

        glyphExtents.put(GlyphType.NOTE_HEAD_WHOLE, new PointF(1.688f, 0.5f));
        glyphAnchors.put(GlyphType.NOTE_HEAD_WHOLE, new PointF(0f, -0.5f));

        glyphExtents.put(GlyphType.NOTE_HEAD_BREVE, new PointF(2.396f, 0.62f));
        glyphAnchors.put(GlyphType.NOTE_HEAD_BREVE, new PointF(0f, -0.62f));

        glyphExtents.put(GlyphType.REST_LARGE, new PointF(1.524f, 1));
        glyphAnchors.put(GlyphType.REST_LARGE, new PointF(0f, -0.996f));

        glyphExtents.put(GlyphType.REST_LONG, new PointF(0.5f, 1));
        glyphAnchors.put(GlyphType.REST_LONG, new PointF(0f, -0.996f));

        glyphExtents.put(GlyphType.REST_BREVE, new PointF(0.5f, 1));
        // Zero anchor, so the bounds start exactly at the drawing point on the left and end at its
        // level at the bottom.
        glyphAnchors.put(GlyphType.REST_BREVE, new PointF(0f, 0f));

        glyphExtents.put(GlyphType.REST_WHOLE, new PointF(1.128f, 0.036f));
        glyphAnchors.put(GlyphType.REST_WHOLE, new PointF(0f, -0.54f));

        glyphExtents.put(GlyphType.REST_HALF, new PointF(1.128f, 0.568f));
        glyphAnchors.put(GlyphType.REST_HALF, new PointF(0f, -0.008f));

        glyphExtents.put(GlyphType.REST_QUARTER, new PointF(1.080f, 1.492f));
        glyphAnchors.put(GlyphType.REST_QUARTER, new PointF(0.004f, -1.5f));

        glyphExtents.put(GlyphType.REST_EIGHTH, new PointF(0.988f, 0.696f));
        glyphAnchors.put(GlyphType.REST_EIGHTH, new PointF(0f, -1.004f));

        glyphExtents.put(GlyphType.REST_SIXTEENTH, new PointF(1.280f, 0.716f));
        glyphAnchors.put(GlyphType.REST_SIXTEENTH, new PointF(0f, -2));

        glyphExtents.put(GlyphType.REST_THIRTYSECOND, new PointF(1.452f, 1.704f));
        glyphAnchors.put(GlyphType.REST_THIRTYSECOND, new PointF(0f, -2));

        glyphExtents.put(GlyphType.LEDGER_LINE, new PointF(1.648f, 0.08f));
        // A negative anchor x puts the left edge left of the drawing point: with multiplier 10 the
        // left edge is -3.2 and the right 16.48.
        glyphAnchors.put(GlyphType.LEDGER_LINE, new PointF(-0.32f, -0.08f));

        glyphExtents.put(GlyphType.ACCIDENTAL_NATURAL, new PointF(0.672f, 1.364f));
        glyphAnchors.put(GlyphType.ACCIDENTAL_NATURAL, new PointF(0, -1.34f));

        glyphExtents.put(GlyphType.ACCIDENTAL_SHARP, new PointF(0.996f, 1.4f));
        glyphAnchors.put(GlyphType.ACCIDENTAL_SHARP, new PointF(0, -1.392f));

        glyphExtents.put(GlyphType.ACCIDENTAL_FLAT, new PointF(0.904f, 1.756f));
        glyphAnchors.put(GlyphType.ACCIDENTAL_FLAT, new PointF(0, -0.700f));

        glyphExtents.put(GlyphType.ACCIDENTAL_DOUBLE_SHARP, new PointF(0.988f, 0.508f));
        glyphAnchors.put(GlyphType.ACCIDENTAL_DOUBLE_SHARP, new PointF(0, -0.5f));

        glyphExtents.put(GlyphType.ACCIDENTAL_DOUBLE_FLAT, new PointF(1.644f, 1.748f));
        glyphAnchors.put(GlyphType.ACCIDENTAL_DOUBLE_FLAT, new PointF(0, -0.7f));

        glyphExtents.put(GlyphType.ACCIDENTAL_TRIPPLE_SHARP, new PointF(2.052f, 1.4f));
        glyphAnchors.put(GlyphType.ACCIDENTAL_TRIPPLE_SHARP, new PointF(0, -1.392f));

        glyphExtents.put(GlyphType.ACCIDENTAL_TRIPPLE_FLAT, new PointF(2.384f, 1.756f));
        glyphAnchors.put(GlyphType.ACCIDENTAL_TRIPPLE_FLAT, new PointF(0, -0.7f));
    }

    /**
     * Returns the one-character string to draw with the cached typeface. Every GlyphType constant
     * has a case, so none reaches the empty-string return. Unlike the other lookups this is an
     * instance method, so callers go through an object such as NotationStyle.glyphs.
     */
    public String getCodepoint(GlyphType glyphType) {

        switch (glyphType) {
            case CLEF_G:
                return "\uE050";
            case CLEF_F:
                return "\uE062";
            case CLEF_C:
                return "\uE05C";
            case CLEF_G_SUB:
                return "\uE052";

            // note heads
            case NOTE_HEAD:
                return "\uE0A4";
            case NOTE_HEAD_HALF:
                return "\uE0A3";
            case NOTE_HEAD_WHOLE:
                return "\uE0A2";
            case NOTE_HEAD_BREVE:
                return "\uE0A0";

            // rests
            case REST_LARGE:
                return "\uE4E0";
            case REST_LONG:
                return "\uE4E1";
            case REST_BREVE:
                return "\uE4E2";
            case REST_WHOLE:
                return "\uE4E3";
            case REST_HALF:
                return "\uE4E4";
            case REST_QUARTER:
                return "\uE4E5";
            case REST_EIGHTH:
                return "\uE4E6";
            case REST_SIXTEENTH:
                return "\uE4E7";
            case REST_THIRTYSECOND:
                return "\uE4E8";

            // time signature

            case TIME_SIGNATURE_1:
                return "\uE081";
            case TIME_SIGNATURE_2:
                return "\uE082";
            case TIME_SIGNATURE_3:
                return "\uE083";
            case TIME_SIGNATURE_4:
                return "\uE084";
            case TIME_SIGNATURE_5:
                return "\uE085";
            case TIME_SIGNATURE_6:
                return "\uE086";
            case TIME_SIGNATURE_7:
                return "\uE087";
            case TIME_SIGNATURE_8:
                return "\uE088";
            case TIME_SIGNATURE_9:
                return "\uE089";

            // accidentals
            case ACCIDENTAL_NATURAL:
                return "\uE261";
            case ACCIDENTAL_SHARP:
                return "\uE262";
            case ACCIDENTAL_FLAT:
                return "\uE260";

            case ACCIDENTAL_DOUBLE_SHARP:
                return "\uE263";
            case ACCIDENTAL_DOUBLE_FLAT:
                return "\uE264";

            case ACCIDENTAL_TRIPPLE_SHARP:
                return "\uE265";
            case ACCIDENTAL_TRIPPLE_FLAT:
                return "\uE266";

            // flags
            case FLAG_UP1:
                return "\uF410";
            case FLAG_UP2:
                return "\uF413";
            case FLAG_UP3:
                return "\uF416";
            case FLAG_DOWN1:
                return "\uF48C";
            case FLAG_DOWN2:
                return "\uF48E";
            case FLAG_DOWN3:
                return "\uF490";

            // ledger lines
            case LEDGER_LINE:
                return "\uE022";
        }

        return "";
    }

// endregion

}
