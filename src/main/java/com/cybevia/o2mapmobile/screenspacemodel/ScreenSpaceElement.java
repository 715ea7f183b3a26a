/*
 * Base class for overlay elements placed in viewport pixels, with y counted up from the bottom
 * edge. An element either keeps an explicit x,y or docks to one of nine anchors with pixel
 * offsets. setDock and setScale mark it dirty, and draw turns the dock into x,y only when it is
 * dirty or the viewport size has changed. Subclasses call this draw and then read x, y and
 * getScale to build their own transforms.
 */
package com.cybevia.o2mapmobile.screenspacemodel;

import com.cybevia.o2mapmobile.DrawContext;
import com.cybevia.o2mapmobile.drawable.Drawable;

public class ScreenSpaceElement implements Drawable {
    protected double x;
    protected double y;
    protected double width;
    protected double height;
    protected double offsetX;
    protected double offsetY;
    protected int dock;

    /**
     * These start at zero, so the first draw with a real viewport always computes a position.
     */
    private double lastViewportWidth = 0.0;
    private double lastViewportHeight = 0.0;
    private double scale = 1.0;
    private boolean dirty = false;
    private boolean hidden = false;

    /**
     * Anchors form a 3 by 3 grid of horizontal position by vertical position. NONE keeps the
     * explicit x,y.
     */
    public static final int LEFT_TOP = 1;
    public static final int CENTER_TOP = 2;
    public static final int RIGHT_TOP = 3;
    public static final int LEFT_CENTER = 4;
    public static final int CENTER_CENTER = 5;
    public static final int RIGHT_CENTER = 6;
    public static final int LEFT_BOTTOM = 7;
    public static final int CENTER_BOTTOM = 8;
    public static final int RIGHT_BOTTOM = 9;
    public static final int NONE = 10;

    public ScreenSpaceElement() {
        this.offsetX = 0.0;
        this.offsetY = 0.0;
        this.dock = ScreenSpaceElement.NONE;
        this.scale = 1.0;
        this.x = 0.0;
        this.y = 0.0;
    }

    @Override
    public void dispose() {

    }

    /**
     * No dirty flag is set here. With NONE, a later recompute keeps these coordinates.
     */
    public void setLeftBottom(int leftBottomX, int leftBottomY) {
        this.x = leftBottomX;
        this.y = leftBottomY;
        this.dock = ScreenSpaceElement.NONE;
    }

    public int getLEftX() {
        return (int) this.x;
    }

    public int getBottomY() {
        return (int) this.y;
    }

    /**
     * For edge anchors the offset moves inward from that edge. For centred axes it is added, so a
     * positive value moves right or up.
     */
    public void setDock(int position, int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        dirty = true;
        dock = position;
    }

    public int getDock() {
        return this.dock;
    }

    public int getOffsetX() {
        return (int) this.offsetX;
    }

    public int getOffsetY() {
        return (int) this.offsetY;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
        dirty = true;
    }

    /**
     * The element's on-screen size, which the dock arithmetic uses.
     */
    public double getScaleX() {
        return getScale()*width;
    }

    public double getScaleY() {
        return getScale()*height;
    }

    @Override
    public boolean draw(DrawContext context) {
        double viewportWidth = context.getCurrentView().getViewportWidth();
        double viewportHeight = context.getCurrentView().getViewportHeight();

        // Exact comparison on purpose: any change in size, even rotating the viewport, repositions
        // docked elements.
        boolean viewportChanged = lastViewportWidth != viewportWidth || lastViewportHeight != viewportHeight;

        if (dirty || viewportChanged) {
            double x = 0.0, y = 0.0,width=getScaleX(),height=getScaleY();
            // For example, a 1080 by 1920 viewport, a 55 by 54 element at scale 3 (165 by 162) and
            // RIGHT_TOP with offsets 10,10 give x = 1080 - 175 = 905 and y = 1920 - 172 = 1748.
            switch (dock){
                case ScreenSpaceElement.LEFT_TOP:
                    x = offsetX;
                    y = viewportHeight-(height+offsetY);
                    break;
                case ScreenSpaceElement.CENTER_TOP:
                    x = (viewportWidth-width)*0.5+offsetX;
                    y = viewportHeight-(height+offsetY);
                    break;
                case ScreenSpaceElement.RIGHT_TOP:
                    x = viewportWidth-(width+offsetX);
                    y = viewportHeight-(height+offsetY);
                    break;
                case ScreenSpaceElement.LEFT_CENTER:
                    x = offsetX;
                    y = (viewportHeight-height)*0.5+offsetY;
                    break;
                case ScreenSpaceElement.CENTER_CENTER:
                    x = (viewportWidth-width)*0.5+offsetX;
                    y = (viewportHeight-height)*0.5+offsetY;
                    break;
                case ScreenSpaceElement.RIGHT_CENTER:
                    x = viewportWidth-(width+offsetX);
                    y = (viewportHeight-height)*0.5+offsetY;
                    break;
                case ScreenSpaceElement.LEFT_BOTTOM:
                    x = offsetX;
                    y = offsetY;
                    break;
                case ScreenSpaceElement.CENTER_BOTTOM:
                    x = (viewportWidth-width)*0.5+offsetX;
                    y = offsetY;
                    break;
                case ScreenSpaceElement.RIGHT_BOTTOM:
                    x = viewportWidth-(width+offsetX);
                    y = offsetY;
                    break;
                case ScreenSpaceElement.NONE:
                    x = this.x;
                    y = this.y;
                    break;
                // A dock value outside 1 to 10 puts the element at 0,0.
                default:
                    x = 0;
                    y = 0;
            }
            // The result overwrites x and y. Later recomputes for NONE then keep this position.
            this.x = x;
            this.y = y;
            lastViewportWidth = viewportWidth;
            lastViewportHeight = viewportHeight;
            dirty = false;
        }
        return true;
    }

    public class FRECT {
        final ScreenSpaceElement owner;

        public FRECT() {
            owner = ScreenSpaceElement.this;
        }
    }

    public enum POSITION {
        LEFT_TOP,
        CENTER_TOP,
        RIGHT_TOP,
        LEFT_CENTER,
        CENTER_CENTER,
        RIGHT_CENTER,
        LEFT_BOTTOM,
        CENTER_BOTTOM,
        RIGHT_BOTTOM,
        NONE
    }

    /**
     * A texture coordinate pair. ScreenSpaceCompass fills u and v as fractions of the texture
     * size.
     */
    public class UV {
        double u;
        double v;
        final ScreenSpaceElement owner;

        public UV() {
            owner = ScreenSpaceElement.this;
        }
    }
}
