/*
 * Draws a straight scratch marker, horizontal or vertical, centred on startX and startY, with
 * half-length and stroke width chosen by marker type and scale factor. getLine turns two end
 * points into a centred marker. The constructor fixes size, paint and selection box. draw
 * recomputes the end points from the centre on each call. updatePosition moves the centre and
 * resets the box in place, while getExpectedUpdatedRect returns the box a move would give without
 * changing the marker.
 */
package com.callalix.mcc.extended;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import com.callalix.mcc.Utils.Constant;

public class LineMarker extends SymbolMarker {
    /**
     * End points of the drawn line; every draw call overwrites them from startX, startY and
     * radious, so values set from outside are not kept.
     */
    public int X1, Y1, X2, Y2;

    /**
     * Picks the axis the line runs along and the axis along which the selection box is long.
     */
    public boolean isVertical;

    public LineMarker() {
    }

    // Builds a line marker centred between the two points; vertical when both share the same x
    public static LineMarker getLine(int StartingPointX, int StartingPointY, int EndingPointX, int EndingPointY, int markerTypeLocal, int color, float scaleFactor) {
        // Only an exact match of x counts as vertical; any other pair is taken as horizontal,
        // keeping StartingPointY and ignoring EndingPointY. With integer division, (10,0)-(10,40)
        // gives a vertical marker at (10,20), and (0,5)-(40,9) gives a horizontal one at (20,5).
        if (StartingPointX == EndingPointX)
            return new LineMarker(StartingPointX, (StartingPointY + EndingPointY) / 2, markerTypeLocal, color, scaleFactor, true);
        return new LineMarker((StartingPointX + EndingPointX) / 2, StartingPointY, markerTypeLocal, color, scaleFactor, false);
    }

    public LineMarker(int x, int y, int markerType, int penColor, float scaleFactor, boolean isVertical) {
        startX = x;
        startY = y;
        this.isVertical = isVertical;
        this.scaleFactor = scaleFactor;
        this.markerType = markerType;
        // Half-length of the line; at scaleFactor 2 this is 20 for thin, 25 for medium and 34 for
        // any other type.
        if (markerType == Constant.SYMBOL_MARKER_SCRATCH_THIN) {
            this.radious = (int) (this.scaleFactor * 10.0f);
        } else if (markerType == Constant.SYMBOL_MARKER_MEDIUM_SCRATCH) {
            this.radious = (int) (this.scaleFactor * 12.5);
        } else {
            this.radious = (int) (this.scaleFactor * 17.0f);
        }

        isEditable = true;

        color = penColor;
        if (this.isVertical) {
            // The box reaches 1.5 times the half-length along the line and radius/1.1 across it; a
            // vertical line of radius 20 spans x from -18 to +18 and y from -30 to +30 around the
            // centre.
            boundingRect = new Rect(startX - (int) (this.radious / 1.1f), startY - this.radious - (this.radious / 2), startX + (int) (this.radious / 1.1f), startY + this.radious + (this.radious / 2));
        } else {
            boundingRect = new Rect(startX - this.radious - (this.radious / 2), startY - (int) (this.radious / 1.1f), startX + this.radious + (this.radious / 2), startY + (int) (this.radious / 1.1f));
        }

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // Stroke width grows with the type, 2.5, 4.5 or 7 times the scale factor, truncated to
        // int.
        if (this.markerType == Constant.SYMBOL_MARKER_SCRATCH_THIN)
            mPaint.setStrokeWidth((int) (this.scaleFactor * 2.5));
        else if (this.markerType == Constant.SYMBOL_MARKER_MEDIUM_SCRATCH)
            mPaint.setStrokeWidth((int) (this.scaleFactor * 4.5));
        else
            mPaint.setStrokeWidth((int) (this.scaleFactor * 7.0f));

        mPaint.setPathEffect(new CornerPathEffect((int) (this.scaleFactor * 2.0f)));

        mPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas, Paint selectionPaint) {
        // End points sit one radius either side of the centre along the line's axis.
        if (isVertical) {
            X1 = startX;
            Y1 = startY - this.radious;
            X2 = startX;
            Y2 = startY + this.radious;
        } else {
            X1 = startX - this.radious;
            Y1 = startY;
            X2 = startX + this.radious;
            Y2 = startY;
        }
        canvas.drawLine(X1, Y1, X2, Y2, mPaint);
        if (isSelected) {
            canvas.drawRect(boundingRect, selectionPaint);
        }
    }

    @Override
    public Rect getExpectedUpdatedRect(int xDif, int yDif) {
        // One of the two branches always replaces this initial value.
        Rect outRect = new Rect(1, 1, 1, 1);
        if (isVertical) {
            // Uses the constructor's formulas shifted by the offsets, so it matches the box
            // updatePosition would set.
            outRect = new Rect(startX - (int) (this.radious / 1.1f) + xDif, startY - this.radious - (this.radious / 2) + yDif, startX + (int) (this.radious / 1.1f) + xDif, startY + this.radious + (this.radious / 2) + yDif);
        } else {
            outRect = new Rect(startX - this.radious - (this.radious / 2) + xDif, startY - (int) (this.radious / 1.1f) + yDif, startX + this.radious + (this.radious / 2) + xDif, startY + (int) (this.radious / 1.1f) + yDif);
        }
        return outRect;
    }

    @Override
    public void updatePosition(int xDif, int yDif) {
        startX += xDif;
        startY += yDif;
        if (isVertical) {
            // Resets the existing Rect in place, so anything holding boundingRect sees the new
            // position.
            boundingRect.set(startX - (int) (this.radious / 1.1f), startY - this.radious - (this.radious / 2), startX + (int) (this.radious / 1.1f), startY + this.radious + (this.radious / 2));
        } else {
            boundingRect.set(startX - this.radious - (this.radious / 2), startY - (int) (this.radious / 1.1f), startX + this.radious + (this.radious / 2), startY + (int) (this.radious / 1.1f));
        }
    }
}
