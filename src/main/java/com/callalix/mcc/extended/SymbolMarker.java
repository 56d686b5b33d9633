package com.callalix.mcc.extended;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A mark drawn on a vehicle diagram: its position, type, size and state. The paint and the touch
 * box are rebuilt by each subclass's constructor, so they are not stored with the mark.
 */
public abstract class SymbolMarker {
    /**
     * Gson stores every field that is not transient, so renaming one breaks marks already stored.
     */
    public int startX, startY;
    public int markerType;
    public int radious;
    public int color;
    public float scaleFactor;
    public String id;
    public boolean isEditable;
    public boolean isSelected;
    /**
     * Transient, so Gson skips these when storing and restoring. Each subclass constructor must
     * build them again.
     */
    public transient Paint mPaint;
    public transient Rect boundingRect;

    public abstract void draw(Canvas canvas, Paint selectionPaint);

    /**
     * Moves the mark by the offset and must keep its touch box in step.
     */
    public abstract void updatePosition(int xDif, int yDif);

    /**
     * The area the mark would cover after moving by the offset, without moving it.
     */
    public abstract Rect getExpectedUpdatedRect(int xDif, int yDif);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
