/*
 * Lays out and draws one staff and the notation elements on it, left to right. layout walks the
 * items with an x cursor, placing each element and then advancing by a width chosen by its type:
 * note values are scaled by the owning row, and other types use fixed spacings from the style. It
 * then groups runs of short notes into beams, lays out their stems, and sets the column's bounds
 * and width. draw needs that state: it paints five staff lines, or one for a single-line column,
 * then the items, then the beam lines for each group. The line and stem helpers measure from
 * position, the staff's bottom line.
 */
package com.calrilia.notationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import app.notation.element.BarlineElement;
import app.notation.element.ClefElement;
import app.notation.element.NoteElement;
import app.notation.element.NotationElement;
import app.notation.element.RestElement;
import app.notation.element.TextElement;
import app.notation.element.TimeSignatureElement;
import app.notation.element.TimedElement;

import app.theory.Duration;
import app.theory.DurationType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoteColumn implements Serializable {

    static class BeamPattern implements Serializable {

        BeamType[] types;
    }

    /**
     * NONE draws nothing, RIGHT_FULL joins this stem to the next note's stem, and RIGHT_SHORT and
     * LEFT_SHORT draw a stub 0.3 staff spaces right or left of the stem.
     */
    enum BeamType {
        NONE, LEFT_SHORT, RIGHT_SHORT, RIGHT_FULL
    }

    static class BeamGroup implements Serializable {

        final List<NoteElement> notes;
        final BeamPattern[] patterns = new BeamPattern[3];

        /**
         * Builds one pattern per level (eighth, sixteenth, thirty-second) in that order, so
         * patterns[i] matches draw's i-th beam line. A note reaching a level gets RIGHT_FULL if
         * the next note reaches it too, else RIGHT_SHORT if it is first, else LEFT_SHORT if the
         * previous note is longer; otherwise it gets NONE. Example at the sixteenth level for an
         * eighth followed by a sixteenth: the eighth gets NONE and the sixteenth LEFT_SHORT.
         */
        BeamGroup(List<NoteElement> notes) {

            // Copied because createBeams clears and reuses the list it passes in.
            this.notes = new ArrayList<>(notes);

            DurationType[] types = new DurationType[]{DurationType.EIGHTH, DurationType.SIXTEENTH, DurationType.THIRTYSECOND};
            int index = 0;
            for (DurationType type : types) {

                BeamPattern pattern = new BeamPattern();
                patterns[index] = pattern;
                index++;

                pattern.types = new BeamType[notes.size()];
                for (int i = 0; i < notes.size(); i++) {
                    NoteElement note = notes.get(i);
                    NoteElement next = i == notes.size() - 1 ? null : notes.get(i + 1);
                    NoteElement prev = i == 0 ? null : notes.get(i - 1);

                    pattern.types[i] = BeamType.NONE;

                    // A higher ordinal counts as a shorter value, matching the eighth-or-shorter
                    // tests in createBeams.
                    if (note.getNoteValue().type.ordinal() >= type.ordinal()) {
                        if (next != null && next.getNoteValue().type.ordinal() >= type.ordinal()) {
                            pattern.types[i] = BeamType.RIGHT_FULL;
                        } else if (i == 0) {
                            pattern.types[i] = BeamType.RIGHT_SHORT;
                        } else if (prev != null && prev.getNoteValue().type.ordinal() < note.getNoteValue().type.ordinal()) {
                            pattern.types[i] = BeamType.LEFT_SHORT;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilt by every layout through createBeams; draw needs it non-null.
     */
    private List<BeamGroup> beams;

    /**
     * position is the left end of the staff's bottom line; it and bounds are transient and unset
     * until layout.
     */
    public transient PointF position;
    public transient RectF bounds;
    public List<NotationElement> items = new ArrayList<>();
    public final boolean oneLine;
    public float offsetY;
    public float width;

    public NoteColumn(boolean oneLine) {

        this.oneLine = oneLine;
    }

    /**
     * When the style is visible, groups each run of two or more consecutive notes of an eighth or
     * shorter. Any other item, including a longer note, ends the run, and a run of one note is
     * dropped. Every note then has its stem laid out, with a flag only when unbeamed; with the
     * style not visible there are no groups.
     */
    private void createBeams(NotationStyle config) {

        beams = new ArrayList<>();
        List<NoteElement> curr = new ArrayList<>();

        if (config.visible) {
            for (int i = 0; i < items.size(); i++) {

                NotationElement item = items.get(i);

                if (item instanceof NoteElement) {
                    NoteElement currNote = (NoteElement) item;
                    if (currNote.getNoteValue().type.ordinal() >= DurationType.EIGHTH.ordinal()) {
                        curr.add(currNote);
                        continue;
                    }
                }

                if (curr.size() > 1) {
                    beams.add(new BeamGroup(curr));
                    curr.clear();
                } else {
                    curr.clear();
                }
            }

            // The final run has no following item to close it, so it is flushed here.
            if (curr.size() > 1) {
                beams.add(new BeamGroup(curr));
                curr.clear();
            }
        }

        for (int i = 0; i < items.size(); i++) {

            NotationElement item = items.get(i);

            if (item instanceof NoteElement) {
                NoteElement currNote = (NoteElement) item;
                // drawFlag stays true only for an eighth-or-shorter note outside every group, that
                // is, a lone note.
                boolean drawFlag = currNote.getNoteValue().type.ordinal() >= DurationType.EIGHTH.ordinal();

                for (BeamGroup group : beams) {
                    for (NoteElement note : group.notes) {
                        if (note == currNote) {
                            drawFlag = false;
                        }
                    }
                }

                currNote.layoutStem(config, true, config.beamLength, drawFlag);
            }
        }
    }

    /**
     * With showBounds every timed element gets the same lineSpacing width; otherwise width is its
     * duration times the row scale, so the row's shortest value is lineSpacing wide.
     */
    private float noteWidth(NotationRow row, TimedElement note) {

        if (row.config.showBounds) {
            return row.config.lineSpacing;
        }

        Duration duration = note.getNoteValue();

        return duration.getRational().floatValue() * row.scale;
    }

    public void layout(NotationRow row, NotationStyle config, float xoffset) {

        // Half a staff space below the centre line is the bottom staff line, from which getLineY
        // counts upward.
        position = new PointF(xoffset, offsetY + (config.staffSpace / 2));

        float currX = xoffset + config.ledgerExtension;
        float top = offsetY - (config.staffSpace / 2);
        float bottom = offsetY + (config.staffSpace / 2);

        // Example: dotSpacing 10 gives minGap 5; an element starting 2 past the previous one is
        // shifted 3 further and laid out again, and one overlapping it by 4 is shifted 9.
        float minGap = config.dotSpacing / 2;

        for (int i = 0; i < items.size(); i++) {

            NotationElement item = items.get(i);
            NotationElement prev = i > 0 ? items.get(i - 1) : null;

            float xOffset = NotationElement.scale(config, item.offsetX);

            currX += xOffset;

            item.layout(this, config, currX);
            // keep a minimum gap to the previous element
            if (!row.config.showBounds) {
                if (prev != null) {
                    float delta = item.bounds.left - prev.bounds.right;
                    if (delta < minGap) {
                        currX += minGap - delta;
                        item.layout(this, config, currX);
                    }
                }
            }

            // The scaled offsetY is also added to the x cursor, after the element has been placed,
            // so it widens the space after that element.
            xOffset = NotationElement.scale(config, item.offsetY);

            currX += xOffset;

            // This local shadows the width field; after the loop, width means the field again.
            float width;

            // Branches are tried in this order, so an item that is a TimedElement takes this
            // branch even if it also matches a later type.
            if (item instanceof TimedElement) {
                width = noteWidth(row, (TimedElement) item);
            } else if (item instanceof RestElement) {
                // A rest with a count of zero or less advances by nothing beyond its offsets.
                if (((RestElement) item).count <= 0) {
                    continue;
                }
                width = item.bounds.width() + config.beamWidth;
            } else if (item instanceof BarlineElement) {
                // A barline advances flagOffset plus tieOffset, or flagOffset plus beamHeight when
                // a rest or time signature follows.
                float space = config.tieOffset;
                if (i + 1 < items.size()) {
                    if (items.get(i + 1) instanceof RestElement || items.get(i + 1) instanceof TimeSignatureElement) {
                        space = config.beamHeight;
                    }
                }
                width = config.flagOffset + space;
            } else if (item instanceof TimeSignatureElement) {
                // A time signature adds beamGap after its own width, or dotSpacing when a rest
                // follows.
                width = item.bounds.width() + config.beamGap;
                if (i + 1 < items.size()) {
                    if (items.get(i + 1) instanceof RestElement) {
                        width = item.bounds.width() + config.dotSpacing;
                    }
                }
            } else if (item instanceof ClefElement) {
                // no extra gap after the last element
                width = item.bounds.width();
                if (i < items.size() - 1) {
                    width += config.dotSpacing;
                }
                currX += width;
                continue;
            } else if (item instanceof TextElement) {
                width = row.config.showBounds ? row.config.lineSpacing : config.dotSpacing;
                width += item.bounds.width();
            } else {
                // Other element types are placed but do not advance the cursor.
                continue;
            }

            currX += width;
        }

        createBeams(config);

        // Vertical extent starts at the staff's own top and bottom lines and grows to fit any
        // element reaching past them.
        for (NotationElement item : items) {

            if (item.bounds.top < top) {
                top = item.bounds.top;
            }
            if (item.bounds.bottom > bottom) {
                bottom = item.bounds.bottom;
            }
        }

        // Width runs from xoffset to the last element's right edge, plus a glyphScale margin
        // unless that element is a clef, plus its scaled offsetY; an empty column is one staff
        // space wide. NotationRow may later widen it to match other columns.
        width = 0;
        if (items.size() > 0) {
            NotationElement last = items.get(items.size() - 1);
            width = last.bounds.right - xoffset;
            if (!(last instanceof ClefElement)) {
                width += NotationElement.scale(config, config.glyphScale);
            }
            width += NotationElement.scale(config, last.offsetY);
        } else {
            width = config.staffSpace;
        }

        bounds = new RectF(xoffset, top, xoffset + width, bottom);
    }

    public void draw(Context context, NotationStyle config, Canvas canvas) {

        int color = NotationElement.defaultColor(context);
        config.staffLinePaint.setColor(color);
        config.stemPaint.setColor(color);
        if (oneLine) {
            // Step 3 is the middle line, at offsetY.
            float y = getLineY(config, 3);
            canvas.drawLine(position.x, y, position.x + width, y, config.staffLinePaint);
        } else {
            // Steps 1 to 5 run bottom to top, a quarter staff space apart.
            for (int i = 1; i <= 5; i++) {
                float y = getLineY(config, i);
                canvas.drawLine(position.x, y, position.x + width, y, config.staffLinePaint);
            }
        }

        for (NotationElement item : items) {
            item.draw(context, config, canvas);
        }

        // one beam line per duration level
        for (BeamGroup group : beams) {
            for (int i = 0; i < 3; i++) {
                BeamPattern line = group.patterns[i];
                for (int inx = 0; inx < group.notes.size(); inx++) {
                    NoteElement note = group.notes.get(inx);
                    BeamType type = line.types[inx];
                    // Each level sits 1.5 stroke widths below the one before, starting beamLength
                    // above the note's position. Example: a stroke of 2 puts the thirty-second
                    // beam 6 below the eighth beam.
                    float offset = i * config.stemPaint.getStrokeWidth() * 1.5f;
                    offset -= config.beamLength;
                    // Measured from the current note only, so a RIGHT_FULL line is horizontal at
                    // this note's height whatever the next note's height is.
                    offset += note.position.y;
                    if (type == BeamType.RIGHT_FULL) {
                        // next exists because RIGHT_FULL is set only when a following note is
                        // present.
                        NoteElement next = group.notes.get(inx + 1);
                        canvas.drawLine(note.stemRect.centerX(), offset,
                                next.stemRect.centerX(), offset, config.stemPaint);
                    } else if (type == BeamType.RIGHT_SHORT) {
                        float sz = 0.3f * config.staffSpace;
                        float x = note.stemRect.centerX();
                        float y = offset;
                        canvas.drawLine(x, y, x + sz, y, config.stemPaint);
                    } else if (type == BeamType.LEFT_SHORT) {
                        float sz = 0.3f * config.staffSpace;
                        float x = note.stemRect.centerX();
                        float y = offset;
                        canvas.drawLine(x - sz, y, x, y, config.stemPaint);
                    }
                }
            }
        }
    }

    public BarlineElement findLastBarline() {

        // Searches from the end; returns null when the column has no barline.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof BarlineElement) {
                return (BarlineElement) items.get(i);
            }
        }
        return null;
    }

    public float getY() {
        return position.y;
    }

    public float getStemLength(NotationStyle config) {
        // One quarter staff space, the gap between adjacent staff lines.
        return config.staffSpace / 4f;
    }

    public float getStemEnd(NotationStyle config) {
        // The top staff line, four line gaps above position.
        return position.y - config.staffSpace;
    }

    public float getLineY(NotationStyle config, float step) {
        // Step 1 is the bottom line and step 5 the top; fractional steps give positions between
        // lines.
        return position.y - (step - 1) / 4f * config.staffSpace;
    }
}
