/*
 * A guideline widget: one anchor, mTop for orientation 0 or mLeft for 1, that other widgets attach
 * to in place of the usual anchor set. addToSolver turns whichever of begin, end or percent is set
 * into rows tying that anchor to the parent container's matching pair of anchors. updateFromSolver
 * then reads the solved position back into a zero-thickness frame that spans the parent.
 * Orientation should be settled before constraints are added, because setOrientation swaps the
 * anchor object itself.
 */
package androidx.constraintlayout.solver.widgets;

import androidx.constraintlayout.solver.LinearSystem;
import androidx.constraintlayout.solver.SolverVariable;

/**
 * Holds one of three positions, mRelativeBegin from the begin, mRelativeEnd from the end, or
 * mRelativePercent as a ratio. Each uses -1 to mean unset.
 */
public class Guideline extends ConstraintWidget {

    protected float mRelativePercent = -1;
    protected int mRelativeBegin = -1;
    protected int mRelativeEnd = -1;
    /**
     * Starts as mTop to match the default orientation 0; setOrientation replaces it.
     */
    private ConstraintAnchor mAnchor = mTop;
    private int mOrientation = 0;
    private int mMinimumPosition = 0;

    public Guideline() {
        // Drops the inherited anchors so only mAnchor is exposed, and every mListAnchors slot
        // refers to that same object.
        mAnchors.clear();
        mAnchors.add(mAnchor);
        for (int i = 0; i < mListAnchors.length; i++) {
            mListAnchors[i] = mAnchor;
        }
    }

    @Override
    public void updateFromSolver(LinearSystem system) {
        if (getParent() == null) {
            // Without a parent there is no length to span, so the frame is left as it was.
            return;
        }
        int position = system.getObjectVariableValue(mAnchor);
        // Orientation 1 puts the solved position in setX and the height from
        // getParent().getHeight(). Orientation 0 swaps the two roles.
        if (mOrientation == 1) {
            setX(position);
            setY(0);
            setHeight(getParent().getHeight());
            // Zero width makes the vertical guideline a line; the other branch does the same with
            // a zero height.
            setWidth(0);
        } else {
            setX(0);
            setY(position);
            setWidth(getParent().getWidth());
            setHeight(0);
        }
    }

    /**
     * Set the distance offset from the begin; negative offsets are ignored
     * @param offset distance to begin
     */
    public void setGuideBegin(int offset) {
        // Zero is a valid offset; only values below zero are dropped, which leaves the previous
        // mode in place.
        if (offset > -1){
            mRelativePercent = -1f;
            mRelativeBegin = offset;
            mRelativeEnd = -1;
        }
    }

    /**
     * Set the distance offset from the end; negative offsets are ignored
     * @param offset distance to end
     */
    public void setGuideEnd(int offset) {
        if (offset > -1){
            mRelativePercent = -1f;
            mRelativeBegin = -1;
            mRelativeEnd = offset;
        }
    }

    /**
     * Set the percent position from the start to the end
     * @param ratio relative position between start and end
     */
    public void setGuidePercent(float ratio) {
        // Every value above -1 is accepted, including negatives such as -0.5.
        if(ratio > -1) {
            // The ratio is stored unclamped, so 1.5 places the guide past the end.
            mRelativePercent = ratio;
            mRelativeBegin = -1;
            mRelativeEnd = -1;
        }
    }

    /**
     * Same orientation is a no-op. Otherwise mAnchor becomes mLeft for 1 and mTop for 0, and
     * mAnchors and every slot of mListAnchors are reset to it.
     */
    public void setOrientation(int o) {
        // Returning early keeps the current anchor object and anything already attached to it.
        if (mOrientation == o) {
            return;
        }
        mOrientation = o;
        mAnchors.clear();

        if (mOrientation == 1){
            mAnchor = mLeft;
        } else {
            mAnchor = mTop;
        }
        mAnchors.add(mAnchor);
        for (int i = 0; i < mListAnchors.length; i++){
            mListAnchors[i] = mAnchor;
        }
    }

    @Override
    public void addToSolver(LinearSystem system) {
        // A non-null parent that is not a ConstraintWidgetContainer makes this cast throw; a null
        // parent passes the cast and nothing is added.
        ConstraintWidgetContainer c = (ConstraintWidgetContainer) getParent();
        if (c == null) {
            return;
        }
        ConstraintAnchor left = c.getAnchor(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor right = c.getAnchor(ConstraintAnchor.Type.RIGHT);
        // Orientation 0 reads TOP and BOTTOM and entry 1 of mParent.mListDimensionBehaviors.
        // Orientation 1 reads LEFT and RIGHT and entry 0.
        boolean parentWrapContent = mParent != null && mParent.mListDimensionBehaviors[0] == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        if (mOrientation == 0) {
            left = c.getAnchor(ConstraintAnchor.Type.TOP);
            right = c.getAnchor(ConstraintAnchor.Type.BOTTOM);
            parentWrapContent = mParent != null && mParent.mListDimensionBehaviors[1] == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        }
        // The setters clear the other two fields, so at most one branch applies, checked in this
        // order.
        if (mRelativeBegin != -1) {
            SolverVariable guide = system.createObjectVariable(mAnchor);
            SolverVariable parent = system.createObjectVariable(left);
            // Fixes the guide at the parent's begin plus the offset: with mRelativeBegin 40 and
            // the begin anchor solved at 0, mAnchor solves to 40.
            system.addEquality(guide, parent, mRelativeBegin, 8);
            if (parentWrapContent) {
                // With a wrap-content parent the end anchor must stay at or past the guide, so the
                // parent grows to contain it.
                system.addGreaterThan(system.createObjectVariable(right), guide, 0, 5);
            }
        } else if (mRelativeEnd != -1) {
            SolverVariable guide = system.createObjectVariable(mAnchor);
            SolverVariable parent = system.createObjectVariable(right);
            // Negated so that mRelativeEnd = 20 places mAnchor 20 units before the end anchor.
            system.addEquality(guide, parent, -mRelativeEnd, 8);
            if (parentWrapContent) {
                // These two inequalities keep the guide between the parent's begin and end while
                // the parent wraps its content.
                system.addGreaterThan(guide, system.createObjectVariable(left), 0, 5);
                system.addGreaterThan(parent, guide, 0, 5);
            }
        } else if (mRelativePercent != -1) {
            // The row relates mAnchor to the end anchor's variable by mRelativePercent. When all
            // three fields are -1, no row is added and the anchor is left unconstrained here.
            system.addConstraint(LinearSystem.createRowDimensionPercent(system, system.createObjectVariable(mAnchor), system.createObjectVariable(right), mRelativePercent));
        }
    }

    /**
     * mAnchor is returned only for the anchor pair on the current axis. The other axis breaks out
     * of the switch to the AssertionError, and the center, baseline and none anchors give null.
     */
    @Override
    public ConstraintAnchor getAnchor(ConstraintAnchor.Type anchorType) {
        // Enum values not named in the cases also fall through to the AssertionError.
        switch (anchorType) {
            case TOP:
            case BOTTOM:
                if (mOrientation == 0) {
                    return mAnchor;
                }
                break;
            case LEFT:
            case RIGHT:
                if (mOrientation == 1) {
                    return mAnchor;
                }
                break;
            case CENTER_X:
            case CENTER_Y:
            case CENTER:
            case BASELINE:
            case NONE:
                return null;
        }
        throw new AssertionError(anchorType.name());
    }

    public int getOrientation() {
        return mOrientation;
    }

    /**
     * Returns -1 unless begin is the mode currently set; the end and percent getters below follow
     * the same rule.
     */
    public int getRelativeBegin() {
        return mRelativeBegin;
    }

    public int getRelativeEnd() {
        return mRelativeEnd;
    }

    public float getRelativePercent() {
        return mRelativePercent;
    }

    @Override
    public boolean allowedInBarrier() { return true; }
}
