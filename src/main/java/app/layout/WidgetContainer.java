package app.layout;

import app.measure.MeasureSupport.Measure;
import app.measure.MeasureSupport.Measurer;

/**
 * Container that sizes its children through the measurer owned by its RootWidget parent.
 */
public class WidgetContainer extends WidgetBase {
    private int left = 0, top = 0, wrapWidth = 0, wrapHeight = 0, marginLeft = 0, marginRight = 0;
    private int resolvedLeft = 0, resolvedRight = 0;
    private boolean valid = false;
    private int width = 0, height = 0;
    protected Measure measureResult = new Measure();
    Measurer layoutPass = null;

    /**
     * Swaps the horizontal margins for right-to-left layout. For example, marginLeft 8 and
     * marginRight 0 under RTL give resolvedLeft 0 and resolvedRight 8. When neither margin is
     * positive, the resolved values keep whatever they already held.
     */
    public void resolveDimensions(boolean isRtl) {
        if (marginLeft > 0 || marginRight > 0) {
            if (isRtl) {
                resolvedLeft = marginRight;
                resolvedRight = marginLeft;
            } else {
                resolvedLeft = marginLeft;
                resolvedRight = marginRight;
            }
        }
    }

    public void updateChildren() {
        // Only the first childCount slots are visited, and empty (null) slots are skipped.
        for (int i = 0; i < childCount; i++) {
            LayoutWidget widget = children[i];
            if (widget != null) {
                widget.updateLayout(true);
            }
        }
    }

    /**
     * Measures one child with the given behaviours and dimensions, then copies size and baseline
     * back onto it. The parent must be a RootWidget, since it is cast to one to obtain the
     * measurer.
     */
    protected void measureChild(LayoutWidget layoutWidget, LayoutWidget.DimensionBehaviour widthBehavior,
                                int horizontalDimension, LayoutWidget.DimensionBehaviour heightBehavior, int verticalDimension) {
        // The measurer is looked up once and cached in layoutPass; later calls reuse it. Without
        // one (no parent, or the parent has none yet) nothing is measured.
        if (layoutPass == null && getParent() != null) {
            RootWidget widget = (RootWidget) getParent();
            layoutPass = widget.getMeasurer();
        }
        if (layoutPass == null) return;
        // measureResult is a single shared object that every call overwrites, so results must be
        // copied out before another child is measured.
        Measure measure = measureResult;
        measure.horizontalBehavior = widthBehavior;
        measure.verticalBehavior = heightBehavior;
        measure.horizontalDimension = horizontalDimension;
        measure.verticalDimension = verticalDimension;
        layoutPass.measure(layoutWidget, measure);
        layoutWidget.setWidth(measureResult.measuredWidth);
        layoutWidget.setHeight(measureResult.measuredHeight);
        layoutWidget.setBaselineDistance(measureResult.measuredBaseline);
        layoutWidget.setHasBaseline(measureResult.measuredHasBaseline);
    }

    /**
     * Returns false, measuring nothing, when there is no parent or the parent has no measurer;
     * otherwise measures every eligible child and returns true.
     */
    protected boolean measureChildren() {
        Measurer widget;
        if (this.parent != null) {
            RootWidget rootWidget = (RootWidget) parent;
            widget = rootWidget.getMeasurer();
        } else {
            widget = null;
        }
        if (widget == null) return false;
        for (int i = 0; i < childCount; i++) {
            LayoutWidget child = children[i];
            // Guidelines are never measured.
            if (child != null && !(child instanceof Guideline)) {
                LayoutWidget.DimensionBehaviour originalHorizontalBehavior = child.getDimensionBehaviour(0);
                LayoutWidget.DimensionBehaviour originalVerticalBehavior = child.getDimensionBehaviour(1);
                boolean area = originalHorizontalBehavior == LayoutWidget.DimensionBehaviour.MATCH_CONSTRAINT && child.matchWidthDefault != 1;
                boolean areaResolved = originalVerticalBehavior == LayoutWidget.DimensionBehaviour.MATCH_CONSTRAINT && child.matchHeightDefault != 1;
                // children matching constraints in both directions are not measured here
                if ((!area && !areaResolved) || !area || !areaResolved) {
                    LayoutWidget.DimensionBehaviour horizontalBehavior = originalHorizontalBehavior;
                    LayoutWidget.DimensionBehaviour verticalBehavior = originalVerticalBehavior;
                    // A match-constraint dimension is measured as wrap-content, so the measurer
                    // reports the child's natural size.
                    if (originalHorizontalBehavior == LayoutWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                        horizontalBehavior = LayoutWidget.DimensionBehaviour.WRAP_CONTENT;
                    }
                    if (originalVerticalBehavior == LayoutWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                        verticalBehavior = LayoutWidget.DimensionBehaviour.WRAP_CONTENT;
                    }
                    Measure measure = measureResult;
                    measure.horizontalBehavior = horizontalBehavior;
                    measure.verticalBehavior = verticalBehavior;
                    measure.horizontalDimension = child.getWidthValue();
                    measure.verticalDimension = child.getHeightValue();
                    widget.measure(child, measureResult);
                    child.setWidth(measureResult.measuredWidth);
                    child.setHeight(measureResult.measuredHeight);
                    child.setHasBaseline(measureResult.measuredHasBaseline);
                }
            }
        }
        return true;
    }

    public void setBounds(int left, int top, int w, int h) {

    }

    public boolean isValid() {
        return valid;
    }

    protected void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getTop() {
        return top;
    }

    public int getResolvedLeft() {
        return resolvedLeft;
    }

    public int getResolvedRight() {
        return resolvedRight;
    }

    public int getLeft() {
        return left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * Applies one value to the wrap sizes, the origin and both margins. The resolved margins are
     * not touched here; they change only once resolveDimensions runs.
     */
    public void setPadding(int padding) {
        wrapWidth = padding;
        left = padding;
        wrapHeight = padding;
        top = padding;
        marginLeft = padding;
        marginRight = padding;
    }

    public void setWrapWidth(int wrapWidth) {
        this.wrapWidth = wrapWidth;
        this.resolvedLeft = wrapWidth;
    }

    public void setWrapHeight(int wrapHeight) {
        this.wrapHeight = wrapHeight;
        this.resolvedRight = wrapHeight;
    }

    public void setMargin(int margin) {
        this.marginLeft = margin;
        this.resolvedLeft = margin;
        this.resolvedRight = margin;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    /**
     * Attaching to a root refreshes every child's layout.
     */
    @Override
    public void onAttached(RootWidget rootWidget) {
        updateChildren();
    }
}
