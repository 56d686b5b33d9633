package com.callalix.mcc.Models;

/**
 * A mark saved earlier, in image pixels: a point (x1, y1) or a line to (x2, y2), its type and id.
 */
public class PreviousMarkerIno {
    int x1;
    int y1;
    /**
     * For a point only (x1, y1) counts; (x2, y2) is the end of a line.
     */
    int x2;
    int y2;
    int type;
    String id;
    boolean isDeleteable;

    /**
     * Shorthand for a mark that cannot be deleted: isDeleteable is false.
     */
    public PreviousMarkerIno(int x1, int y1, int x2, int y2, int type, String id) {
        this(x1, y1, x2, y2, type, id, false);
    }

    /**
     * No setters follow, so a mark is fixed once built.
     */
    public PreviousMarkerIno(int x1, int y1, int x2, int y2, int type, String id, boolean isDeleteable) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.type = type;
        this.id = id;
        this.isDeleteable = isDeleteable;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public boolean isDeleteable() {
        return isDeleteable;
    }
}
