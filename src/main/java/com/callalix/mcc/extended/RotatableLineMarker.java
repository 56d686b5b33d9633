package com.callalix.mcc.extended;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.callalix.mcc.Utils.Constant;

/**
 * A scratch: a line from (startX, startY) to (endX, endY). Each end has a touch box; a touch picks
 * the start (selectedPoint 1), the end (2) or the whole line (3), and updatePosition moves that.
 */
public class RotatableLineMarker extends SymbolMarker {
    /**
     * These are stored along with startX and startY. The deserializer uses them to tell this class
     * apart.
     */
    public int endX, endY;
    /**
     * 1 moves only the start, 2 moves only the end, and any other value moves both.
     */
    public int selectedPoint = 3;
    public transient Rect boundingRectEnd;

    public RotatableLineMarker(int x1, int y1, int x2, int y2, int markerType, int penColor, float scaleFactor) {
        startX = x1;
        startY = y1;
        endX = x2;
        endY = y2;
        this.markerType = markerType;
        this.scaleFactor = scaleFactor;
        color = penColor;
        // The touch radius, which is also the half-size of each end's box. For example, a scale of
        // 1.5 gives 18.
        radious = (int) (scaleFactor * 12.0f);
        isEditable = true;
        boundingRect = new Rect();
        boundingRectEnd = new Rect();
        // The boxes are built from the points, so the points must be set before this call.
        updateBoxes();

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        // The width is cut to an int. At scale 1.0, a thin scratch is 2 px wide, not 2.5.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The same thickness per type as LineMarker.
        if (markerType == Constant.SYMBOL_MARKER_SCRATCH_THIN)
            mPaint.setStrokeWidth((int) (scaleFactor * 2.5));
        else if (markerType == Constant.SYMBOL_MARKER_MEDIUM_SCRATCH)
            mPaint.setStrokeWidth((int) (scaleFactor * 4.5));
        else
            mPaint.setStrokeWidth((int) (scaleFactor * 7.0f));
        mPaint.setColor(color);
    }

    /**
     * This must run after any change to the points or the radius. Otherwise touches and the
     * selection boxes use the old ends.
     */
    private void updateBoxes() {
        boundingRect.set(startX - radious, startY - radious, startX + radious, startY + radious);
        boundingRectEnd.set(endX - radious, endY - radious, endX + radious, endY + radious);
    }

    /**
     * True when the point lies within the touch radius of the segment.
     */
    public boolean isPointonLine(int x, int y) {
        double dx = endX - startX, dy = endY - startY;
        double lengthSquared = dx * dx + dy * dy;
        // t is the projection of the point onto the segment, clamped to 0..1 so the nearest point
        // stays between the ends. A zero-length line measures from the start.
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - startX) * dx + (y - startY) * dy) / lengthSquared));
        double px = startX + t * dx - x, py = startY + t * dy - y;
        // Start (0,0), end (10,0), point (5,3), radius 12: t = 0.5, distance 3, so it returns
        // true.
        return px * px + py * py <= radious * radious;
    }

    @Override
    public void updatePosition(int xDif, int yDif) {
        if (selectedPoint != 2) {
            startX += xDif;
            startY += yDif;
        }
        if (selectedPoint != 1) {
            endX += xDif;
            endY += yDif;
        }
        // Keeps both touch boxes on the moved ends.
        updateBoxes();
    }

    @Override
    public Rect getExpectedUpdatedRect(int xDif, int yDif) {
        // This is the line's bounding box with both ends shifted by the offset, padded by the
        // radius. Start (10,20), end (50,5), offset (+3,0), radius 12 gives (1,-7)-(65,32).
        return new Rect(Math.min(startX, endX) + xDif - radious, Math.min(startY, endY) + yDif - radious,
                Math.max(startX, endX) + xDif + radious, Math.max(startY, endY) + yDif + radious);
    }

    @Override
    public void draw(Canvas canvas, Paint selectionPaint) {
        canvas.drawLine(startX, startY, endX, endY, mPaint);
        // The end boxes are drawn only while the mark is selected.
        if (isSelected) {
            canvas.drawRect(boundingRect, selectionPaint);
            canvas.drawRect(boundingRectEnd, selectionPaint);
        }
    }
}
