/*
 * Clips its content to a rounded rectangle whose four corners share one radius, defaulting to half
 * the height, which gives a pill shape. The path is built clockwise from the top edge, with one
 * line and one quarter arc per corner.
 */
package com.ralmerel.android.widget;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ThemeWrapperView extends BaseThemeWrapper {

    public ThemeWrapperView(Context context) {
        super(context);
    }

    public ThemeWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Set before super.init so that an XML corner size still replaces it.
        cornerSize = 0.5f;
        super.init(context, attrs);
    }

    @Override
    protected Path generatePath(RectF rect, int corner) {
        Path path = new Path();

        float left = rect.left;
        float top = rect.top;
        float bottom = rect.bottom;
        float right = rect.right;

        // The radius is capped at half the shorter side: in a 300x80 rect a requested 60 becomes
        // 40, so opposite arcs meet but don't cross.
        float maxR = Math.min(rect.width() / 2, rect.height() / 2);
        float radTopLeft = Math.abs(corner);
        float radTopRight = Math.abs(corner);
        float radBottomLeft = Math.abs(corner);
        float radBottomRight = Math.abs(corner);

        if (radTopLeft > maxR) radTopLeft = maxR;
        if (radTopRight > maxR) radTopRight = maxR;
        if (radBottomLeft > maxR) radBottomLeft = maxR;
        if (radBottomRight > maxR) radBottomRight = maxR;

        // Starts just right of the top-left arc, which is where the final arc ends.
        path.moveTo(left + radTopLeft, top);

        //top right
        path.lineTo(right - radTopRight, top);
        // Each arc sits in its corner's square of side twice the radius; the start angles -90, 0,
        // 90 and 180 step clockwise, each sweeping 90 degrees when the radius is above zero.
        path.arcTo(
                new RectF(
                        /*left*/ right - radTopRight * 2,
                        /*top*/ top,
                        /*right*/ right,
                        /*bottom*/ top + radTopRight * 2),
                /*startDegree*/ -90,
                /*sweep*/ radTopRight > 0 ? 90 : -270
        );
        //bottom right
        path.lineTo(right, bottom - radBottomRight);
        path.arcTo(
                new RectF(
                        /*left*/ right - radBottomRight * 2,
                        /*top*/ bottom - radBottomRight * 2,
                        /*right*/ right,
                        /*bottom*/ bottom),
                /*startDegree*/ 0,
                /*sweep*/ radBottomRight > 0 ? 90 : -270
        );
        //bottom left
        path.lineTo(left + radBottomLeft, bottom);
        path.arcTo(
                new RectF(
                        /*left*/ left,
                        /*top*/ bottom - radBottomLeft * 2,
                        /*right*/ left + radBottomLeft * 2,
                        /*bottom*/ bottom),
                /*startDegree*/ 90,
                /*sweep*/ radBottomLeft > 0 ? 90 : -270
        );
        //top left
        path.lineTo(left, top + radTopLeft);
        path.arcTo(
                new RectF(
                        /*left*/ left,
                        /*top*/ top,
                        /*right*/ left + radTopLeft * 2,
                        /*bottom*/ top + radTopLeft * 2),
                /*startDegree*/ 180,
                /*sweep*/ radTopLeft > 0 ? 90 : -270
        );

        // Closes the outline; the last arc already ends at the start point, so no visible segment
        // is added.
        path.close();

        return path;
    }
}
