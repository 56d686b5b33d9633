/*
 * Draws an X-shaped symbol marker whose arm size and square selection box scale with the scale
 * factor only, whatever the marker type. updatePosition moves the centre and replaces the box.
 * getExpectedUpdatedRect previews the box for a move without changing the marker.
 */
package com.callalix.mcc.extended;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

public class CrossMarker extends SymbolMarker {
    /**
     * Half-side of the selection box, 1.6 times the radius, truncated; scaleFactor 2 gives radius
     * 22 and half-side (int)35.2 = 35.
     */
    int boundingRectRadious;

    public CrossMarker(int x, int y, int markerType, int penColor, float scaleFactor) {
        startX = x;
        startY = y;
        this.markerType = markerType;
        this.scaleFactor = scaleFactor;
        this.color = penColor;
        this.radious = (int) (this.scaleFactor * 11.0f);
        this.boundingRectRadious = (int) (this.radious * 1.6);
        isEditable = true;
        boundingRect = new Rect(startX - this.boundingRectRadious, startY - this.boundingRectRadious, startX + this.boundingRectRadious, startY + this.boundingRectRadious);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // Round joins and caps plus the corner path effect soften the ends of the two diagonal
        // strokes.
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth((int) (this.scaleFactor * 3.0f));
        mPaint.setPathEffect(new CornerPathEffect((int) (this.scaleFactor * 2.0f)));
        mPaint.setColor(color);
    }

    @Override
    public void updatePosition(int xDif, int yDif) {
        startX += xDif;
        startY += yDif;
        // Allocates a new Rect instead of updating in place, so any reference held to the old box
        // keeps the old position.
        boundingRect = new Rect(startX - this.boundingRectRadious, startY - this.boundingRectRadious, startX + this.boundingRectRadious, startY + this.boundingRectRadious);
    }

    @Override
    public Rect getExpectedUpdatedRect(int xDif, int yDif) {
        return new Rect(startX + xDif - boundingRectRadious, startY + yDif - boundingRectRadious, startX + xDif + boundingRectRadious, startY + yDif + boundingRectRadious);
    }

    @Override
    public void draw(Canvas canvas, Paint selectionPaint) {
        // The two diagonals run corner to corner across a square of half-side radius around the
        // centre, forming the X.
        canvas.drawLine(startX - this.radious, startY - this.radious, startX + this.radious, startY + this.radious, mPaint);
        canvas.drawLine(startX - this.radious, startY + this.radious, startX + this.radious, startY - this.radious, mPaint);
        if (isSelected) {
            canvas.drawRect(boundingRect, selectionPaint);
        }
    }
}
