/*
 * Holds the drawing settings for notation: paints and a set of lengths all derived from one staff
 * space. setStaffSpace and setLineSpacingFactor store a value and then recompute every derived
 * length and stroke width, so those fields stay zero until a setter runs. The paints and glyphs
 * are transient and are built by initPaints, which the constructor calls and which must run again
 * after deserialization before any setter. getGlyphBounds and the stem methods scale
 * NotationGlyphs font units by staffSpace / 4 into drawing coordinates.
 */
package com.calrilia.notationlib;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;

public class NotationStyle implements Serializable {

    public transient NotationGlyphs glyphs;

    // paints
    public transient Paint textPaint;
    public transient Paint fillPaint;
    public transient Paint outlinePaint;
    public transient Paint barlinePaint;
    transient Paint staffLinePaint;
    transient Paint beamPaint;
    transient Paint stemPaint;
    private transient Paint debugPaint;

    // staff
    public float staffSpace;

    // note
    public float ledgerLineWidth;

    // stem
    public float stemWidth;
    public float stemLength;
    float flagOffset;

    // beams
    float beamHeight;
    float beamLength;
    float beamWidth;
    float beamGap;

    // barlines
    float barlineHeight;
    public float lineWidth;
    private float hairlineWidth;

    //ledger lines
    float ledgerExtension;

    // staff line height
    float lineSpacing;


    float tieOffset;
    float dotSpacing;

    public float glyphScale = 0.6f;

    public boolean showBounds;
    private float lineSpacingFactor = 1.5f;

    public boolean visible = true;

    public NotationStyle(Context context) {
        initPaints(context);
    }


    /**
     * Derives every length from staffSpace, with lineSpacing as staffSpace times
     * lineSpacingFactor. With staffSpace 20 and the default factor 1.5 this gives lineSpacing 30,
     * stemLength 6, beamHeight 18, barlineHeight 24 and flagOffset 13. It writes stroke widths and
     * text size into the paints, so initPaints must have run first.
     */
    private void recomputeMetrics() {

        lineSpacing = staffSpace  * lineSpacingFactor;
        stemLength = staffSpace * 0.30f;
        beamHeight = lineSpacing * 0.60f;
        tieOffset = staffSpace * 0.1f;
        beamWidth = lineSpacing * 0.60f;
        beamGap = lineSpacing * 0.5f;
        dotSpacing = lineSpacing * 0.30f;
        flagOffset = staffSpace * 0.65f;
        barlineHeight = staffSpace * 1.2f;
        ledgerExtension = staffSpace * 0.2f;
        hairlineWidth = staffSpace * 0.1f;
        // The max keeps line, stem and staff-line widths at least 1; they only exceed that once
        // staffSpace passes about 33.3 (1 / 0.03).
        lineWidth = Math.max(1f, staffSpace * 0.03f);
        stemWidth = Math.max(1f, staffSpace * 0.03f);
        staffLinePaint.setStrokeWidth(Math.max(1f, staffSpace * 0.03f));
        beamLength = 4 * staffSpace / 5.0f;
        stemPaint.setStrokeWidth(staffSpace * 0.12f);
        // Same floor of 1, passed once staffSpace exceeds 20.
        ledgerLineWidth = Math.max(1f, staffSpace * 0.05f);

        textPaint.setTextSize(staffSpace);
        // Uses hairlineWidth, so it must stay after the line that computes it.
        beamPaint.setStrokeWidth(hairlineWidth);

    }


    // -----------------------------------------------------------------------------
// region NotationStyle

    public RectF getGlyphBounds(NotationGlyphs.GlyphType glyphType) {
        // Converts font units to drawing units; staffSpace 40 gives 10 per unit. The rectangle is
        // relative to the glyph's drawing point with y growing downward, so the top comes from the
        // negated extent height and the bottom from the negated anchor y.
        float multiplier = staffSpace / 4.0f;

        PointF glyphExtent = NotationGlyphs.glyphExtents.get(glyphType);
        PointF anchor = NotationGlyphs.glyphAnchors.get(glyphType);

        float boundLeft = anchor.x * multiplier;
        float boundRight = glyphExtent.x * multiplier;
        float boundTop = -glyphExtent.y * multiplier;
        float boundBottom = -anchor.y * multiplier;

        return new RectF(boundLeft, boundTop, boundRight, boundBottom);
    }

    /**
     * Same bounds moved to an absolute position; each call builds a fresh RectF, so offsetting it
     * in place touches nothing shared.
     */
    public RectF getGlyphBoundsAt(NotationGlyphs.GlyphType glyphType, PointF offset) {
        RectF rect = getGlyphBounds(glyphType);
        rect.offset(offset.x, offset.y);

        return rect;
    }

    /**
     * Stem attachment moved by the note's position: stem-down at offset (100, 50) with staffSpace
     * 40 gives (100, 51.68).
     */
    public PointF getAnchorPoint(PointF offset, boolean stemUp) {

        PointF p = getStemAttachment(stemUp);

        p.offset(offset.x, offset.y);

        return p;
    }

    /**
     * Stem-up attaches at x 1.18 font units, the NOTE_HEAD table width, and 0.168 units above the
     * drawing point; stem-down attaches at x 0 and 0.168 units below. With staffSpace 40 that is
     * (11.8, -1.68) up and (0, 1.68) down.
     */
    public PointF getStemAttachment(boolean stemUp) {

        float multiplier = staffSpace / 4.0f;
        float x = 0;
        float y = -0.168f;

        if (stemUp) {
            x = 1.18f;
            y = 0.168f;
        }

        return new PointF(x * multiplier, -y * multiplier);
    }

    /**
     * Rebuilds every transient object but sets no staffSpace-based size, so stroke widths and text
     * size come only from the next setStaffSpace or setLineSpacingFactor.
     */
    public void initPaints(Context context) {

        this.glyphs = new NotationGlyphs();

        // text paints
        this.textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(NotationGlyphs.getTypeface(context));

        // fill paint for fills
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(0xFF000000);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(1.0f);

        // paint for stems
        this.stemPaint = new Paint();
        this.stemPaint.setAntiAlias(true);
        this.stemPaint.setColor(0xFF000000);

        // paint for outlines
        this.outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(0xFF000000);
        outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outlinePaint.setStrokeWidth(1.0f);

        // paint for barlines
        this.barlinePaint = new Paint();
        barlinePaint.setAntiAlias(true);
        barlinePaint.setColor(0xFF000000);
        barlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barlinePaint.setStrokeWidth(1.0f);

        // paint for staff lines
        this.staffLinePaint = new Paint();
        staffLinePaint.setAntiAlias(true);
        staffLinePaint.setColor(0xFF000000);
        staffLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        this.beamPaint = new Paint();
        beamPaint.setAntiAlias(true);

        // paint for drawing debug bounds
        this.debugPaint = new Paint();
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setColor(0xFFFF0000);
    }

    public void setStaffSpace(float staffSpace) {
        this.staffSpace = staffSpace;

        recomputeMetrics();
    }

    /**
     * Changes only the lengths built on lineSpacing: lineSpacing itself, beamHeight, beamWidth,
     * beamGap and dotSpacing.
     */
    public void setLineSpacingFactor(float factor) {
        this.lineSpacingFactor = factor;

        recomputeMetrics();
    }

    // endregion

}
