/*
 * Draws a round symbol marker on a canvas, sized by marker type and scale factor, with a square
 * selection box around it. The constructor fixes radius, anchor, paint and bounding box.
 * updatePosition shifts the centre and rebuilds the box in place. getExpectedUpdatedRect returns
 * the box a move would give without changing the marker, so a caller can test a move first.
 */
package com.callalix.mcc.extended;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.callalix.mcc.Utils.Constant;

public class CircleMarker extends SymbolMarker {
    public boolean isLarge;

    /**
     * Multiplier from radius to half the side of the selection box; types other than small and
     * medium dent keep the default 1.4.
     */
    public float anchor = 1.4f;

    /**
     * Leaves radius, paint and bounding box unset; the six-argument constructor is the one that
     * fills them.
     */
    public CircleMarker() {

    }

    public CircleMarker(int x, int y, int markerType, int penColor, float scaleFactor, boolean isLarge) {
        startX = x;
        startY = y;
        this.markerType = markerType;
        this.scaleFactor = scaleFactor;
        color = penColor;
        this.isLarge = isLarge;
        // Radius and selection anchor depend on the marker type
        if (this.markerType == Constant.SYMBOL_MARKER_SMALL_DENT) {
            radious = (int) (this.scaleFactor * 6.5);
            anchor = 2.2f;
        } else if (this.markerType == Constant.SYMBOL_MARKER_MEDIUM_DENT) {
            radious = (int) (this.scaleFactor * 10.0f);
            anchor = 2f;
        } else {
            // For other types at scaleFactor 2 the radius is 28, and the box half-side is (int)(28
            // * 1.4) = 39.
            radious = (int) (this.scaleFactor * 14.0f);
        }

        isEditable = true;

        // The half-side is radius times anchor, truncated; a small dent at scaleFactor 2 has
        // radius (int)13.0 = 13 and half-side (int)28.6 = 28, so the box is 56 pixels wide.
        boundingRect = new Rect(startX - (int) (this.radious * anchor), startY - (int) (this.radious * anchor), startX + (int) (this.radious * anchor), startY + (int) (this.radious * anchor));

        mPaint = new Paint();

        // Small dents are drawn as outlined rings and other types as filled discs, so the stroke
        // width only shows on the ring.
        if (this.markerType == Constant.SYMBOL_MARKER_SMALL_DENT) {
            mPaint.setStyle(Paint.Style.STROKE);
        } else {
            mPaint.setStyle(Paint.Style.FILL);
        }
        mPaint.setAntiAlias(true);

        mPaint.setStrokeWidth((int) (this.scaleFactor * 3.0f));

        mPaint.setColor(color);
    }

    @Override
    public void updatePosition(int xDif, int yDif) {
        startX += xDif;
        startY += yDif;
        boundingRect.set(startX - (int) (this.radious * anchor), startY - (int) (this.radious * anchor), startX + (int) (this.radious * anchor), startY + (int) (this.radious * anchor));
    }

    @Override
    public Rect getExpectedUpdatedRect(int xDif, int yDif) {
        // Uses the same truncated half-side as the constructor, so the result equals the box
        // updatePosition would set for the same offsets.
        int expectedRadious = (int) (this.radious * anchor);
        return new Rect(startX + xDif - expectedRadious, startY + yDif - expectedRadious, startX + xDif + expectedRadious, startY + yDif + expectedRadious);
    }

    @Override
    public void draw(Canvas canvas, Paint selectionPaint) {
        canvas.drawCircle(startX, startY, radious, mPaint);
        // The selection box is drawn after the circle, so it lies on top of it.
        if (isSelected) {
            canvas.drawRect(boundingRect, selectionPaint);
        }
    }
}
