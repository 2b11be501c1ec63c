package app.layout;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.Guideline;
import androidx.constraintlayout.solver.widgets.HelperWidget;
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure.Measure;
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure.Measurer;

/**
 * Container that sizes its children through the measurer owned by its ConstraintWidgetContainer
 * parent.
 */
public class WidgetContainer extends HelperWidget {
    private int mPaddingTop = 0, mPaddingBottom = 0, mPaddingLeft = 0, mPaddingRight = 0, mPaddingStart = 0, mPaddingEnd = 0;
    private int mResolvedPaddingLeft = 0, mResolvedPaddingRight = 0;
    private boolean mNeedsCallFromSolver = false;
    private int mMeasuredWidth = 0, mMeasuredHeight = 0;
    protected Measure mMeasure = new Measure();
    Measurer mMeasurer = null;

    /**
     * Swaps the start and end paddings for right-to-left layout. For example, mPaddingStart 8 and
     * mPaddingEnd 0 under RTL give mResolvedPaddingLeft 0 and mResolvedPaddingRight 8. When neither
     * padding is positive, the resolved values keep whatever they already held.
     */
    public void applyRtl(boolean isRtl) {
        if (mPaddingStart > 0 || mPaddingEnd > 0) {
            if (isRtl) {
                mResolvedPaddingLeft = mPaddingEnd;
                mResolvedPaddingRight = mPaddingStart;
            } else {
                mResolvedPaddingLeft = mPaddingStart;
                mResolvedPaddingRight = mPaddingEnd;
            }
        }
    }

    public void captureWidgets() {
        // Only the first mWidgetsCount slots are visited, and empty (null) slots are skipped.
        for (int i = 0; i < mWidgetsCount; i++) {
            ConstraintWidget widget = mWidgets[i];
            if (widget != null) {
                widget.setInVirtualLayout(true);
            }
        }
    }

    /**
     * Measures one child with the given behaviours and dimensions, then copies size and baseline
     * back onto it. The parent must be a ConstraintWidgetContainer, since it is cast to one to
     * obtain the measurer.
     */
    protected void measure(ConstraintWidget layoutWidget, ConstraintWidget.DimensionBehaviour widthBehavior,
                                int horizontalDimension, ConstraintWidget.DimensionBehaviour heightBehavior, int verticalDimension) {
        // The measurer is looked up once and cached in mMeasurer; later calls reuse it. Without
        // one (no parent, or the parent has none yet) nothing is measured.
        if (mMeasurer == null && getParent() != null) {
            ConstraintWidgetContainer widget = (ConstraintWidgetContainer) getParent();
            mMeasurer = widget.getMeasurer();
        }
        if (mMeasurer == null) return;
        // mMeasure is a single shared object that every call overwrites, so results must be
        // copied out before another child is measured.
        Measure measure = mMeasure;
        measure.horizontalBehavior = widthBehavior;
        measure.verticalBehavior = heightBehavior;
        measure.horizontalDimension = horizontalDimension;
        measure.verticalDimension = verticalDimension;
        mMeasurer.measure(layoutWidget, measure);
        layoutWidget.setWidth(mMeasure.measuredWidth);
        layoutWidget.setHeight(mMeasure.measuredHeight);
        layoutWidget.setBaselineDistance(mMeasure.measuredBaseline);
        layoutWidget.setHasBaseline(mMeasure.measuredHasBaseline);
    }

    /**
     * Returns false, measuring nothing, when there is no parent or the parent has no measurer;
     * otherwise measures every eligible child and returns true.
     */
    protected boolean measureChildren() {
        Measurer measurer;
        if (this.mParent != null) {
            ConstraintWidgetContainer rootWidget = (ConstraintWidgetContainer) mParent;
            measurer = rootWidget.getMeasurer();
        } else {
            measurer = null;
        }
        if (measurer == null) return false;
        for (int i = 0; i < mWidgetsCount; i++) {
            ConstraintWidget child = mWidgets[i];
            // Guidelines are never measured.
            if (child != null && !(child instanceof Guideline)) {
                ConstraintWidget.DimensionBehaviour originalHorizontalBehavior = child.getDimensionBehaviour(0);
                ConstraintWidget.DimensionBehaviour originalVerticalBehavior = child.getDimensionBehaviour(1);
                boolean matchConstraintWidth = originalHorizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT && child.mMatchConstraintDefaultWidth != 1;
                boolean matchConstraintHeight = originalVerticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT && child.mMatchConstraintDefaultHeight != 1;
                // children matching constraints in both directions are not measured here
                if ((!matchConstraintWidth && !matchConstraintHeight) || !matchConstraintWidth || !matchConstraintHeight) {
                    ConstraintWidget.DimensionBehaviour horizontalBehavior = originalHorizontalBehavior;
                    ConstraintWidget.DimensionBehaviour verticalBehavior = originalVerticalBehavior;
                    // A match-constraint dimension is measured as wrap-content, so the measurer
                    // reports the child's natural size.
                    if (originalHorizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                        horizontalBehavior = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                    }
                    if (originalVerticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                        verticalBehavior = ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                    }
                    Measure measure = mMeasure;
                    measure.horizontalBehavior = horizontalBehavior;
                    measure.verticalBehavior = verticalBehavior;
                    measure.horizontalDimension = child.getWidth();
                    measure.verticalDimension = child.getHeight();
                    measurer.measure(child, mMeasure);
                    child.setWidth(mMeasure.measuredWidth);
                    child.setHeight(mMeasure.measuredHeight);
                    child.setHasBaseline(mMeasure.measuredHasBaseline);
                }
            }
        }
        return true;
    }

    public void measure(int left, int top, int w, int h) {

    }

    public boolean needSolverPass() {
        return mNeedsCallFromSolver;
    }

    protected void needsCallbackFromSolver(boolean needsCallback) {
        this.mNeedsCallFromSolver = needsCallback;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public int getPaddingLeft() {
        return mResolvedPaddingLeft;
    }

    public int getPaddingRight() {
        return mResolvedPaddingRight;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.mPaddingBottom = paddingBottom;
    }

    public void setPaddingTop(int paddingTop) {
        this.mPaddingTop = paddingTop;
    }

    public void setMeasure(int w, int h) {
        this.mMeasuredWidth = w;
        this.mMeasuredHeight = h;
    }

    /**
     * Applies one value to all six paddings. The resolved paddings are not touched here; they
     * change only once applyRtl runs.
     */
    public void setPadding(int padding) {
        mPaddingLeft = padding;
        mPaddingTop = padding;
        mPaddingRight = padding;
        mPaddingBottom = padding;
        mPaddingStart = padding;
        mPaddingEnd = padding;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.mPaddingLeft = paddingLeft;
        this.mResolvedPaddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.mPaddingRight = paddingRight;
        this.mResolvedPaddingRight = paddingRight;
    }

    public void setPaddingStart(int paddingStart) {
        this.mPaddingStart = paddingStart;
        this.mResolvedPaddingLeft = paddingStart;
        this.mResolvedPaddingRight = paddingStart;
    }

    public void setPaddingEnd(int paddingEnd) {
        this.mPaddingEnd = paddingEnd;
    }

    /**
     * Updating the constraints marks every child as part of this virtual layout.
     */
    @Override
    public void updateConstraints(ConstraintWidgetContainer rootWidget) {
        captureWidgets();
    }
}
