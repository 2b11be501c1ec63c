/*
 * Lays out and draws a row of one or more staves stacked top to bottom, each a NoteColumn holding
 * notation elements. layout must run before draw or findClickArea. It picks a horizontal scale
 * from the shortest note value in the whole row and gives each column its vertical centre. It then
 * has each column lay itself out from the same start x, stretches multi-column rows to a common
 * width, and unions the column rectangles into the row bounds. draw paints every column and, when
 * there are two or more, joins them with vertical bars at both ends.
 */
package com.calrilia.notationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import app.notation.element.NotationElement;
import app.notation.element.TimedElement;

import org.apache.commons.math3.fraction.Fraction;

import app.theory.Duration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotationRow implements Serializable {

    /**
     * A tappable strip between two elements; getBounds reads the elements' and owner row's current
     * bounds, so it only gives a usable rectangle after layout.
     */
    private class ClickArea {

        NotationElement startNote;
        NotationElement endNote;
        NotationRow owner;
        boolean startsLeft;
        boolean endsRight;
        View.OnClickListener listener;

        /**
         * startsLeft picks the start element's left edge instead of its right, and endsRight picks
         * the end element's right edge instead of its left; the height is always the owner row's
         * full height.
         */
        RectF getBounds() {

            float left = startsLeft ? startNote.bounds.left : startNote.bounds.right;
            float right = endsRight ? endNote.bounds.right : endNote.bounds.left;

            return new RectF(left, owner.bounds.top, right, owner.bounds.bottom);
        }
    }

    public NotationStyle config;

    public float scale;

    /**
     * Transient, so after deserialization it is null until layout runs again.
     */
    transient RectF bounds;
    float startX;
    public List<NoteColumn> columns = new ArrayList<>();
    List<ClickArea> clickAreas = new ArrayList<>();

    public NotationRow(NotationStyle config, int columns) {

        this(config, columns, false);
    }

    public NotationRow(NotationStyle config, int columns, boolean oneLine) {

        this.config = config;

        for (int i = 0; i < columns; i++) {
            this.columns.add(new NoteColumn(oneLine));
        }
    }

    /**
     * Always adds to the first column; addElementAt throws for a column index outside the list.
     */
    public void addElement(NotationElement note) {

        addElementAt(note, 0);
    }

    public void addElementAt(NotationElement note, int column) {

        columns.get(column).items.add(note);
    }

    public void layout(float xoffset, float midY) {

        // layout various items
        startX = xoffset;
        // Shortest duration among TimedElements in all columns, compared by float value; a tie
        // keeps the first found, and it stays null if the row has none.
        Fraction minDur = null;
        for (NoteColumn column : columns) {
            for (NotationElement item : column.items) {
                if (item instanceof TimedElement) {
                    Duration dur = ((TimedElement) item).getNoteValue();
                    if (minDur == null) {
                        minDur = dur.getRational();
                    } else if (minDur.floatValue() > dur.getRational().floatValue()) {
                        minDur = dur.getRational();
                    }
                }
            }
        }

        // Example: with lineSpacing 10 and a shortest value of 1/8, scale is 80, so
        // NoteColumn.noteWidth makes a 1/8 note 10 wide and a 1/4 note 20 wide; with no timed
        // elements scale stays lineSpacing.
        scale = config.lineSpacing;
        if (minDur != null) {
            scale = config.lineSpacing / minDur.floatValue();
        }

        // Total height is n staff spaces plus n-1 barline gaps, and adding half a staff space
        // makes offset the centre of the first staff. Example: n=2, staffSpace 40, barlineHeight
        // 20, midY 200 gives total 100, offset 170, and column 1 centred at 230.
        float offset = midY - (columns.size() * config.staffSpace + (columns.size() - 1) * config.barlineHeight) / 2;
        // center the columns around the given y position
        offset += config.staffSpace / 2;

        for (int i = 0; i < columns.size(); i++) {

            NoteColumn column = columns.get(i);
            column.offsetY = i * (config.staffSpace + config.barlineHeight) + offset;
            // Column layout reads this row's scale, so scale must be set above first.
            column.layout(this, config, startX);
        }

        float maxWidth = Float.MIN_VALUE;
        // With two or more staves, every column is stretched to the widest one, both its bounds
        // and the width its staff lines are drawn with, so the end bars line up.
        if (columns.size() > 1) {
            for (NoteColumn column : columns) {
                if (maxWidth < column.bounds.width()) {
                    maxWidth = column.bounds.width();
                }
            }
            for (NoteColumn column : columns) {
                column.bounds = new RectF(column.bounds.left, column.bounds.top, column.bounds.left + maxWidth, column.bounds.bottom);
                column.width = maxWidth;
            }
        }

        // Union of all column rectangles; stays null when the row has no columns.
        bounds = null;
        for (NoteColumn column : columns) {
            if (bounds == null) {
                bounds = new RectF(column.bounds);
            } else {
                bounds.union(column.bounds);
            }
        }
    }

    public void draw(Context context, Canvas canvas) {

        for (NoteColumn column : columns) {
            column.draw(context, config, canvas);
        }

        // draw the vertical bars associated with the row
        if (columns.size() > 1) {
            int color = NotationElement.defaultColor(context);
            config.beamPaint.setColor(color);

            NoteColumn first = columns.get(0);
            NoteColumn last = columns.get(columns.size() - 1);
            // Spans from the top line of the first staff to the bottom line of the last.
            float startY = first.offsetY - (config.staffSpace / 2);
            float bottomY = last.offsetY + (config.staffSpace / 2);
            float left = startX;
            // The first column's right edge serves for all, since layout gave every column the
            // same width.
            float right = first.bounds.right;
            canvas.drawLine(left, startY, left, bottomY, config.beamPaint);
            canvas.drawLine(right, startY, right, bottomY, config.beamPaint);
        }
    }

    /**
     * Returns the first area containing the point after calling its listener with a null view, or
     * null if none contains it.
     */
    RectF findClickArea(float x, float y) {

        for (ClickArea area : clickAreas) {
            RectF bounds = area.getBounds();
            if (bounds.contains(x, y)) {
                area.listener.onClick(null);
                return bounds;
            }
        }
        return null;
    }
}
